/*
 * A single activity owns the screen. It shows a menu page when no BaseFragment is open, and
 * otherwise the top of a stack of fragments, each wrapped with its action bar in a page view kept
 * in pages. presentFragment and removeFragment change the stack and call showTop, which swaps the
 * container's only child, resumes the top screen and re-applies theme colours. Activity lifecycle
 * callbacks are forwarded to the top fragment, and incoming links go through handleIntent to
 * runLinkRequest, which asks the server and opens a ChatActivity from the answer.
 */
package org.telegram.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import info.androidhive.navigationdrawer.activity.MainActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.zapzap.Ganhos;
import org.telegram.zapzap.SocialAdapter;
import org.telegram.zapzap.Variaveis;
import org.telegram.zapzap.ZapAfiliadosLogin;
import org.telegram.zapzap.ZapMarketNew;
import org.telegram.zapzap.ZapMoedas;
import org.telegram.zapzap.ZapMoney;
import org.telegram.zapzap.fragments.Pagamentos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The launcher: shows the app's menu (SocialAdapter over the rows of R.array.social_menu), hosts the
 * BaseFragment screens one above the other, and opens the app's links: zap://resolve?domain=NAME (a user's
 * or bot's chat), zap://join?invite=HASH (a group's invite) and zapgroup://N (the public groups).
 */
public class LaunchActivity extends AppCompatActivity {

    // Rows of R.array.social_menu; each row's screen is opened in openMenuRow.
    public static final int MENU_GROUPS = 0;
    public static final int MENU_CHANNELS = 1;
    public static final int MENU_WALL = 2;
    public static final int MENU_INVITE = 3;
    public static final int MENU_GAMES = 4;
    public static final int MENU_DISCOVER = 5;
    public static final int MENU_MAP = 6;
    public static final int MENU_OPTIONS = 7;
    public static final int MENU_EARNINGS = 8;
    /**
     * Nothing maps to 9, so that row falls into the default branch of openMenuRow and does
     * nothing.
     */
    public static final int MENU_WALLET = 10;
    public static final int MENU_AFFILIATES = 11;
    public static final int MENU_CHANNEL_MONEY = 12;
    public static final int MENU_MARKET = 13;
    public static final int MENU_COINS = 14;
    public static final int MENU_SCAN = 15;
    public static final int MENU_PAYMENTS = 16;

    /**
     * These static references are set in onCreate and cleared in onDestroy only by the same
     * instance, so a newer activity's value survives an older one's destroy.
     */
    public static Activity activity;
    private static LaunchActivity instance;

    /**
     * The last entry is the shown screen. pages maps each fragment to the page built in
     * presentFragment, and both collections are always changed together.
     */
    private final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private final HashMap<BaseFragment, View> pages = new HashMap<>();
    private FrameLayout container;
    private View menuView;

