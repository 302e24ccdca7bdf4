/*
 * Keeps a Context plus public fone, url and client fields; PageView takes a screen number and has
 * an empty body.
 */
package org.telegram.zapzap;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class Stats {
    private Context context;
    public String fone,url;
    public AsyncHttpClient client;

    public Stats(Context ncontext) {
        context =ncontext;

    }

    public void PageView(int tela){
    }
}
