/*
 * Robolectric tests of group invitations against a test backend whose tables they read directly.
 * setUp resets that backend, makes user 42 current, opens MainInvite for the first group in the
 * grupos table and captures the activity it starts for a result. Tests then return a result to
 * that activity and check the backend's rows, the toast and whether the screen closes, or drive
 * the menu path from LaunchActivity to the invite screen.
 */
package com.google.android.gms.samples.appinvite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** Inviting friends to a group: the invitation goes out and the app's server counts it. */
@RunWith(RobolectricTestRunner.class)
public class MainInviteTest {

    private MainInvite invite;
    /**
     * The send-invitation activity MainInvite started for a result; tests reply to it with
     * receiveResult.
     */
    private ShadowActivity.IntentForResult sent;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
        TLRPC.User me = new TLRPC.User();
        me.id = 42;
        // The invite link and the counted row both carry this id, 42.
        UserConfig.setCurrentUser(me);
        // The chat id is the first grupos row's id_app, parsed as an int.
        String group = BackendServer.table("grupos").get(0).get("id_app");
        invite = Robolectric.buildActivity(MainInvite.class, new Intent().putExtra("chat_id", Integer.parseInt(group))).setup().get();
        sent = shadowOf(invite).getNextStartedActivityForResult();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of 20 ms looper time plus a 20 ms sleep, roughly six seconds before
        // giving up.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // After a timeout this assert fails with the condition still false.
        assertTrue(done.call());
    }

    @Test
    public void invitationsSentAreCountedForTheGroup() throws Exception {
        // The started intent wraps the actual share intent in its EXTRA_INTENT.
        Intent send = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://link.messenger-app.example/42/install"));
        // Two invitation ids, "a" and "b", so the row below must count "2".
        Intent result = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"});
        shadowOf(invite).receiveResult(sent.intent, Activity.RESULT_OK, result);
        // The count reaches the server asynchronously, so the test polls for the row.
        waitFor(() -> !BackendServer.table("convites").isEmpty());
        assertEquals("2", BackendServer.table("convites").get(0).get("invites"));
        assertEquals("42", BackendServer.table("convites").get(0).get("id_usuario"));
        // No row for /invites.php is recorded in the cleartext table.
        assertNull(BackendServer.find("cleartext", "path", "/invites.php"));
    }

    @Test
    public void addFriendsRowSharesTheInvitation() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The invite menu row must start the Invite screen, built next from that intent.
        launch.openMenuRow(LaunchActivity.MENU_INVITE);
        Intent opened = shadowOf(launch).getNextStartedActivity();
        assertEquals(Invite.class.getName(), opened.getComponent().getClassName());
        Invite screen = Robolectric.buildActivity(Invite.class, opened).setup().get();
        screen.findViewById(com.pelbenix.zapzap.R.id.invite_button).performClick();
        Intent send = shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must hold the deep link from the app's resources.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getString(com.pelbenix.zapzap.R.string.invitation_deep_link)));
    }

    @Test
    public void cancelledInvitationTellsItFailed() {
        // A cancelled result carries no data.
        shadowOf(invite).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(invite.getString(com.pelbenix.zapzap.R.string.send_failed), ShadowToast.getTextOfLatestToast());
        // Besides the failure toast, a cancel also closes the screen.
        assertTrue(invite.isFinishing());
    }
}
