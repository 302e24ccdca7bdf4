/*
 * Holds the AdSense hierarchy as lists keyed by parent id, in LinkedHashMaps, so ids come out in
 * the order they were added. The lists are stored as passed. A lookup of an unknown id returns a
 * new empty list instead of null. Adding the same account twice puts it twice in accounts but
 * replaces its ad client entry.
 */
package com.google.adsensequickstart.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's AdSense inventory: accounts, the ad clients of each account, and the ad units and custom
 * channels of each ad client.
 */
public class Inventory {

    private final List<String> accounts = new ArrayList<>();
    private final Map<String, List<String>> adClients = new LinkedHashMap<>();
    private final Map<String, List<String>> adUnits = new LinkedHashMap<>();
    private final Map<String, List<String>> customChannels = new LinkedHashMap<>();

    public void addAccount(String accountId, List<String> accountAdClients) {
        accounts.add(accountId);
        adClients.put(accountId, accountAdClients);
    }

    public void addAdClient(String adClientId, List<String> clientAdUnits, List<String> clientCustomChannels) {
        adUnits.put(adClientId, clientAdUnits);
        customChannels.put(adClientId, clientCustomChannels);
    }

    public Iterable<String> getAccounts() {
        return accounts;
    }

    public Iterable<String> getAdClients(String accountId) {
        return get(adClients, accountId);
    }

    public Iterable<String> getAdUnits(String adClientId) {
        return get(adUnits, adClientId);
    }

    public Iterable<String> getCustomChannels(String adClientId) {
        return get(customChannels, adClientId);
    }

    /**
     * Each miss returns a fresh list, so adding to it changes nothing that is stored.
     */
    private static List<String> get(Map<String, List<String>> map, String key) {
        List<String> list = map.get(key);
        return list != null ? list : new ArrayList<String>();
    }
}
