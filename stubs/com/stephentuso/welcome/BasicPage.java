/* Stand-in for a welcome-screen page (see WelcomeScreenHelper): a picture, a title and a text. */
package com.stephentuso.welcome;

public class BasicPage {

    final int drawable;
    final String title;
    final String description;

    public BasicPage(int drawable, String title, String description) {
        this.drawable = drawable;
        this.title = title;
        this.description = description;
    }
}
