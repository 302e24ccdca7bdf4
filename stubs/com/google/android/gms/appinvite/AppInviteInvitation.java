/*
 * Stand-in for App Invites' invitation (the service is shut): the invitation becomes a share of its
 * message and deep link through the apps of the device; the sent invitation ids come back in the
 * result's extra.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message, callToAction;
        private Uri deepLink, customImage;
        private String emailHtml, emailSubject, trackingId;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCustomImage(Uri customImage) {
            this.customImage = customImage;
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String html) {
            this.emailHtml = html;
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            this.emailSubject = subject;
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        /**
         * customImage and trackingId are stored, but nothing in build reads them; in Play services
         * they are passed on to the invitation screen.
         */
        public Intent build() {
            String link = deepLink == null ? "" : deepLink.toString();
            String text = (message == null ? "" : message) + " " + link;
            if (emailHtml != null) {
                text = emailHtml.replace("%%APPINVITE_LINK_PLACEHOLDER%%", link);
            }
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text.trim())
                    .putExtra(Intent.EXTRA_SUBJECT, emailSubject != null ? emailSubject : String.valueOf(title));
            return Intent.createChooser(send, callToAction != null ? callToAction : title);
        }
    }
}
