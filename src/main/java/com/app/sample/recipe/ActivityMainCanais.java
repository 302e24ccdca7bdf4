package com.app.sample.recipe;

/** The explore list when the app is set to channels (ApplicationLoader.getZapCanais()). */
public class ActivityMainCanais extends ActivityMain {
}
