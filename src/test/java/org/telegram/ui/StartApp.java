package org.telegram.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.zapzap.zapgrupos.ZapGruposTest;

import java.io.FileOutputStream;

import stubs.backend.BackendServer;
import stubs.messenger.MessengerServer;

/**
 * The app's start (see README): runs LaunchActivity under Robolectric with the stand-ins of stubs/, opens
 * the menu row (-Dstart.open=6) or link (-Dstart.open=zap://resolve?domain=anaclara) given, prints the texts
 * on the screen and saves it as a PNG (-Dstart.png, default target/start.png). Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        startStubs();
        // the host's part, as in the tests: the manifest's content providers, which Android creates at process
        // start (Robolectric only on demand), and MoPub's request queue over the JVM's TLS (see README)
        Context app = RuntimeEnvironment.getApplication();
        // Every provider in the manifest is created under its authority before the activity
        // starts; a provider class that cannot be loaded throws and ends the run.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        ZapGruposTest.mopubOverJvmTls();
        // An empty value gives a plain ACTION_MAIN launch. A value containing ":" is taken as a
        // link, one made only of digits as a menu row, and anything else opens neither.
        String open = System.getProperty("start.open", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (open.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        layout(root);
        // The row is clicked only after the first layout, because clickMenuRow needs the list laid
        // out.
        if (open.matches("\\d+")) {
            clickMenuRow(activity, Integer.parseInt(open));
        }
        settle();
        Activity shown = activity;
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only the first started activity is followed, and only when its intent names a component.
        if (next != null && next.getComponent() != null) { // the row or link opened a screen of its own
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            root = shown.getWindow().getDecorView();
            layout(root);
            settle();
        }
        // Laid out once more so views changed while settling have sizes before drawing.
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        printTexts(root, texts);
        // Names the started activity's class when one was shown; otherwise "menu" for an empty
        // fragment stack, or the top fragment's class.
        System.out.println("screen: " + (shown != activity ? shown.getClass().getName() : activity.getFragmentsStack().isEmpty() ? "menu"
                : activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1).getClass().getName()) + "\n" + texts + "saved " + png);
    }

    /** The stand-ins: the app's backend and the messenger server, signed in as its first user. */
    static void startStubs() {
        BackendServer.ensureStarted();
        if (UserConfig.getCurrentUser() == null) {
            UserConfig.setCurrentUser(MessengerServer.getInstance().getUsers().get(0));
        }
    }

    static void layout(View root) {
        // EXACTLY forces the root to 480×800 whatever its layout params ask for, the same size as
        // the bitmap that start() draws.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Taps a row of the launcher's menu as a user does. */
    static void clickMenuRow(LaunchActivity activity, int row) {
        RecyclerView list = findList(activity.getWindow().getDecorView());
        // Scrolling alone does not create the row's view; the layout after it does. Without that
        // layout, findViewHolderForAdapterPosition returns null and the click throws
        // NullPointerException.
        list.scrollToPosition(row);
        layout(activity.getWindow().getDecorView());
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu).performClick();
    }

    /**
     * Searches depth-first in child order and returns the first RecyclerView, or null when the
     * tree has none.
     */
    static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Lets answers of the stand-ins arrive and the UI thread run them. */
    static void settle() throws InterruptedException {
        // Twenty rounds of running the main looper and sleeping 25 ms give background threads
        // about half a second of real time to post their answers. The last idle runs whatever they
        // posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too. Only non-empty texts are printed, two spaces
        // in and one per line, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
