/*
 * Keeps the signed-in user in memory and mirrors it to private preferences. getCurrentUser reads
 * them once, on first use, and setCurrentUser replaces both. A stored id of 0 or a null user means
 * nobody is signed in.
 */
package org.telegram.messenger;

import android.content.SharedPreferences;

import org.telegram.tgnet.TLRPC;

/** The signed-in user, kept in the preferences "userconfig". */
public class UserConfig {

    private static TLRPC.User currentUser;
    private static boolean loaded;

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfig", 0);
    }

    public static synchronized TLRPC.User getCurrentUser() {
        // The loaded flag stops later calls from reading the preferences again, even when no user
        // was found.
        if (!loaded) {
            loaded = true;
            SharedPreferences p = preferences();
            if (p.getInt("id", 0) != 0) {
                TLRPC.User user = new TLRPC.User();
                user.id = p.getInt("id", 0);
                user.username = p.getString("username", null);
                user.first_name = p.getString("first_name", null);
                user.last_name = p.getString("last_name", null);
                user.phone = p.getString("phone", null);
                currentUser = user;
            }
        }
        return currentUser;
    }

    public static synchronized void setCurrentUser(TLRPC.User user) {
        currentUser = user;
        // Marked as loaded so a later getCurrentUser returns this user rather than the
        // preferences, which apply writes asynchronously.
        loaded = true;
        // clear drops every old key first; with a null user nothing is written back, which signs
        // the user out.
        SharedPreferences.Editor editor = preferences().edit().clear();
        if (user != null) {
            editor.putInt("id", user.id).putString("username", user.username).putString("first_name", user.first_name)
                    .putString("last_name", user.last_name).putString("phone", user.phone);
        }
        editor.apply();
    }

    public static boolean isClientActivated() {
        return getCurrentUser() != null;
    }
}
