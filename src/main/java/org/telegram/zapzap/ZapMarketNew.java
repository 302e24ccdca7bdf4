/*
 * Shows a list of market cards fetched as a JSON array from a remote endpoint, where each card
 * opens its link in an external browser and reports the click. onCreate sets up the layout, the up
 * arrow and a banner ad, then calls getValue. getValue shows a progress dialog, downloads the
 * array asynchronously, inflates one row per element into pai_market and hides the dialog whether
 * the request succeeds or fails. showZapDialog and hideZapDialog share the novoDialog field,
 * logClick sends a GET whose response is only logged, and zapWebView opens a URL in a themed
 * in-app browser.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import dmax.dialog.SpotsDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class ZapMarketNew extends AppCompatActivity {
    /**
     * Current user, captured in onCreate; logClick reads eu.id, so it must be set before any card
     * can be clicked.
     */
    TLRPC.User eu;
    String TAG = "ZAPMARKET";
    /**
     * Container that receives the fetched cards, appended in the order they appear in the
     * response.
     */
    LinearLayout pai_market;
    AdLoader adLoader;
    AdView adView;
    /**
     * Created by showZapDialog and dismissed by hideZapDialog; stays null until a dialog is first
     * shown.
     */
    AlertDialog novoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eu = UserConfig.getCurrentUser();
        setContentView(R.layout.zapmarket_card);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        pai_market = (LinearLayout)findViewById(R.id.pai_market);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("A2281D88FC774DE24920092135475779").build();
        adView.loadAd(adRequest);
        getIntent().getExtras();
        // Starts the fetch only; the cards appear later, when the asynchronous response arrives.
        getValue();
        // Screen tracking is wrapped so that any exception there is swallowed and cannot stop the
        // activity from opening.
        try{
            String classe = getClass().getCanonicalName();
            ApplicationLoader.getInstance().trackScreenView(classe);
            FileLog.e("NEWTRACKER",classe);
        }catch (Exception e){}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow simply closes this activity instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    public void showZapDialog() {
        try {
            // The SpotsDialog is only created on API 15 and above; on older devices novoDialog
            // stays null and hideZapDialog skips the dismiss.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                novoDialog = new SpotsDialog(this, R.style.CustomZapDialog);
                novoDialog.show();
            }
        }catch (Exception e){

        }
    }
    public void hideZapDialog() {
        try{
            // The null check covers the case where showZapDialog never created a dialog.
            if (novoDialog != null) {
                novoDialog.dismiss();
            }
        }catch (Exception e){

        }
    }
    public void getValue() {
        String url = "https://app.storefront.example/v2/getMarketNew";
        FileLog.e(TAG,url);
        // The dialog is shown before the request starts; onSuccess and onFailure both call
        // hideZapDialog, so it is dismissed on every outcome.
        showZapDialog();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    FileLog.e(TAG,responseStr);
                    // The response must be a top-level array of objects with string keys id,
                    // title, description and link; a missing key throws, and the catch below keeps
                    // the cards already added and skips the rest.
                    final JSONArray ja = new JSONArray(responseStr);
                    for(int i=0;i<ja.length();i++){
                        final JSONObject jo = ja.getJSONObject(i);
                        final String id = jo.getString("id");
                        String title = jo.getString("title");
                        String descricao = jo.getString("description");
                        final String link = jo.getString("link");

                        // Inflated without a parent, so the row only gets its layout params when
                        // addView attaches it to pai_market.
                        View novoCard = getLayoutInflater().inflate(R.layout.zapmarket_card_row, null);
                        ((TextView)novoCard.findViewById(R.id.titulo)).setText(title);
                        ((TextView)novoCard.findViewById(R.id.descricao)).setText(descricao);
                        ImageView imagem = (ImageView) novoCard.findViewById(R.id.imagem);
                        novoCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = link;
                                if(url.contains("http")==false){
                                    url = "http://"+url;
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                // The click is reported only after the browser intent has been
                                // started.
                                logClick(id);
                            }
                        });
                        // The image URL is built from the card id, with the app logo as both
                        // placeholder and error drawable; NO_CACHE and NO_STORE make Picasso
                        // neither read nor write its memory cache, so the image is loaded fresh
                        // each time the screen opens.
                        Picasso.with(ZapMarketNew.this).load("https://bots.storefront.example/uploads/images/"+id+".jpg").placeholder(R.drawable.ic_logo_zapzap).error(R.drawable.ic_logo_zapzap).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imagem);
                        FileLog.e(TAG,"title: "+title);
                        pai_market.addView(novoCard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try block, so the dialog is also dismissed after a parse
                // error.
                hideZapDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                hideZapDialog();
                FileLog.e(TAG,e.toString());
                e.printStackTrace();
            }
        });
    }
    public void logClick(String id) {
        // The query carries the card id, the device IP from ApplicationLoader and the current
        // user's id.
        String url = "http://"+Variaveis.AWS_URL_PRIVATEHOST+"/v2/setMarket?id="+id+"&ip="+ApplicationLoader.getInstance().getIp()+"&user_id="+eu.id;
        FileLog.e(TAG,url);
        AsyncHttpClient clientMod = new AsyncHttpClient();
        // A three-second timeout keeps this request short; its result is only written to the log
        // and changes nothing on screen.
        clientMod.setTimeout(3000);
        clientMod.get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    FileLog.e(TAG,responseStr);
                } catch (Exception e) {
                    FileLog.e(TAG,e.toString());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                FileLog.e("DBAPPNEXT_INTRO",e.toString());
            }
        });
    }
    /**
     * Opens zurl in FinestWebView with the toolbar, status bar and title colored from the current
     * theme, with the refresh and open-with menu items and the URL hidden. The listener methods
     * forward to the default behavior, and onPageStarted also logs each URL.
     */
    public void zapWebView(String zurl){
        new FinestWebView.Builder(ZapMarketNew.this).toolbarScrollFlags(0).showMenuRefresh(false).showMenuOpenWith(false).stringResShareVia(R.string.ShareLink).stringResCopyLink(org.telegram.messenger.R.string.CopyLink).stringResCopiedToClipboard(org.telegram.messenger.R.string.LinkCopied).showUrl(false).titleColor(Theme.getColor(Theme.key_actionBarDefaultTitle)).statusBarColor(Theme.getColor(Theme.key_actionBarDefault)).toolbarColor(Theme.getColor(Theme.key_actionBarDefault)).iconDefaultColor(Theme.getColor(Theme.key_actionBarDefaultTitle)).setWebViewListener(new WebViewListener() {
            public void onProgressChanged(int newProgress) {
                super.onProgressChanged(newProgress);
            }
            public void onReceivedTitle(String title) {
                super.onReceivedTitle(title);
            }
            public void onReceivedTouchIconUrl(String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(url, precomposed);
            }
            public void onPageStarted(String url) {
                super.onPageStarted(url);
                FileLog.e("ZAPGRUPO",url);
                if(url.contains("zap://")){

                }
            }
            public void onPageFinished(String url) {
                super.onPageFinished(url);
            }
            public void onLoadResource(String url) {
                super.onLoadResource(url);
            }
            public void onPageCommitVisible(String url) {
                super.onPageCommitVisible(url);
            }
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }).show(zurl);
    }
}