    public static LaunchActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that code reached from the calls below can already find this activity.
        instance = this;
        activity = this;
        ApplicationLoader.postInitApplication();
        if (org.telegram.messenger.UserConfig.isClientActivated()) new org.telegram.zapzap.ZapSocial(this).ZapSocialExec();
        startService(new Intent(this, org.telegram.zapzap.ZapService.class));
        // The container always holds exactly one child, either the menu or the top page, and
        // showTop swaps it.
        container = new FrameLayout(this);
        setContentView(container);

        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(LocaleController.getString("AppName", R.string.AppName));
        menuLayout.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SocialAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.social_menu)))));
        // A height of 0 with weight 1 lets the list take all the space under the bar.
        menuLayout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        menuView = menuLayout;
        // The menu is shown before the launch link is handled, so a screen opened by the link is
        // stacked over it.
        showTop();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest link instead of the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Opens the screen of a row of the menu; a row whose screen is not in the app does nothing. */
    public void openMenuRow(int row) {
        FileLog.e("LaunchActivity", "menu row " + row);
        switch (row) {
            // Rows that start another activity leave the stack here untouched, while rows that
            // present a fragment push onto it and are popped by Back.
            case MENU_GROUPS: startActivity(new Intent(this, org.telegram.zapzap.zapgrupos.TabsRound.class)); break;
            case MENU_CHANNELS: startActivity(new Intent(this, org.telegram.zapzap.zapgrupos.TabsRoundCanais.class)); break;
            case MENU_INVITE: startActivity(new Intent(this, com.google.android.gms.samples.appinvite.Invite.class)); break;
            case MENU_EARNINGS: startActivity(new Intent(this, Ganhos.class)); break;
            case MENU_WALLET: startActivity(new Intent(this, MainActivity.class)); break;
            case MENU_AFFILIATES: startActivity(new Intent(this, ZapAfiliadosLogin.class)); break;
            case MENU_CHANNEL_MONEY: pickChannel(); break;
            case MENU_MARKET: startActivity(new Intent(this, ZapMarketNew.class)); break;
            case MENU_PAYMENTS: presentFragment(new Pagamentos()); break;
            case MENU_DISCOVER: startActivity(new Intent(this, org.telegram.zapzap.ZapMapaDescubra2.class)); break;
            case MENU_MAP: presentFragment(new org.telegram.zapzap.ZapMapaDescubra(new Bundle())); break;
            case MENU_SCAN: presentFragment(new org.telegram.zapzap.ZapScan()); break;
            // The braces scope args to this case.
            case MENU_WALL: { Bundle args = new Bundle(); args.putString("tipo_mural", "GERAL"); presentFragment(new org.telegram.zapzap.ZapMuralNovo4(args)); break; }
            case MENU_GAMES:
                com.app.sample.recipe.ActivityMain.open(this, true);
                break;
            case MENU_OPTIONS: presentFragment(new org.telegram.zapzap.fragments.ZapOptions()); break;
            case MENU_COINS: presentFragment(new ZapMoedas()); break;
            default:
                break;
        }
    }

    private void handleIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        String link = data.toString();
        if (link.startsWith("zap:") && !link.startsWith("zap://")) {
            data = Uri.parse("zap://" + link.substring(4));
        }
        try {
            // Checks run in the order resolve, join, zapgroup. A resolve or join link without its
            // parameter falls through and is logged as unknown.
            if ("zap".equals(data.getScheme()) && "resolve".equals(data.getHost()) && data.getQueryParameter("domain") != null) {
                runLinkRequest(data.getQueryParameter("domain"), null, null, null, null, null, false, 0, null, 0);
            } else if ("zap".equals(data.getScheme()) && "join".equals(data.getHost()) && data.getQueryParameter("invite") != null) {
                runLinkRequest(null, data.getQueryParameter("invite"), null, null, null, null, false, 0, null, 0);
            } else if ("zapgroup".equals(data.getScheme())) {
                presentFragment(new org.telegram.zapzap.GruposPublicosMenu());
            } else {
                FileLog.e("LaunchActivity", "unknown link " + link);
            }
        } catch (Exception e) {
            // Any exception from parsing or from starting a request is logged, and the link is
            // dropped.
            FileLog.e("LaunchActivity", e);
        }
    }

    public void runLinkRequest(String username, String group, String sticker, String botUser, String botChat, String message,
                               boolean hasUrl, Integer messageId, String game, String[] instantView, int state) {
        // The instantView array is dropped and everything else is forwarded unchanged.
        runLinkRequest(username, group, sticker, botUser, botChat, message, hasUrl, messageId, game, state);
    }

    /** Opens the chat of the user, bot, public group or channel named username, or of the group of the invite hash group. */
    public void runLinkRequest(final String username, String group, String sticker, String botUser, String botChat, String message,
                               boolean hasUrl, Integer messageId, String game, int state) {
        // username takes precedence over group, and with both null nothing happens.
        if (username != null) {
            TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
            req.q = username;
            // Only one result comes back, and it counts only when its username equals the request
            // ignoring case. For example, asking for "abc" and getting "ABC" opens it, while
            // getting "abcd" shows the not-found toast.
            req.limit = 1;
            ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.TL_error error) {
                    // The reply is handled on the UI thread because it presents fragments and
                    // shows toasts.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
                            // res is dereferenced only after error == null has passed, relying on
                            // the left-to-right order of &&.
                            if (error == null && !res.users.isEmpty() && username.equalsIgnoreCase(res.users.get(0).username)) {
                                // Users are stored in MessagesController before the screen opens,
                                // because ChatActivity.onFragmentCreate looks the user up there
                                // and would refuse otherwise.
                                MessagesController.getInstance().putUsers(res.users, false);
                                Bundle args = new Bundle();
                                args.putInt("user_id", res.users.get(0).id);
                                presentFragment(new ChatActivity(args));
                            } else if (error == null && !res.chats.isEmpty() && username.equalsIgnoreCase(res.chats.get(0).username)) {
                                openChat(res.chats.get(0));
                            } else {
                                Toast.makeText(LaunchActivity.this, LocaleController.getString("NoUsernameFound", R.string.NoUsernameFound), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else if (group != null) {
            TLRPC.TL_messages_importChatInvite req = new TLRPC.TL_messages_importChatInvite();
            req.hash = group;
            ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any reply that is not a Chat object, errors included, ends in the
                            // toast.
                            if (response instanceof TLRPC.Chat) {
                                openChat((TLRPC.Chat) response);
                            } else {
                                Toast.makeText(LaunchActivity.this, LocaleController.getString("NoUsernameFound", R.string.NoUsernameFound), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    private void openChat(TLRPC.Chat chat) {
        // The chat is stored first for the same reason: ChatActivity finds it only through
        // MessagesController.
        MessagesController.getInstance().putChat(chat, false);
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        presentFragment(new ChatActivity(args));
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        // The order is the BaseFragment contract: set the parent (which also makes the action
        // bar), then onFragmentCreate, then createView.
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            // A refused screen leaves both the stack and the shown view unchanged.
            return false;
        }
        View view = fragment.createView(this);
        if (view == null) {
            view = fragment.getFragmentView();
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // The bar sits above the screen's view; getActionBar is non-null because setParentActivity
        // ran with this activity.
        page.addView(fragment.getActionBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (view != null) {
            // A view that already has a parent is detached first, because a view can have only one
            // parent and addView throws otherwise.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            page.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The tag lets code that holds the page find its fragment.
        page.setTag(fragment);
        BaseFragment last = fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
        if (last != null) {
            // The old top is paused even when it stays on the stack, so only the shown screen is
            // ever resumed.
            last.onPause();
            // removeLast destroys and forgets the old top. For example, stack [A,B] presenting C
            // with removeLast gives [A,C], and Back from C returns to A.
            if (removeLast) {
                last.onFragmentDestroy();
                fragmentsStack.remove(last);
                pages.remove(last);
            }
        }
        fragmentsStack.add(fragment);
        pages.put(fragment, page);
        // showTop puts the new page in the container and resumes the new fragment.
        showTop();
        return true;
    }

    public void removeFragment(BaseFragment fragment) {
        if (!fragmentsStack.contains(fragment)) {
            return;
        }
        // Only the top screen was resumed, so only it is paused. A lower screen is destroyed
        // without a pause, and the shown page stays as it is.
        boolean top = fragmentsStack.get(fragmentsStack.size() - 1) == fragment;
        if (top) {
            fragment.onPause();
        }
        fragment.onFragmentDestroy();
        fragmentsStack.remove(fragment);
        pages.remove(fragment);
        // For example, stack [A,B,C] removing B gives [A,C] with C still shown, while removing C
        // shows B and resumes it.
        if (top) {
            showTop();
        }
    }

    public ArrayList<BaseFragment> getFragmentsStack() {
        // Returns the live list. Changing it bypasses pages and showTop, so the container is not
        // updated.
        return fragmentsStack;
    }

    /** Re-applies the colours of the shown screen, e.g. after the theme changed. */
    public void applyTheme() {
        // With no screen open, only the menu's action bar (the first child of the menu layout)
        // takes the theme colour.
        if (fragmentsStack.isEmpty()) {
            ((LinearLayout) menuView).getChildAt(0).setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
            return;
        }
        // Only the top screen is recoloured; lower screens get their colours when showTop brings
        // them back. Null entries are skipped.
        ThemeDescription[] descriptions = fragmentsStack.get(fragmentsStack.size() - 1).getThemeDescriptions();
        if (descriptions != null) {
            for (ThemeDescription description : descriptions) {
                if (description != null) {
                    description.apply();
                }
            }
        }
    }

    private void showTop() {
        // The previous page is detached but stays in pages, so it can be shown again without being
        // rebuilt.
        container.removeAllViews();
        if (fragmentsStack.isEmpty()) {
            container.addView(menuView);
        } else {
            BaseFragment fragment = fragmentsStack.get(fragmentsStack.size() - 1);
            container.addView(pages.get(fragment));
            // onResume runs every time a screen returns to the top, including after the screen
            // above it closed.
            fragment.onResume();
        }
        // Colours are applied on every switch, so a screen that was hidden while the theme changed
        // shows the current colours.
        applyTheme();
    }

    @Override
    public void onBackPressed() {
        if (!fragmentsStack.isEmpty()) {
            BaseFragment fragment = fragmentsStack.get(fragmentsStack.size() - 1);
            // The fragment can veto closing. A close goes through finishFragment and from there to
            // removeFragment.
            if (fragment.onBackPressed()) {
                fragment.finishFragment();
            }
        } else {
            // With only the menu showing, Back falls through to the platform default, which
            // finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!fragmentsStack.isEmpty()) {
            // Only the current top screen receives activity results.
            fragmentsStack.get(fragmentsStack.size() - 1).onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity's resume and pause reach only the top screen; lower screens stay paused.
        if (!fragmentsStack.isEmpty()) {
            fragmentsStack.get(fragmentsStack.size() - 1).onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!fragmentsStack.isEmpty()) {
            fragmentsStack.get(fragmentsStack.size() - 1).onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Every screen on the stack, not only the top one, is told about low memory.
        for (BaseFragment fragment : fragmentsStack) {
            fragment.onLowMemory();
        }
    }

    @Override
    protected void onDestroy() {
        // Screens are destroyed from top to bottom, the reverse of the order they were added.
        for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
            fragmentsStack.get(i).onFragmentDestroy();
        }
        fragmentsStack.clear();
        if (instance == this) {
            instance = null;
            activity = null;
        }
        super.onDestroy();
    }

    // the channel money screen is for one of the user's channels; they are picked from the user's
    // groups and channels that the earnings list holds.
    private void pickChannel() {
        // The URL is built from the current language and the user's id, so
        // UserConfig.getCurrentUser must be non-null when this row is chosen.
        String url = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/v2/getGanhos?lang="
                + LocaleController.getCurrentLanguage().toLowerCase() + "&id=" + UserConfig.getCurrentUser().id;
        new AsyncHttpClient().get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                try {
                    // Only entries whose isChannel is "1" are kept, with ids and names at the same
                    // index, so the dialog position maps back to the id.
                    JSONArray ja = new JSONArray(new String(responseBody, "UTF-8"));
                    for (int i = 0; i < ja.length(); i++) {
                        if ("1".equals(ja.getJSONObject(i).getString("isChannel"))) {
                            ids.add(ja.getJSONObject(i).getString("id_app"));
                            names.add(ja.getJSONObject(i).getString("nome"));
                        }
                    }
                } catch (Exception e) {
                    // A parse error keeps the entries read so far, and the dialog still opens,
                    // possibly empty.
                    FileLog.e("LaunchActivity", e);
                }
                new AlertDialog.Builder(LaunchActivity.this).setItems(names.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in names, and therefore also in ids; the
                        // id is passed to ZapMoney as the int extra chat_id.
                        startActivity(new Intent(LaunchActivity.this, ZapMoney.class).putExtra("chat_id", Integer.parseInt(ids.get(which))));
                    }
                }).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the error is only logged and no dialog appears.
                FileLog.e("LaunchActivity", error);
            }
        });
    }

    // asks the ads server for the Appnext placement key that the MoPub Appnext adapters
    // use; they call this after an Appnext error.
    public void pegaKeyAppnext() {
        new com.loopj.android.http.AsyncHttpClient().get(this, "https://" + org.telegram.zapzap.Variaveis.AWS_URL_ADS + "/keyAppnext.php",
                new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] body) {
                        // The body is decoded with the platform default charset and trimmed; an
                        // empty reply keeps the current key.
                        String key = new String(body).trim();
                        if (!key.isEmpty()) {
                            ApplicationLoader.getInstance().setKeyAppnext(key);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] body, Throwable error) {
                        // On failure the error is only logged, and the stored key is left
                        // unchanged.
                        FileLog.e("LaunchActivity", "Appnext key: " + error);
                    }
                });
    }
}
