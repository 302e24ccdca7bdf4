/*
 * Stand-in for the AdSense Management API (an ad service that can't be had here, behind a Google sign-in).
 * It holds publisher accounts, each with one ad client, its ad units (id and name), custom channels and
 * daily report rows (date, impressions, clicks, earnings), and answers the calls that
 * com.google.adsensequickstart.MainActivity makes: the accounts, their inventory and the report. It starts
 * empty; an account is added with addAccount (a test, or a run that wants one).
 */
package stubs.adsense;

import com.google.api.services.adsense.model.AdsenseReportsGenerateResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdSenseService {

    private static class Account {
        final String adClient;
        final Map<String, String> adUnits = new LinkedHashMap<>();
        final List<String> customChannels = new ArrayList<>();
        final List<List<String>> rows = new ArrayList<>();

        Account(String adClient) {
            this.adClient = adClient;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();

    public static synchronized void addAccount(String accountId, String adClientId) {
        accounts.put(accountId, new Account(adClientId));
    }

    public static synchronized void addAdUnit(String accountId, String adUnitId, String name) {
        accounts.get(accountId).adUnits.put(adUnitId, name);
    }

    public static synchronized void addReportRow(String accountId, String date, String impressions, String clicks, String earnings) {
        accounts.get(accountId).rows.add(Arrays.asList(date, impressions, clicks, earnings));
    }

    public static synchronized void clear() {
        accounts.clear();
    }

    public static synchronized List<String> getAccounts() {
        return new ArrayList<>(accounts.keySet());
    }

    public static synchronized List<String> getAdClients(String accountId) {
        List<String> list = new ArrayList<>();
        if (accounts.containsKey(accountId)) {
            list.add(accounts.get(accountId).adClient);
        }
        return list;
    }

    private static Account byClient(String adClientId) {
        for (Account account : accounts.values()) {
            if (account.adClient.equals(adClientId)) {
                return account;
            }
        }
        return new Account(adClientId);
    }

    /** The ad units of an ad client: id to name. */
    public static synchronized Map<String, String> getAdUnits(String adClientId) {
        return new LinkedHashMap<>(byClient(adClientId).adUnits);
    }

    public static synchronized List<String> getCustomChannels(String adClientId) {
        return new ArrayList<>(byClient(adClientId).customChannels);
    }

    /** The account's report by day: DATE, IMPRESSIONS, CLICKS, EARNINGS. */
    public static synchronized AdsenseReportsGenerateResponse generateReport(String accountId) {
        if (!accounts.containsKey(accountId)) {
            throw new IllegalArgumentException("No such account: " + accountId);
        }
        List<AdsenseReportsGenerateResponse.Headers> headers = new ArrayList<>();
        for (String name : new String[]{"DATE", "IMPRESSIONS", "CLICKS", "EARNINGS"}) {
            headers.add(new AdsenseReportsGenerateResponse.Headers().setName(name));
        }
        List<List<String>> rows = new ArrayList<>();
        for (List<String> row : accounts.get(accountId).rows) {
            rows.add(new ArrayList<>(row));
        }
        return new AdsenseReportsGenerateResponse().setHeaders(headers).setRows(rows);
    }
}
