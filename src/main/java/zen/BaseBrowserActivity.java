/*
 * Base for kit screens: subclasses name the layout and the web view id, and onCreate sets them up
 * and plays the enter animation the intent carried. finish then plays the exit animation read at
 * creation. createIntent builds that intent, either for the given screen or as a plain view intent
 * for the browser.
 */
package zen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * A kit screen that shows a menu or onboarding page: its layout, the web view in it, and the
 * intent that opens it (in the device's browser when asked to).
 */
public abstract class BaseBrowserActivity extends Activity {
    public WebView webView;
    /**
     * Read in onCreate so that finish can play it; 0 means no animation.
     */
    private int exitAnim;

    protected abstract int getLayoutId();

    protected abstract int getWebViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        webView = (WebView) findViewById(getWebViewId());
        exitAnim = getIntent().getIntExtra("exitAnim", 0);
        // Only the enter animation is given here; the screen being left gets none.
        overridePendingTransition(getIntent().getIntExtra("enterAnim", 0), 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so it replaces the default exit transition.
        overridePendingTransition(0, exitAnim);
    }

    public static Intent createIntent(Context context, String url, int enterAnim, int exitAnim, boolean forceOpenInBrowser, Class<? extends Activity> screen) {
        // With forceOpenInBrowser the screen class is ignored, and any app that handles the URL
        // may open it.
        Intent intent = forceOpenInBrowser ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : new Intent(context, screen).setData(Uri.parse(url));
        intent.putExtra("enterAnim", enterAnim);
        intent.putExtra("exitAnim", exitAnim);
        // A context that is not an activity, such as the application, needs NEW_TASK to start an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getHeaders(Intent intent) {
        HashMap<String, String> headers = (HashMap<String, String>) intent.getSerializableExtra(BaseWebActivity.EXTRA_HEADERS);
        // A missing extra gives a new empty map, so callers always get a map to read or add to.
        return headers == null ? new HashMap<String, String>() : headers;
    }
}
