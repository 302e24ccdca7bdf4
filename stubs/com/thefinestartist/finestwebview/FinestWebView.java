/*
 * Stand-in for FinestWebView (not served by Maven Central): shows a page in a full-screen dialog holding a
 * coloured title bar and a WebView, handing the page events to the given WebViewListener.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefinestartist.finestwebview.listeners.WebViewListener;

public class FinestWebView {

    public static class Builder {
        private final Activity activity;
        private boolean showUrl = true;
        private int titleColor = 0xff000000;
        private int statusBarColor;
        private int toolbarColor = 0xffffffff;
        private WebViewListener listener = new WebViewListener() {
        };

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The builder calls from toolbarScrollFlags through stringResCopiedToClipboard, and
         * iconDefaultColor further down, store nothing and change nothing that is shown. The
         * library applies these settings to its toolbar and menu.
         */
        public Builder toolbarScrollFlags(int flags) {
            return this;
        }

        public Builder showMenuRefresh(boolean show) {
            return this;
        }

        public Builder showMenuOpenWith(boolean show) {
            return this;
        }

        public Builder stringResShareVia(int res) {
            return this;
        }

        public Builder stringResCopyLink(int res) {
            return this;
        }

        public Builder stringResCopiedToClipboard(int res) {
            return this;
        }

        public Builder showUrl(boolean showUrl) {
            this.showUrl = showUrl;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        public Builder toolbarColor(int color) {
            this.toolbarColor = color;
            return this;
        }

        public Builder iconDefaultColor(int color) {
            return this;
        }

        public Builder setWebViewListener(WebViewListener listener) {
            this.listener = listener;
            return this;
        }

        public void show(final String url) {
            // The page opens in a dialog over the calling activity, whereas the library starts its
            // own activity for it.
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            final TextView title = new TextView(activity);
            title.setBackgroundColor(toolbarColor);
            title.setTextColor(titleColor);
            title.setPadding(32, 32, 32, 32);
            title.setText(showUrl ? url : "");
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                    listener.onPageStarted(pageUrl);
                }

                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    listener.onPageFinished(pageUrl);
                }

                @Override
                public void onLoadResource(WebView view, String resUrl) {
                    listener.onLoadResource(resUrl);
                }

                @Override
                public void onPageCommitVisible(WebView view, String pageUrl) {
                    listener.onPageCommitVisible(pageUrl);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    listener.onProgressChanged(progress);
                }

                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    title.setText(pageTitle);
                    listener.onReceivedTitle(pageTitle);
                }

                @Override
                public void onReceivedTouchIconUrl(WebView view, String iconUrl, boolean precomposed) {
                    listener.onReceivedTouchIconUrl(iconUrl, precomposed);
                }
            });
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String dlUrl, String userAgent, String contentDisposition, String mimeType, long length) {
                    listener.onDownloadStart(dlUrl, userAgent, contentDisposition, mimeType, length);
                }
            });
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            dialog.setContentView(root);
            if (statusBarColor != 0 && dialog.getWindow() != null) {
                dialog.getWindow().setStatusBarColor(statusBarColor);
            }
            dialog.show();
            webView.loadUrl(url);
        }
    }
}
