/*
 * onCreate picks an account and calls showAccount. showAccount rebuilds the Inventory and
 * ApplicationLoader's ad unit lists, then calls loadReport, which fetches the report and installs
 * DisplayReportFragment. From then on the fragment reads the inventory and report back through
 * this activity as its UiController. State is shared with ApplicationLoader through the stored
 * account (getContaAdsense/setContaAdsense), the error flag and the two ad unit lists.
 */
package com.google.adsensequickstart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.adsensequickstart.inventory.Inventory;
import com.google.api.services.adsense.model.AdsenseReportsGenerateResponse;
import com.google.api.services.adsense.model.ReportingMetadataEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import stubs.adsense.AdSenseService;

/**
 * Host of the AdSense report: picks the publisher account (again when asked with the extra trocaConta),
 * fetches its inventory, hands its ad units to ApplicationLoader, fetches the report and shows it in
 * DisplayReportFragment, which passes the report's columns on and closes this screen. Without any account,
 * the AdSense error is flagged for the caller and the screen closes.
 */
public class MainActivity extends AppCompatActivity implements UiController {

    private Inventory inventory;
    private AdsenseReportsGenerateResponse reportResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> accounts = AdSenseService.getAccounts();
        String conta = ApplicationLoader.getInstance().getContaAdsense();
        boolean trocaConta = getIntent().getBooleanExtra("trocaConta", false);
        // With no accounts at all, the error flag is set to "1" and the screen closes.
        if (accounts.isEmpty()) {
            ApplicationLoader.getInstance().setErroAdsense("1");
            finish();
        } else if (!trocaConta && accounts.contains(conta)) {
            showAccount(conta);
        } else if (accounts.size() == 1) {
            showAccount(accounts.get(0));
        } else {
            // Several accounts: a dialog lists their ids and the chosen one is shown. Cancelling
            // the dialog closes the screen without setting the error flag.
            new AlertDialog.Builder(this)
                    .setItems(accounts.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showAccount(accounts.get(which));
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void showAccount(String accountId) {
        // Stored first because loadReport reads the account back from ApplicationLoader instead of
        // taking it as an argument.
        ApplicationLoader.getInstance().setContaAdsense(accountId);
        inventory = new Inventory();
        ArrayList<String> adUnit = ApplicationLoader.getInstance().getAdUnit();
        ArrayList<String> adUnitName = ApplicationLoader.getInstance().getAdUnitName();
        // ApplicationLoader's lists are cleared in place, so anyone holding them sees only the new
        // account's units. They are parallel lists: index i of adUnit and of adUnitName describe
        // the same unit.
        adUnit.clear();
        adUnitName.clear();
        List<String> adClients = AdSenseService.getAdClients(accountId);
        inventory.addAccount(accountId, adClients);
        for (String adClient : adClients) {
            Map<String, String> units = AdSenseService.getAdUnits(adClient);
            // The Inventory keeps only the unit ids; the names go only into adUnitName.
            inventory.addAdClient(adClient, new ArrayList<>(units.keySet()), AdSenseService.getCustomChannels(adClient));
            for (Map.Entry<String, String> unit : units.entrySet()) {
                adUnit.add(unit.getKey());
                adUnitName.add(unit.getValue());
            }
        }
        // loadReport ignores its dimensions and metrics, so null is passed for both.
        loadReport(null, null);
    }

    /**
     * The date callbacks do nothing; the report is generated from the account alone.
     */
    @Override
    public void setDate(int year, int month, int day, boolean startDate) {
    }

    @Override
    public void onDateBtClicked(View view) {
    }

    @Override
    public void loadReport(List<String> dimensions, List<String> metrics) {
        try {
            reportResponse = AdSenseService.generateReport(ApplicationLoader.getInstance().getContaAdsense());
        } catch (Exception e) {
            FileLog.e("ADSENSE", e);
            ApplicationLoader.getInstance().setErroAdsense("1");
            finish();
            return;
        }
        DisplayReportFragment fragment = new DisplayReportFragment();
        fragment.setUIController(this);
        fragment.setUIControllerInvent(this);
        // Replaces android.R.id.content, the activity's own content area, because no layout is
        // set.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public List<ReportingMetadataEntry> getDimensions() {
        // A new empty list on every call, so the fragment receives no metadata entries.
        return new ArrayList<>();
    }

    @Override
    public List<ReportingMetadataEntry> getMetrics() {
        return new ArrayList<>();
    }

    @Override
    public AdsenseReportsGenerateResponse getReportResponse() {
        return reportResponse;
    }
}
