/*
 * Lets a web page's JavaScript report back to MenuBrowserActivity: page completion, page status
 * and source clicks. The @JavascriptInterface methods run on a WebView thread, not the main
 * thread, so each one only posts a task to the activity's handler, which runs on the main looper.
 * Each task is built from this object and the call's arguments. The @MainThread methods do the
 * main-thread work: finishing the activity, setting its pageUpdated field, and broadcasting a
 * source click.
 */
package com.yandex.zenkit.webBrowser;

import android.support.annotation.MainThread;
import android.webkit.JavascriptInterface;

import zen.Ad;
import zen.PageCompleteTask;
import zen.PageStatusTask;
import zen.SourceClickTask;

import android.content.Intent;

public class MenuBrowserActivity$MyJSInterface implements Ad {
    final MenuBrowserActivity activity;

    MenuBrowserActivity$MyJSInterface(MenuBrowserActivity a) {
      activity = a;
    }

    @JavascriptInterface
    public void onPageComplete() {
      activity.handler.post(new PageCompleteTask(this));
    }

    @MainThread
    public void doPageComplete() {
      activity.finish();
    }

    @JavascriptInterface
    public void onPageStatusChanged(final boolean success) {
      activity.handler.post(new PageStatusTask(this, success));
    }

    @MainThread
    public void doPageStatusChanged(boolean success) {
      activity.pageUpdated = success;
    }

    @JavascriptInterface
    public void onSourceClicked(final String domain, final boolean expand) {
      activity.handler.post(new SourceClickTask(this, domain, expand));
    }

    @MainThread
    public void doSourceClicked(String domain, boolean expand) {
      // setPackage keeps this broadcast inside the app's own package; the receiver gets the
      // clicked domain and the expand flag under these extra keys.
      Intent i = new Intent(MenuBrowserActivity.iceboardAction);
      i.setPackage(activity.getPackageName());
      i.putExtra("EXTRA_ICEBOARD_SOURCE", domain);
      i.putExtra("EXTRA_ICEBOARD_SELECTED", expand);
      activity.sendBroadcast(i);
    }
  }
