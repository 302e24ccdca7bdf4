/*
 * Opens the coins screen from LaunchActivity's menu and waits, with MoneyTestBase's waitFor, until
 * the WebView R.id.WebViewZapMoedas receives HTML through loadDataWithBaseURL. The page must
 * contain <p>120</p>, and /zapmoedas.php must have no 'cleartext' row, meaning no Basic-auth call
 * over plain HTTP.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapMoedasTest extends MoneyTestBase {

    @Test
    public void coinsPageLoads() throws Exception {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launcher.openMenuRow(LaunchActivity.MENU_COINS);
        final WebView page = launcher.findViewById(R.id.WebViewZapMoedas);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>120</p>"));
        assertNull(BackendServer.find("cleartext", "path", "/zapmoedas.php"));
    }
}
