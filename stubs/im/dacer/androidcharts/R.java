/*
 * Stand-in for AndroidCharts' resource class (the library is not served by Maven Central): its launcher
 * picture, which is the app's own.
 */
package im.dacer.androidcharts;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = com.pelbenix.zapzap.R.drawable.ic_launcher;
    }
}
