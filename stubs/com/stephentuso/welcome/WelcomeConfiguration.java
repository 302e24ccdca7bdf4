/* Stand-in for the welcome screen's set-up (see WelcomeScreenHelper): its pages, in order. */
package com.stephentuso.welcome;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WelcomeConfiguration {

    final List<BasicPage> pages;

    WelcomeConfiguration(List<BasicPage> pages) {
        this.pages = pages;
    }

    public static class Builder {
        private final List<BasicPage> pages = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder page(BasicPage page) {
            pages.add(page);
            return this;
        }

        public WelcomeConfiguration build() {
            return new WelcomeConfiguration(pages);
        }
    }
}
