/*
 * Shows a URL in a WebView with JavaScript enabled and registers a
 * MenuBrowserActivity$MyJSInterface under the name "ZENKIT" so the page can call back. launch
 * builds the intent through the base class and adds the request headers. onCreate sets up the
 * handler, the web view and its settings, loads the URL with those headers and fades in the
 * background view. The JavaScript interface sets pageUpdated. onDestroy broadcasts that value to
 * the app's own package, then detaches the interface and the client.
 */
package com.yandex.zenkit.webBrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;

import com.yandex.zenkit.R;

import java.util.HashMap;

import zen.BaseBrowserActivity;
import zen.BrowserWebViewClient;

public class MenuBrowserActivity extends BaseBrowserActivity {
  /**
   * Both action strings are derived from the class's canonical name, so renaming or moving the
   * class changes them, and every receiver must match them exactly.
   */
  public static final String pageCompleteAction = MenuBrowserActivity.class.getCanonicalName() + ".comlpete";
  public static final String iceboardAction = MenuBrowserActivity.class.getCanonicalName() + ".iceboard";

  /**
   * Package-private so MenuBrowserActivity$MyJSInterface can post to handler and write
   * pageUpdated; handler stays null until onCreate.
   */
  Handler handler;
  boolean pageUpdated;

  public static void launch(Context context,
                            String url,
                            HashMap headers,
                            int enterAnim,
                            int exitAnim,
                            boolean forceOpenInBrowser
  ) {
    Intent i = BaseBrowserActivity.createIntent(context, url, enterAnim, exitAnim, forceOpenInBrowser, MenuBrowserActivity.class);
    // Together with overridePendingTransition(0, 0) in onPause, this keeps the system window
    // animation from playing.
    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.putExtra("EXTRA_ZEN_HEADERS", headers);
    context.startActivity(i);
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.activity_menu_browser;
  }

  @Override
  protected final int getWebViewId() {
    return R.id.zen_web_view;
  }

  @SuppressWarnings("deprecation")
  @SuppressLint({"SetWebViewClient", "SetJavaScriptEnabled", "AddJavascriptInterface"})
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The handler must exist before addJavascriptInterface below, because page callbacks post to
    // it as soon as they are registered.
    handler = new Handler(getMainLooper());
    pageUpdated = false;
    // Color 0 is fully transparent, so the fading background view shows through the web view.
    webView.setBackgroundColor(0);
    webView.setWebViewClient(new BrowserWebViewClient(this));
    webView.addJavascriptInterface(new MenuBrowserActivity$MyJSInterface(this), "ZENKIT");

    WebSettings webSettings = webView.getSettings();
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setTextZoom(100);

    // The URL comes from the intent's data, which createIntent in launch is expected to set; the
    // headers come from the "EXTRA_ZEN_HEADERS" extra through getHeaders.
    String adUrl = getIntent().getDataString();
    HashMap headers = getHeaders(getIntent());

    final String url = adUrl;
    webView.loadUrl(url, headers);

    // Fade in
    final View background = findViewById(R.id.zen_background);
    background.setAlpha(0f);
    background.animate().alpha(1f).start();
  }

  @Override
  protected void onDestroy() {
    // pageUpdated stays false unless the page reported a successful status, so closing early
    // broadcasts false.
    boolean updated = pageUpdated;
    Intent i = new Intent(pageCompleteAction);
    i.setPackage(getPackageName());
    i.putExtra("EXTRA_PAGE_UPDATED", updated);
    sendBroadcast(i);

    // Detach web view
    webView.removeJavascriptInterface("ZENKIT");
    webView.setWebViewClient(null);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    overridePendingTransition(0, 0);
    super.onPause();
  }
}
