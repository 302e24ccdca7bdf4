package org.telegram.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private LaunchActivity launch(String link) throws Exception {
        StartApp.startStubs();
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        StartApp.layout(activity.getWindow().getDecorView());
        StartApp.settle();
        return activity;
    }

    /**
     * Returns null for an empty stack; otherwise the fragment pushed last.
     */
    private BaseFragment top(LaunchActivity activity) {
        return activity.getFragmentsStack().isEmpty() ? null : activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
    }

    @Test
    public void menuRowOpensOptionsWhoseThemeButtonRecoloursTheAppAndBackReturnsToTheMenu() throws Exception {
        LaunchActivity activity = launch(null);
        StartApp.clickMenuRow(activity, LaunchActivity.MENU_OPTIONS);
        top(activity).getFragmentView().findViewById(com.pelbenix.zapzap.R.id.change_themes).performClick();
        ThemeActivity themes = (ThemeActivity) top(activity);
        assertEquals("Temas", themes.getActionBar().getTitle().toString());

        ((ViewGroup) themes.getFragmentView()).getChildAt(1).performClick();
        int green = activity.getResources().obtainTypedArray(R.array.theme_colors).getColor(1, 0);
        assertEquals(green, ApplicationLoader.getInstance().getThemeColor());
        assertEquals(green, ((ColorDrawable) themes.getActionBar().getBackground()).getColor());

        // Two back presses pop the themes fragment and then the options fragment, leaving the menu
        // list on screen.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.getFragmentsStack().isEmpty());
        assertTrue(StartApp.findList(activity.getWindow().getDecorView()).isShown());
    }

    @Test
    public void resolveLinkOpensTheChatOfThatUser() throws Exception {
        LaunchActivity activity = launch("zap://resolve?domain=SampleWalletBot&start=opcoes");
        ChatActivity chat = (ChatActivity) top(activity);
        assertEquals(1003, chat.getCurrentUser().id);
        assertEquals("Wallet Bot", chat.getActionBar().getTitle().toString());
    }

    @Test
    public void linkWithoutSlashesAndInviteLinkReachTheirTargets() throws Exception {
        // An opaque link with no "//" and an extra profile parameter still resolves, here to user
        // 2.
        LaunchActivity activity = launch("zap:resolve?profile=n&domain=anaclara");
        assertEquals(2, ((ChatActivity) top(activity)).getCurrentUser().id);

        // the affiliates' support group, as ZapAfiliadosLogin sends it
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zap://join?invite=AAAAAEJEJE9tUwsjYVw_Mw")));
        StartApp.settle();
        // The group's chat is pushed over the user's chat, so the stack holds two fragments.
        assertEquals(2, activity.getFragmentsStack().size());
        assertEquals("Suporte Afiliados", top(activity).getActionBar().getTitle().toString());
    }

    @Test
    public void unknownUserAndUnknownLinksOpenNothing() throws Exception {
        LaunchActivity activity = launch("zap://resolve?domain=SampleWallet");
        assertTrue(activity.getFragmentsStack().isEmpty());
        assertEquals("Nenhum usuário com esse nome", ShadowToast.getTextOfLatestToast());

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zap://join?invite=AAAAAEJEJE9tUwsjYVw_Mx")));
        StartApp.settle();
        assertTrue(activity.getFragmentsStack().isEmpty());
        // The invite differs from the joinable one in its last character. Toasts count from the
        // test's start, so 2 is the unknown user's toast plus this one, and the empty invite below
        // adds a third.
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zap://join?invite=")));
        StartApp.settle();
        assertEquals(3, ShadowToast.shownToastCount());

        // An unknown host and a resolve link without a domain must open nothing; toasts are not
        // checked for them.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zap://settings?x=1")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve")));
        StartApp.settle();
        assertTrue(activity.getFragmentsStack().isEmpty());

        Bundle args = new Bundle();
        args.putInt("user_id", 424242);
        assertFalse(activity.presentFragment(new ChatActivity(args)));
        assertTrue(activity.getFragmentsStack().isEmpty());
    }
}
