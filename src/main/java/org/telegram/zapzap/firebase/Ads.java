/*
 * Holds a single url string, read through getUrl and never assigned in this class.
 */
package org.telegram.zapzap.firebase;

public class Ads {

    private String url;

    public String getUrl() { return url; }
}
