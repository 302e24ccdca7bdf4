/*
 * All the work happens in onCreate, which picks a panel of the wallet_main layout from the
 * launching intent and fills it from the account data stored in the ApplicationLoader singleton,
 * with labels localized through LocaleController. The up arrow in the action bar only finishes the
 * activity.
 */
package info.androidhive.navigationdrawer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import java.util.ArrayList;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;

/**
 * The wallet home. With the extra abrirUrl it shows that wallet page; otherwise, once signed in to the wallet
 * (autoLogin, right after LoginActivity, or a login kept from before), it shows the balance, the pending
 * balance and the addresses with their labels, else a button to LoginActivity. The extra txBlockChain (from
 * the "bitcoin received" push) names the transaction that came in.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_main);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the title and back
        // arrow are set only when one exists.
        if (actionBar != null) {
            actionBar.setTitle("ZapWallet");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        }
        Intent intent = getIntent();
        String abrirUrl = intent.getStringExtra("abrirUrl");
        // The web page replaces the account panel; returning here skips the transaction line and
        // the sign-in check.
        if (abrirUrl != null) {
            WebView web = (WebView) findViewById(R.id.wallet_web);
            findViewById(R.id.wallet_conta).setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.getSettings().setJavaScriptEnabled(true);
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(abrirUrl);
            return;
        }
        String tx = intent.getStringExtra("txBlockChain");
        // The transaction id is appended after the localized Z_WalletTx prefix, separated by a
        // space.
        if (tx != null) {
            TextView txView = (TextView) findViewById(R.id.wallet_tx);
            txView.setText(LocaleController.getString("Z_WalletTx", R.string.Z_WalletTx) + " " + tx);
            txView.setVisibility(View.VISIBLE);
        }
        ApplicationLoader app = ApplicationLoader.getInstance();
        Button login = (Button) findViewById(R.id.wallet_login);
        // Either the autoLogin extra or a stored uid other than 0 counts as signed in; with
        // neither, the login button stays visible.
        if (intent.getBooleanExtra("autoLogin", false) || app.getUid() != 0) {
            login.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.wallet_saldo)).setText(app.getSaldoBTC() + " BTC");
            ((TextView) findViewById(R.id.wallet_pendente)).setText(LocaleController.getString("Z_WalletPendente", R.string.Z_WalletPendente) + " " + app.getSaldoBTCPend() + " BTC");
            ArrayList<String> rows = new ArrayList<>();
            ArrayList<String> enderecos = app.getEnderecos();
            ArrayList<String> labels = app.getLabels();
            // Addresses and labels are parallel lists read by index, so row i is label i, a
            // newline, then address i; a null address list gives an empty list view.
            for (int i = 0; enderecos != null && i < enderecos.size(); i++) {
                rows.add(labels.get(i) + "\n" + enderecos.get(i));
            }
            ((ListView) findViewById(R.id.wallet_enderecos)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        } else {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish drops this signed-out screen, so pressing back from LoginActivity
                    // does not return to it.
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate arrives as android.R.id.home; consuming it just
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
