/*
 * Immutable holder of an item name and an amount. Both are stored exactly as given, with no
 * checks.
 */
package com.nornera.android.ads.rewarded;

/**
 * What a rewarded ad grants: an amount of an item.
 */
public class Reward
{
    private final String item;

    private final int amount;

    public Reward(String item, int amount)
    {
        this.item = item;
        this.amount = amount;
    }

    public String getItem()
    {
        return item;
    }

    public int getAmount()
    {
        return amount;
    }
}
