/* Stand-in for App Invites' referral: the deep link and invitation id an invited install opens with. */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";

    public static String getDeepLink(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_DEEP_LINK);
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_INVITATION_ID);
    }
}
