/*
 * Screen for one chat, chosen by its arguments. onFragmentCreate looks up a group or channel by
 * chat_id first and a user by user_id second, and refuses to open when neither is known to
 * MessagesController. createView then titles the action bar with the chat's or user's name and
 * shows the public username (and, for a user, the phone number) in one text view.
 * getThemeDescriptions maps those views to colour keys for the host.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * A chat: with argument user_id the chat with that user, with argument chat_id that group or channel (known to
 * MessagesController). It shows who the chat is with; the messages themselves live in the messenger, which is
 * not part of this app.
 */
public class ChatActivity extends BaseFragment {

    /**
     * After onFragmentCreate succeeds exactly one of user and chat is set; user stays null for a
     * group or channel.
     */
    private TLRPC.User user;
    private TLRPC.Chat chat;
    private TextView infoView;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // chat_id wins when both arguments are present, and a missing argument reads as 0.
        chat = MessagesController.getInstance().getChat(arguments.getInt("chat_id", 0));
        if (chat == null) {
            user = MessagesController.getInstance().getUser(arguments.getInt("user_id", 0));
            if (user == null) {
                // Returning false makes LaunchActivity drop the screen, so createView never runs
                // without a user or chat.
                return false;
            }
        }
        return super.onFragmentCreate();
    }

    public TLRPC.User getCurrentUser() {
        return user;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        // Only id -1 is handled, by closing this screen; every other id is ignored.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        String info;
        if (user != null) {
            // A null first name becomes empty, and the last name is appended with a space only
            // when it is non-empty. For example, first "A" and last "B" give "A B", while first
            // null and last "B" give " B", which the trim below turns into "B".
            String name = user.first_name != null ? user.first_name : "";
            if (user.last_name != null && user.last_name.length() > 0) {
                name += " " + user.last_name;
            }
            actionBar.setTitle(name.trim());
            // For example, username "abc" with phone "5511" gives "@abc\n+5511", no username with
            // that phone gives "+5511", and a username with no phone gives "@abc\n".
            info = (user.username != null ? "@" + user.username + "\n" : "") + (user.phone != null && user.phone.length() > 0 ? "+" + user.phone : "");
        } else {
            actionBar.setTitle(chat.title);
            // A group or channel without a username shows an empty info line.
            info = chat.username != null && chat.username.length() > 0 ? "@" + chat.username : "";
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        infoView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        // trim removes the trailing line break left when a user has a username but no phone.
        infoView.setText(info.trim());
        layout.addView(infoView);
        // Kept in fragmentView so that getThemeDescriptions and the host can reach it.
        fragmentView = layout;
        return fragmentView;
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Reads the fields at call time, so it must run after createView. Before that,
        // fragmentView and infoView are null and their descriptions do nothing.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(infoView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle)
        };
    }
}
