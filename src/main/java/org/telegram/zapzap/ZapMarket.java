/*
 * An activity that shows a fixed web page in a WebView under an action bar coloured by the app
 * theme. The chrome client's progress reports drive the window progress bar and the title. Each
 * navigation the page asks for is handed to another app through an ACTION_VIEW intent instead of
 * loading in the WebView. The up arrow closes the screen, and each fragment resume records a
 * screen view.
 */
package org.telegram.zapzap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbenix.zapzap.R;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class ZapMarket extends AppCompatActivity {

    final String TAG = "AFILIADOS";
    TLRPC.User eu;

    ActionBar actionBar;

    WebView viewGeral;
    WebView webView;

    String pedido = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eu = UserConfig.getCurrentUser();

        Log.e(TAG, "Começou...");

        // The feature must be requested before setContentView, or Android throws. Once requested,
        // setProgress can drive the window's progress bar.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.zapmarket);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        final Bundle extras = getIntent().getExtras();

        actionBar = getSupportActionBar();

        assert actionBar != null;

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(Theme.getThemedDrawable(this, R.drawable.ic_ab_back, "actionBarDefaultIcon"));
        actionBar.setBackgroundDrawable(new ColorDrawable(ApplicationLoader.getInstance().getThemeColor()));
        // The title is wrapped in a span so that its whole length takes the theme's action bar
        // title colour.
        Spannable text = new SpannableString(actionBar.getTitle());
        text.setSpan(new ForegroundColorSpan(Theme.getColor("actionBarDefaultTitle")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);

        webView = (WebView) findViewById(R.id.webAfiliados);

        webView.setWebChromeClient(new WebChromeClient(){

            public void onProgressChanged(WebView view, int progress)
            {
                // atualizo o título a cada progresso
                ZapMarket.this.setTitle("Carregando...");
                // Window progress runs from 0 to 10000 while the WebView reports 0 to 100, so the
                // value is scaled by 100. For example, 45 becomes 4500, and 100 becomes 10000, the
                // end of the bar.
                ZapMarket.this.setProgress(progress * 100);

                // The title shows the loading text on every update until progress reaches 100,
                // when it switches back to the screen name.
                if(progress == 100) {
                    ZapMarket.this.setTitle("ZapMarket");
                }
            }
        });

        String minhaUrl = "https://market-host.example/lomade.php";

        Log.e(TAG, "--> "+minhaUrl);

        WebSettings webSettings = webView.getSettings();

        // JavaScript, DOM storage and database storage are enabled so the page's scripts can run
        // and keep local data.
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.loadUrl(minhaUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The URL is passed to whichever app handles ACTION_VIEW for it. Returning
                    // true below stops the WebView from loading it itself.
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app can open the URL, it is only logged, and the navigation stays
                    // cancelled.
                    Log.e(TAG, "No app to open: " + url);
                }
                return true;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        switch(item.getItemId())

        {

            // The up arrow finishes this activity. Any other item goes to the superclass.
            case android.R.id.home:

                finish();

                retValue = true;

                break;

            default:

                retValue = super.onOptionsItemSelected(item);

                break;

        }

        return retValue;

    }

    @Override

    protected void onResumeFragments() {

        super.onResumeFragments();

        // Tracking errors are caught and dropped so they cannot interrupt resuming the screen.
        try {

            ApplicationLoader.getInstance().trackScreenView(this.getClass().getCanonicalName());
            FileLog.e("NEWTRACKER", this.getClass().getCanonicalName());

        } catch (Exception e) {

        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        FileLog.e(TAG, "onLowMemory() -> clearImageCacheFu!!!");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
