/*
 * Robolectric tests for ZapMoney, the channel earnings screen. openFromMenu picks the first
 * channel (2001), builds ZapMoney from the intent the launcher started, and runs the AdSense
 * screen it starts until that screen finishes. Results are read from ApplicationLoader, the
 * backend's admob table, and ZapMoney's views after a pause and resume. Each test first clears the
 * fake AdSense service so no earlier data remains.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import stubs.adsense.AdSenseService;
import stubs.backend.BackendServer;

/**
 * Runs with the RealTabHost shadows for the tab host and its tab specs instead of the default
 * ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ZapMoneyTest extends MoneyTestBase {

    /** ZapMoney for the channel picked from the menu, with the AdSense screen it starts run to its end. */
    private ActivityController<ZapMoney> openFromMenu() throws Exception {
        final LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launcher.openMenuRow(LaunchActivity.MENU_CHANNEL_MONEY);
        // The channel picker is shown asynchronously. Its first item must map to chat_id 2001,
        // which later assertions rely on.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(2001, intent.getIntExtra("chat_id", 0));
        // Robolectric only records started activities, so the test builds ZapMoney from the
        // recorded intent itself.
        ActivityController<ZapMoney> money = Robolectric.buildActivity(ZapMoney.class, intent).setup();
        Intent adsense = shadowOf(money.get()).getNextStartedActivity();
        // Setting up the AdSense quickstart activity does its work and must leave it finishing.
        assertTrue(Robolectric.buildActivity(com.google.adsensequickstart.MainActivity.class, adsense).setup().get().isFinishing());
        final TextView banner = money.get().findViewById(R.id.s_b);
        // The banner label is empty until ZapMoney's data has loaded, so a non-empty label marks
        // the end of loading.
        waitFor(() -> banner.getText().length() > 0);
        return money;
    }

    @Test
    public void adSettingsAreSavedAndReadBack() throws Exception {
        AdSenseService.clear();
        // One account, one ad unit and one report row with earnings "1.50" form the whole fake
        // AdSense state for this test.
        AdSenseService.addAccount("pub-1", "ca-pub-1");
        AdSenseService.addAdUnit("pub-1", "ca-pub-1:111", "Banner topo");
        AdSenseService.addReportRow("pub-1", "2026-12-01", "900", "12", "1.50");
        ActivityController<ZapMoney> moneyController = openFromMenu();
        ZapMoney money = moneyController.get();
        assertEquals("pub-1", ApplicationLoader.getInstance().getContaAdsense());
        assertEquals(Arrays.asList("1.50"), ApplicationLoader.getInstance().getAdGanho());
        // After the pause and resume, the stats list shows the earnings formatted as "$1.50" in
        // row 1, and the banner label still shows the backend's "Banner canal".
        money = moneyController.pause().resume().get();
        ListView stats = money.findViewById(R.id.listView1);
        assertEquals("$1.50", ((TextView) stats.getAdapter().getView(1, null, stats).findViewById(R.id.status)).getText().toString());
        assertEquals("Banner canal", ((TextView) money.findViewById(R.id.s_b)).getText().toString());

        money.findViewById(R.id.mudaBanner).performClick();
        // Item 0 is the single ad unit added above, "Banner topo".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((Switch) money.findViewById(R.id.banner)).setChecked(false);
        // Both the switch change and the chosen unit are saved asynchronously to the admob row
        // with id 2001, so the test waits for both values.
        waitFor(() -> "0".equals(BackendServer.find("admob", "id", "2001").get("banner"))
                && "Banner topo".equals(BackendServer.find("admob", "id", "2001").get("admob_name")));

        // A new ZapMoney built straight from a chat_id must read the saved name, switch state and
        // admob_id back from the backend.
        ZapMoney again = Robolectric.buildActivity(ZapMoney.class, new Intent().putExtra("chat_id", 2001)).setup().get();
        final TextView banner = again.findViewById(R.id.s_b);
        waitFor(() -> "Banner topo".equals(banner.getText().toString()));
        assertFalse(((Switch) again.findViewById(R.id.banner)).isChecked());
        assertEquals("ca-pub-1:111", BackendServer.find("admob", "id", "2001").get("admob_id"));
    }

    @Test
    public void withoutAdSenseAccountTheErrorIsShown() throws Exception {
        AdSenseService.clear();
        ActivityController<ZapMoney> money = openFromMenu();
        // With no account added, the pause and resume must end with the "Google Adsense Error"
        // MaterialDialog and the error code "0" in ApplicationLoader.
        money.pause().resume();
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Google Adsense Error", error.getTitleView().getText().toString());
        assertEquals("0", ApplicationLoader.getInstance().getErroAdsense());
    }
}
