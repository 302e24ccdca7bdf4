/*
 * Robolectric tests of the wallet screens: the login refuses an empty password locally, the wallet
 * home shows balances, addresses and a received transaction from the ApplicationLoader state, and
 * without a login it sends the user to LoginActivity.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import info.androidhive.navigationdrawer.activity.LoginActivity;
import info.androidhive.navigationdrawer.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends MoneyTestBase {

    /**
     * Fills both fields and clicks login; any result appears on the returned activity.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void missingPasswordIsRefusedWithoutAsking() {
        LoginActivity a = login("maria@mail.example", "");
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertEquals("enter a password", ((EditText) a.findViewById(R.id.input_password)).getError().toString());
        // Nothing started confirms the empty password was refused before any request.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void walletHomeShowsTheSignedInWallet() {
        // The wallet state lives in the ApplicationLoader singleton and is set before MainActivity
        // is built, so the screen finds it on creation.
        ApplicationLoader app = ApplicationLoader.getInstance();
        app.setUid(7);
        app.setSaldoBTC("0.00120000");
        app.setSaldoBTCPend("0.00001000");
        app.setEnderecos(new ArrayList<>(Arrays.asList("1Boat", "1Ffmb")));
        app.setLabels(new ArrayList<>(Arrays.asList("principal", "reserva")));
        // autoLogin makes the home use the state set above; txBlockChain supplies the transaction
        // shown below.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("autoLogin", true).putExtra("txBlockChain", "abc123")).setup().get();
        assertEquals("0.00120000 BTC", ((TextView) home.findViewById(R.id.wallet_saldo)).getText().toString());
        // Each list item is the label, a line break, then the address, in the order both lists
        // were given.
        assertEquals("principal\n1Boat", ((ListView) home.findViewById(R.id.wallet_enderecos)).getAdapter().getItem(0));
        assertEquals("Bitcoins recebidos, transação: abc123", ((TextView) home.findViewById(R.id.wallet_tx)).getText().toString());
    }

    @Test
    public void walletHomeWithoutLoginOpensTheLogin() {
        // Without autoLogin the home shows only its login button.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.wallet_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
