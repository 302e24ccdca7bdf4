/* Stand-in for the Appnext request: how many ads, the postback and the category. */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    int count = 1;
    String postback, category;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public AppnextAdRequest setPostback(String postback) {
        this.postback = postback;
        return this;
    }

    public AppnextAdRequest setCategory(String category) {
        this.category = category;
        return this;
    }
}
