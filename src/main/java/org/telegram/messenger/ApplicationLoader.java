package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yandex.zenkit.ZenTeaser;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: the app-wide context, the analytics tracker and the values the screens share. What
 * outlives the process (theme, wallet and affiliate login, AdSense account) is kept in the preferences
 * "zapzap"; the rest lives as long as the process.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Tracker tracker;
    private static ApplicationLoader instance;

    public enum TrackerName {
        APP_TRACKER
    }

    private ArrayList<String> adUnit = new ArrayList<>();
    private ArrayList<String> adUnitName = new ArrayList<>();
    private ArrayList<String> adClique = new ArrayList<>();
    private ArrayList<String> adData = new ArrayList<>();
    private ArrayList<String> adImp = new ArrayList<>();
    private ArrayList<String> adGanho = new ArrayList<>();
    private String erroAdsense = "0";
    private String passWallet;
    private ArrayList<String> enderecos;
    private ArrayList<String> labels;
    private String uploadVideo = "0";
    private MessageObject msgVideo;
    private ZenTeaser teaser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        tracker = new Tracker("zapzap");
    }

    public static ApplicationLoader getInstance() {
        return instance;
    }

    public static void postInitApplication() {
        UserConfig.getCurrentUser();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("zapzap", Context.MODE_PRIVATE);
    }

    public Tracker getTracker(TrackerName name) {
        return tracker;
    }

    public void trackScreenView(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        if (label != null) {
            hit.put("&el", label);
        }
        tracker.send(hit);
    }

    public int getThemeColor() {
        return prefs().getInt("themeColor", 0xff527da3);
    }

    public void setThemeColor(int color) {
        prefs().edit().putInt("themeColor", color).apply();
    }

    /** This device's IPv4 address on its network, "0.0.0.0" when it has none. */
    public String getIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e("ApplicationLoader", e);
        }
        return "0.0.0.0";
    }

    /** Signs out of the app's own accounts (wallet, affiliates, AdSense); the messenger user stays. */
    public void logout() {
        prefs().edit().clear().putInt("themeColor", getThemeColor()).apply();
        enderecos = null;
        labels = null;
    }

    public ArrayList<String> getAdUnit() {
        return adUnit;
    }

    public ArrayList<String> getAdUnitName() {
        return adUnitName;
    }

    public ArrayList<String> getAdClique() {
        return adClique;
    }

    public void setAdClique(ArrayList<String> adClique) {
        this.adClique = adClique;
    }

    public ArrayList<String> getAdData() {
        return adData;
    }

    public void setAdData(ArrayList<String> adData) {
        this.adData = adData;
    }

    public ArrayList<String> getAdImp() {
        return adImp;
    }

    public void setAdImp(ArrayList<String> adImp) {
        this.adImp = adImp;
    }

    public ArrayList<String> getAdGanho() {
        return adGanho;
    }

    public void setAdGanho(ArrayList<String> adGanho) {
        this.adGanho = adGanho;
    }

    public String getContaAdsense() {
        return prefs().getString("contaAdsense", "0");
    }

    public String getErroAdsense() {
        return erroAdsense;
    }

    public void setErroAdsense(String erroAdsense) {
        this.erroAdsense = erroAdsense;
    }

    /** The wallet login (an e-mail address) last signed in with. */
    public String getEmailWallet() {
        return prefs().getString("userWallet", null);
    }

    public void setUserWallet(String user) {
        prefs().edit().putString("userWallet", user).apply();
    }

    /** Kept in memory for this run only, never written to the preferences file. */
    public void setPassWallet(String pass) {
        passWallet = pass;
    }

    public void setUid(int uid) {
        prefs().edit().putInt("uid", uid).apply();
    }

    public void setSaldoBTC(String saldo) {
        prefs().edit().putString("saldoBTC", saldo).apply();
    }

    public void setSaldoBTCPend(String saldo) {
        prefs().edit().putString("saldoBTCPend", saldo).apply();
    }

    public ArrayList<String> getEnderecos() {
        return enderecos;
    }

    public void setEnderecos(ArrayList<String> enderecos) {
        this.enderecos = enderecos;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public void setMeuPlano(int plano) {
        prefs().edit().putInt("meuPlano", plano).apply();
    }

    public void setMeuLogin(String login) {
        prefs().edit().putString("meuLogin", login).apply();
    }

    public void setTipoAfiliado(int tipo) {
        prefs().edit().putInt("tipoAfiliado", tipo).apply();
    }

    public void setlogadoAfiliado(boolean logado) {
        prefs().edit().putBoolean("logadoAfiliado", logado).apply();
    }

    /** State of the video upload of a chat: "0" none, "1" the messenger is still uploading, "2" uploaded. */
    public String getUploadVideo() {
        return uploadVideo;
    }

    public void setUploadVideo(String uploadVideo) {
        this.uploadVideo = uploadVideo;
    }

    public MessageObject getMsgVideo() {
        return msgVideo;
    }

    public ZenTeaser getTeaser() {
        return teaser;
    }

    public void setTeaser(ZenTeaser teaser) {
        this.teaser = teaser;
    }

    // Values of the ad and directory screens; nothing in the app sets the three flags, so they stay false.
    private String keyAppnext = "";
    private boolean tipoAds;
    private boolean gruposNovos;
    private boolean zapCanais;

    public String getKeyAppnext() {
        return keyAppnext;
    }

    public void setKeyAppnext(String keyAppnext) {
        this.keyAppnext = keyAppnext;
    }

    public boolean getTipoAds() {
        return tipoAds;
    }

    public boolean getGruposNovos() {
        return gruposNovos;
    }

    public boolean getZapCanais() {
        return zapCanais;
    }

    /** The invitation that brought the user in (App Invites), kept for the sign-up. */
    public void setdeepLink(String deepLink) {
        prefs().edit().putString("deepLink", deepLink).apply();
    }

    public void setinvitationId(String invitationId) {
        prefs().edit().putString("invitationId", invitationId).apply();
    }

    // earnings, wallet and affiliates
    public void setContaAdsense(String conta) {
        prefs().edit().putString("contaAdsense", conta).apply();
    }

    // earnings, wallet and affiliates
    public int getUid() {
        return prefs().getInt("uid", 0);
    }

    // earnings, wallet and affiliates
    public String getSaldoBTC() {
        return prefs().getString("saldoBTC", "0");
    }

    // earnings, wallet and affiliates
    public String getSaldoBTCPend() {
        return prefs().getString("saldoBTCPend", "0");
    }

    // earnings, wallet and affiliates
    public ArrayList<String> getLabels() {
        return labels;
    }

    // the chat video whose upload the video pipeline (com.selleto.vimeo) follows
    public void setMsgVideo(MessageObject msgVideo) {
        this.msgVideo = msgVideo;
    }

    // the user's last known place, from the device's freshest fix (GroupsMapAdapter asks the
    // ads server for the map ad nearest to it); null while the device knows none or may not tell
    public com.google.android.gms.maps.model.LatLng getminhaLocalizacao() {
        try {
            android.location.LocationManager lm = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
            android.location.Location best = null;
            for (String provider : lm.getProviders(true)) {
                android.location.Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
            return best == null ? null : new com.google.android.gms.maps.model.LatLng(best.getLatitude(), best.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }
}
