/*
 * Displays a server-generated HTML page inside a WebView, under an action bar with a back button
 * and a flag icon. createView reads a string from EuOperations into the field bandeira. That
 * string picks the flag drawable and is also sent as a query parameter, together with the current
 * user's id, in an asynchronous GET request that uses basic auth. When the request succeeds, the
 * response body is loaded into the WebView with JavaScript enabled. onResume reports a screen view
 * to the shared analytics tracker.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class ZapMoedas extends BaseFragment {
    /**
     * Set in createView before the URL is built. If the read throws, it stays null, and string
     * concatenation then sends "null" as the parameter.
     */
    String bandeira;
    private final static int edit_name = 1;
    private final static int logout = 2;
    /**
     * Id of the flag menu item; onItemClick only acts on -1, so tapping it does nothing.
     */
    private final static int pais = 3;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The view and the request are created only once; later calls return the cached
        // fragmentView.
        if (fragmentView == null) {

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle(LocaleController.getString("ZapMoedas", R.string.ZapMoedas));
            actionBar.setAllowOverlayTitle(true);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // -1 is the back button's id.
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            final ActionBarMenu menu = actionBar.createMenu();
            // One try covers both the read and the flag item, so any failure skips the icon but
            // the page still loads.
            try {
                EuOperations dbHandler = new EuOperations(getParentActivity());
                dbHandler.open();
                bandeira = dbHandler.getAllStudents();
                dbHandler.close();
                FileLog.e("BANDEIRA LIDO",bandeira);
                // Looks up a drawable named "flag_" plus the stored value, e.g. "br" gives
                // flag_br; getIdentifier returns 0 when no such drawable exists.
                menu.addItem(pais, getParentActivity().getResources().getIdentifier("flag_" + bandeira, "drawable", getParentActivity().getPackageName()));
            }catch (Exception e){}

            fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zapmoedas, null, false);
            final WebView wv =(WebView)fragmentView.findViewById(R.id.WebViewZapMoedas);
            TLRPC.User user = UserConfig.getCurrentUser();
            // For user id 123 and bandeira "br", the query string is ?ieu=123&bandeira=br.
            final String urlB = "https://"+ Variaveis.LOAD_BALANCE_ZAPZAP + "/zapmoedas.php?ieu=" + user.id+"&bandeira="+bandeira;
            FileLog.e("TIAGO ZAPMOEDAS GERAL", urlB);



            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout of 120000 ms, i.e. two minutes.
            client.setTimeout(120 * 1000);
            client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
            // Callbacks run after createView has returned, so they reach the WebView through the
            // captured final wv.
            client.get(getParentActivity(), urlB, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        String str = new String(response, "UTF-8");


                        FileLog.e("TIAGO ZAPMOEDAS RESPOSTA", str);

                        WebSettings webSettings= wv.getSettings();
                        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setJavaScriptEnabled(true);
                        // Loaded as inline HTML with empty base and history URLs.
                        wv.loadDataWithBaseURL("", str, "text/html", "UTF-8", "");

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A failure is only logged, and the WebView stays blank.
                    FileLog.e("TIAGO ZAPMOEDAS ERRO", e.toString());
                }

            });



        }
        return fragmentView;
    }



    @Override
    public void onResume() {
        super.onResume();
        try {
            Tracker t = ApplicationLoader.tracker;
            t.setScreenName(getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            FileLog.e("Erro no tracker", e);
        }
    }


}
