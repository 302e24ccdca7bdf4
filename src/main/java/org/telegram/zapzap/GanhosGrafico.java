/*
 * Shows a screen titled from the launching intent's extras and fetches two per-day series for the
 * given chat_id, one after the other. DadosGrafico shows a SpotsDialog spinner and requests
 * getGrafCanalHits; its success handler parses the array, builds a label list, a value list and an
 * integer average, then chains to DadosGrafico2, which requests getGrafCanalInstall and hides the
 * spinner when done. A failure in the first request hides the spinner and ends the chain, so the
 * second request is never sent. The parsed lists, colours and average live only in local variables
 * and are logged, not displayed; novoDialog is the one piece of state shared between show and
 * hide.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class GanhosGrafico extends AppCompatActivity {

    TLRPC.User eu;
    String TAG = "GANHOS";
    /**
     * Both default to "0"; with no extras at all these stay, so the request goes out with id=0 and
     * the bar reads "0". If extras exist but lack a key, Bundle.getString returns null and that
     * null replaces the default.
     */
    String chat_id = "0",title = "0";
    /**
     * Set by showZapDialog and dismissed by hideZapDialog; stays null when showZapDialog skips
     * creating it, which hideZapDialog tolerates.
     */
    AlertDialog novoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eu= UserConfig.getCurrentUser();

        setContentView(R.layout.ganhos_grafico);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chat_id = extras.getString("chat_id");
            title = extras.getString("title");
        }
        FileLog.e(TAG,"chat_id: "+chat_id);
        actionBar.setTitle(title);
        // Only starts the chain; results arrive later on the HTTP callbacks, after onCreate has
        // returned.
        DadosGrafico();
    }

    public void DadosGrafico(){
        // The spinner stays up across both requests, since it is dismissed only by this request's
        // failure or by DadosGrafico2's handlers.
        showZapDialog();
        // chat_id is appended without URL encoding, e.g. chat_id "123" gives
        // .../v2/getGrafCanalHits?id=123.
        final String urlComentarios = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/v2/getGrafCanalHits?id="+chat_id;
        FileLog.e("ADMOB", urlComentarios);
        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    // The body must be a JSON array of objects carrying string fields dia, mes,
                    // ano and total; a missing field or a non-numeric total throws and jumps
                    // straight to the catch.
                    String str = new String(responseBody, "UTF-8");
                    JSONArray ja = new JSONArray(str);

                    ArrayList<ArrayList<Integer>>dataLists1 = new ArrayList<>();
                    ArrayList<String>lista1 = new ArrayList<>();
                    ArrayList<Integer> dataList1 = new ArrayList<>();
                    int totalA=0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        String dia  = jo.getString("dia");
                        String mes  = jo.getString("mes");
                        String ano  = jo.getString("ano");
                        String total  = jo.getString("total");

                        // Labels are day/month only, so entries from different years with the same
                        // day and month get identical labels.
                        lista1.add(dia+"/"+mes);
                        dataList1.add(Integer.valueOf(total));
                        // Running sum for the average, e.g. totals "4", "6", "5" give 15.
                        totalA=totalA+Integer.valueOf(total);
                    }

                    dataLists1.add(dataList1);
                    // Integer division truncates: 15/3 gives 5 and 16/3 also gives 5. An empty
                    // array divides by zero here, and the ArithmeticException is absorbed by the
                    // catch below.
                    totalA=totalA/ja.length();

                    int[] legColor = new int[]{
                            Color.parseColor("#2980b9"),
                            Color.parseColor("#2980b9"), Color.parseColor("#1abc9c")
                    };

                    FileLog.e("GRAFICO",String.valueOf(totalA));
                    FileLog.e("GRAFICO",String.valueOf(ja.length()));

                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not parsing succeeded, so the install series is fetched even
                // after an unreadable hits response, with the spinner still showing.
                DadosGrafico2();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Hides the spinner and stops here; the install request is not attempted.
                hideZapDialog();
            }
        });
    }

    /**
     * Same parsing as DadosGrafico against getGrafCanalInstall; it never shows the spinner itself
     * and relies on the one DadosGrafico opened.
     */
    public void DadosGrafico2(){
        final String urlComentarios = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/v2/getGrafCanalInstall?id="+chat_id;
        FileLog.e("ADMOB", urlComentarios);
        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONArray ja = new JSONArray(str);

                    ArrayList<ArrayList<Integer>>dataLists1 = new ArrayList<>();
                    ArrayList<String>lista1 = new ArrayList<>();
                    ArrayList<Integer> dataList1 = new ArrayList<>();
                    int totalA=0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        String dia  = jo.getString("dia");
                        String mes  = jo.getString("mes");
                        String ano  = jo.getString("ano");
                        String total  = jo.getString("total");

                        lista1.add(dia+"/"+mes);
                        dataList1.add(Integer.valueOf(total));
                        totalA=totalA+Integer.valueOf(total);
                    }

                    dataLists1.add(dataList1);
                    totalA=totalA/ja.length();

                    int[] legColor = new int[]{
                            Color.parseColor("#2980b9"),
                            Color.parseColor("#2980b9"), Color.parseColor("#1abc9c")
                    };

                    FileLog.e("GRAFICO",String.valueOf(totalA));
                    FileLog.e("GRAFICO",String.valueOf(ja.length()));

                } catch(Exception e) {
                    e.printStackTrace();
                }

                // End of the chain: the spinner is dismissed after any successful response,
                // including one whose parsing failed.
                hideZapDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideZapDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar back arrow finishes the activity; every other item goes to the default
        // handling and returns its result.
        boolean ret = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    public void showZapDialog(){
        // Any exception while creating or showing the dialog is swallowed, so the fetch proceeds
        // without a spinner.
        try
        {
            // The dialog is only created from API 15 up; below that novoDialog stays null and
            // hideZapDialog does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                novoDialog = new SpotsDialog(this, R.style.CustomZapDialog);
                novoDialog.show();
            }
        }
        catch (Exception e){

        }
    }

    public void hideZapDialog(){
        try
        {
            if(novoDialog != null){
                novoDialog.dismiss();
            }
        }
        catch (Exception e){

        }
    }
}
