/* Stand-in for the Appnext request: how many ads and the postback. */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    int count = 1;
    String postback;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public AppnextAdRequest setPostback(String postback) {
        this.postback = postback;
        return this;
    }
}
