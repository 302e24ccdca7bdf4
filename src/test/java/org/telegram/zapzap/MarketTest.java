/*
 * Robolectric tests of two money screens reached from the launcher's menu, signed in as user 1 by
 * MoneyTestBase: the market lists its items and logs a click, and the top-up button opens the
 * payment page for the chosen amount.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.LaunchActivity;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MarketTest extends MoneyTestBase {

    @Test
    public void marketItemsAreListedAndClicksLogged() throws Exception {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launcher.openMenuRow(LaunchActivity.MENU_MARKET);
        // The intent the launcher started is reused, so the market gets the same extras it would
        // get from the menu.
        ZapMarketNew market = Robolectric.buildActivity(ZapMarketNew.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        final LinearLayout cards = market.findViewById(R.id.pai_market);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("Bot de boas-vindas", ((TextView) cards.getChildAt(1).findViewById(R.id.titulo)).getText().toString());

        cards.getChildAt(1).performClick();
        // Clicking a card opens its link and, separately, logs the click on the backend, which is
        // why the next step polls.
        assertEquals("https://t.me/boasvindasbot", shadowOf(market).getNextStartedActivity().getDataString());
        waitFor(() -> BackendServer.find("market_cliques", "id", "2") != null);
        // user_id "1" is the user MoneyTestBase signed in.
        assertEquals("1", BackendServer.find("market_cliques", "id", "2").get("user_id"));
    }

    @Test
    public void topUpOpensThePaymentPage() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launcher.openMenuRow(LaunchActivity.MENU_PAYMENTS);
        // Runs the work the menu row posted, so the payments view exists before it is searched.
        ShadowLooper.idleMainLooper();
        Spinner amounts = launcher.findViewById(R.id.spinner1);
        // Position 2 is the third amount; the expected URL shows it as valor=100.00.
        amounts.setSelection(2);
        ShadowLooper.idleMainLooper();
        ((Button) launcher.findViewById(R.id.btn_pagseguro)).performClick();
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pay.example/mercadobitcoin/pagseguro?user_id=1&valor=100.00", page.getDataString());
    }
}
