/*
 * Stand-in for FinestWebView's listener (the library is not served by Maven Central): the page events that
 * FinestWebView hands on; each does nothing unless overridden.
 */
package com.thefinestartist.finestwebview.listeners;

public abstract class WebViewListener {

    public void onProgressChanged(int progress) {
    }

    public void onReceivedTitle(String title) {
    }

    public void onReceivedTouchIconUrl(String url, boolean precomposed) {
    }

    public void onPageStarted(String url) {
    }

    public void onPageFinished(String url) {
    }

    public void onLoadResource(String url) {
    }

    public void onPageCommitVisible(String url) {
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }
}
