/*
 * Base for screens that host one BrowserWebView. A subclass supplies the layout and the web view's
 * id. onCreate inflates that layout and looks up the view, and onDestroy tears the view down
 * before the activity goes. openIntent builds the launch intent for a chosen screen class, and
 * getHeaders reads back the header map that callers put under EXTRA_HEADERS.
 */
package zen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.zenkit.webBrowser.BrowserWebView;

import java.util.HashMap;

/**
 * A kit screen that shows one web page: its layout, the web view in it, and the intent that opens
 * it with the page's URL as data and the extra HTTP headers.
 */
public abstract class BaseWebActivity extends Activity {
    /**
     * Key under which the header map travels as a Serializable extra; getHeaders reads it back
     * from here.
     */
    public static final String EXTRA_HEADERS = "EXTRA_ZEN_HEADERS";

    public BrowserWebView webView;

    protected abstract int getLayoutResource();

    protected abstract int getWebViewResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // The cast assumes the id from getWebViewResId names a BrowserWebView in the layout.
        // setContentView must run first, or findViewById finds nothing.
        webView = (BrowserWebView) findViewById(getWebViewResId());
    }

    @Override
    protected void onDestroy() {
        // webView stays null if onCreate never found the view, so destroy is guarded.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** The intent opening the screen on the URL; a context outside an activity starts a new task. */
    public static Intent openIntent(Context context, String url, int containerWidth, int containerHeight, boolean lazyInit, Class<? extends Activity> screen) {
        // The URL rides as the intent's data. The three extras below are plain keyed values for
        // the opened screen to read.
        Intent intent = new Intent(context, screen).setData(Uri.parse(url));
        intent.putExtra("containerWidth", containerWidth);
        intent.putExtra("containerHeight", containerHeight);
        intent.putExtra("lazyInit", lazyInit);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getHeaders(Intent intent) {
        HashMap<String, String> headers = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_HEADERS);
        // A missing extra yields an empty map instead of null, so callers can use the result
        // without a check.
        return headers == null ? new HashMap<String, String>() : headers;
    }
}
