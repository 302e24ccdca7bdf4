/*
 * Shows a scrolling wall of native app ads inside this activity. onCreate sets up the up button,
 * shows a loading spinner and a parallax list, then starts the ad SDK. Whether init succeeds or
 * fails, montaPersona requests native ads tagged with the current user's id and the chat id from
 * the intent. When the ads arrive, the list is given a TestRecyclerAdapterPersona on the UI thread
 * and the spinner is dismissed. montaTela is a second binding path that feeds the string lists to
 * TestRecyclerAdapter, and the home button closes the screen.
 */
package org.telegram.zapzap;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.pelbenix.zapzap.R;
import com.yayandroid.parallaxrecyclerview.ParallaxRecyclerView;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.persona.sdk.NativeAd;
import ly.persona.sdk.NativeAdLayout;
import ly.persona.sdk.Personaly;
import ly.persona.sdk.listener.NativeAdListener;
import ly.persona.sdk.model.NativeDataSet;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class AppWall extends AppCompatActivity {

    ParallaxRecyclerView recyclerView;
    TLRPC.User eu;
    ActionBar actionbar;
    SpotsDialog novoDialog;
    List<String> dummyData = new ArrayList<>();
    List<String> dummyDataUrl = new ArrayList<>();
    List<String> dummyDesc = new ArrayList<>();
    List<String> dummyRat = new ArrayList<>();
    List<String> dummyOpenUrl = new ArrayList<>();
    List<String> dummyImpUrl = new ArrayList<>();
    List<AppnextAPI> dummyAppNextApi = new ArrayList<>();
    List<AppnextAd> dummyAppNext = new ArrayList<>();
    String TAG = "APPWALL";
    AppnextAPI api;
    String chat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        actionbar=getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected, where android.R.id.home
        // finishes the activity.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        setContentView(R.layout.activity_main_appwall);
        // If the intent lacks this extra, chat_id stays null and the clickId built later reads
        // like "123-null".
        chat_id=getIntent().getStringExtra("chat_id");
        eu = UserConfig.getCurrentUser();
        // The spinner goes up before any request, so it covers the wait until the ad listener or
        // montaTela calls hideZapDialog.
        showZapDialog();
        recyclerView = (ParallaxRecyclerView) findViewById(org.telegram.messenger.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The SDK is started before the wall's first request; a second init only reports that it
        // already was.
        Personaly.init(getApplicationContext(), "YOUR_PERSONA_APP_ID", new Personaly.InitCallback() {
            @Override
            public void onSuccess() {
                // Success leads to the same request as failure, so the wall still tries to load
                // when init reports an error.
                montaPersona();
            }

            @Override
            public void onFailure(Throwable error) {
                montaPersona();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.e(TAG,"onResume");

        try {

            // Tracking is wrapped so that any exception it throws is swallowed and never stops the
            // screen from resuming.
            ApplicationLoader.getInstance().trackScreenView(getClass().getCanonicalName());
            FileLog.e("NEWTRACKER",getClass().getCanonicalName());
        }catch (Exception e){

        }

    }
    int contAppNext = 0;
    int contAppLovin = 0;

    public void montaPersona(){
        eu = UserConfig.getCurrentUser();
        FileLog.e(TAG,"Cache....FAZ REQUISIÇÃO");
        eu = UserConfig.getCurrentUser();

        // The server params carry a single clickId joining user id and chat id with a dash, e.g.
        // user 123 in chat "456" gives "123-456".
        Map<String,String> params = new HashMap<String, String>();

        FileLog.e(TAG,eu.id+"-"+chat_id);
        params.put("clickId", eu.id + "-" + chat_id);

        NativeAd.get("YOUR_PERSONA_AD_ID")

                .setListener(new NativeAdListener() {
                    @Override
                    public void onNativeDataSetLoaded(final List<NativeDataSet> list) {

                        // Only the first entry is logged; the whole list goes to the adapter.
                        FileLog.e(TAG,list.get(0).getAppName() + " - " + list.get(0).getAppDeveloper());
                        // The adapter is set through runOnUiThread because the listener is not
                        // guaranteed to run on the main thread, and views may only change there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(new TestRecyclerAdapterPersona(AppWall.this, list));

                            }
                        });

                        hideZapDialog();
                    }

                    @Override
                    public void onNativeAdLayoutPopulated(NativeAdLayout adLayout) {


                        View view = (View) adLayout;
                    }

                }).setPreCaching(false).setServerParams(params).load(5);
    }

    /**
     * Dismisses the spinner first, then binds the seven string lists in this order to
     * TestRecyclerAdapter on the UI thread.
     */
    public void montaTela(){
        hideZapDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(new TestRecyclerAdapter(AppWall.this, dummyData, dummyDataUrl, dummyDesc, dummyRat, dummyOpenUrl, dummyImpUrl));

            }
        });
    }
    public void showZapDialog() {

        try {
            // The spinner is only created on API 15 and up; on older devices novoDialog stays null
            // and hideZapDialog does nothing.
            if (Build.VERSION.SDK_INT >= 15) {

                novoDialog = new SpotsDialog(this,R.style.CustomZapDialog);
                novoDialog.show();

            }
        } catch (Exception ex) {

        }
    }
    public void hideZapDialog() {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                // The null check keeps dismiss from running when the dialog was never created.
                if (novoDialog != null || novoDialog != null) {
                    novoDialog.dismiss();
                }
            }

        } catch (Exception ex) {
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FileLog.e(TAG, "MENU: " + item.getItemId() + "");
        // Finishing on home returns to the previous screen; the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

}
