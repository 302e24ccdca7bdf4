/*
 * Builds a settings screen of on/off switches, each tied to a boolean key in the default
 * SharedPreferences, plus two theme buttons. createView inflates the layout and colors buttons and
 * labels from Theme. For each switch it then reads the stored value with a per-key default, shows
 * it, and attaches a listener that writes every flip straight back. Some listeners also set
 * reloadTela, which the back button checks to choose between ending the process and simply closing
 * the fragment. getThemeDescriptions lists the background, action bar and part of the labels so
 * the theme system can recolor them.
 */
package org.telegram.zapzap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.ThemeActivity;

/**
 * Keeps no option state of its own beyond what is read when the view is built; the stored
 * preference key is the only lasting copy of each option.
 */
public class ZapOptions extends BaseFragment {

    private static final int done_button = 1;
    /**
     * Set to true by the listeners of the chat-contacts, menu, unread-count and simple-menu
     * switches, and never reset here; once true, the back button ends the process instead of
     * closing the fragment.
     */
    boolean reloadTela = false;

    /**
     * Each option is a trio of switch, label and boolean. The boolean only holds the value read
     * when createView runs; listeners write to preferences and never update it, so after a flip it
     * can differ from the switch.
     */
    Switch opt_abas;
    TextView txt_abas;
    boolean optAbas;

    Switch opt_abas_cont;
    TextView txt_abas_cont;
    boolean optAbasCont;

    Switch opt_chat_cont;
    TextView txt_chat_cont;
    boolean optChatCont;

    Switch opt_menu;
    TextView text_menu;
    boolean optMenu;

    Switch opt_cont_unread;
    TextView txt_cont_unread;
    boolean optCountUnread;

    Switch opt_menusimple;
    TextView text_menusimple;
    boolean optMenuSimple;

    Switch opt_blockpv;
    TextView txt_blockpv;
    boolean optBlockcPv;

    Switch opt_nofwd;
    TextView txt_nofwd;
    boolean optNoFWD;

    Switch opt_zapnews;
    TextView txt_zapnews;
    boolean optZN;

    Switch opt_grupos;
    TextView txt_grupos;
    boolean optZG;

    Switch opt_gruposcanais;
    TextView txt_GruposCanais;
    boolean optGruposCanais;

    Switch opt_shake;
    TextView txt_optShake;
    boolean optShake;

    /**
     * change_themes opens ThemeActivity; down_themes hands a fixed string to
     * LaunchActivity.runLinkRequest.
     */
    Button change_themes;
    Button down_themes;


    /**
     * Only forwards to BaseFragment, so creation succeeds exactly when the base class allows it.
     */
    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Rebuilds the whole screen on each call: action bar, inflated layout, colors, switch states
     * and listeners. All preference reads happen here, so the switches show the stored values as
     * of the moment the view is created.
     */
    @Override
    public View createView(Context context) {
        // The back arrow set here is what reaches the click handler below as id -1.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ZapOptions", R.string.ZapOptions));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // No menu items are added to the action bar, so -1 is the only id acted on; any
                // other id is ignored.
                if (id == -1) {
                    if (reloadTela) {
                        // Terminates the whole process, not just this screen. It is reached
                        // whenever a reload-flagged switch was flipped during this visit, even if
                        // it was flipped back to its first state.
                        System.exit(0);
                    } else {
                        finishFragment();
                    }
                }
            }
        });

        actionBar.createMenu();

        // Inflated with a null root and attachToRoot false, so the XML root's layout params are
        // not resolved against a parent; the view is returned at the end for BaseFragment to host.
        fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.fragment_zapoptions, null, false);

        down_themes = (Button) fragmentView.findViewById(R.id.down_themes);
        change_themes = (Button) fragmentView.findViewById(R.id.change_themes);

        // The buttons copy the action bar's current background and title colors once. They are not
        // listed in getThemeDescriptions, so a later theme change does not recolor them.
        change_themes.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        change_themes.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));

        down_themes.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        down_themes.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));

        // The casts assume the layout declares these ids as Switch and TextView; an id missing
        // from the layout yields null, and the first call on that view throws.
        opt_abas = (Switch) fragmentView.findViewById(R.id.opt_abas);
        opt_abas_cont = (Switch) fragmentView.findViewById(R.id.opt_abas_cont);
        opt_chat_cont = (Switch) fragmentView.findViewById(R.id.opt_chat_cont);
        opt_menu = (Switch) fragmentView.findViewById(R.id.opt_menu);
        opt_cont_unread = (Switch) fragmentView.findViewById(R.id.opt_cont_unread);
        opt_menusimple = (Switch) fragmentView.findViewById(R.id.opt_menusimple);
        opt_blockpv = (Switch) fragmentView.findViewById(R.id.opt_blockpv);
        opt_nofwd = (Switch) fragmentView.findViewById(R.id.opt_nofwd);
        opt_zapnews = (Switch) fragmentView.findViewById(R.id.opt_zapnews);
        opt_grupos = (Switch) fragmentView.findViewById(R.id.opt_grupos);
        opt_gruposcanais = (Switch) fragmentView.findViewById(R.id.opt_gruposcanais);
        opt_shake = (Switch) fragmentView.findViewById(R.id.opt_shake);

        txt_abas = (TextView) fragmentView.findViewById(R.id.txt_abas);
        txt_abas_cont = (TextView) fragmentView.findViewById(R.id.txt_abas_cont);
        txt_chat_cont = (TextView) fragmentView.findViewById(R.id.txt_chat_cont);
        text_menu = (TextView) fragmentView.findViewById(R.id.text_menu);
        txt_cont_unread = (TextView) fragmentView.findViewById(R.id.txt_cont_unread);
        text_menusimple = (TextView) fragmentView.findViewById(R.id.text_menusimple);
        txt_blockpv = (TextView) fragmentView.findViewById(R.id.txt_blockpv);
        txt_nofwd = (TextView) fragmentView.findViewById(R.id.txt_nofwd);
        txt_zapnews = (TextView) fragmentView.findViewById(R.id.txt_zapnews);
        txt_grupos = (TextView) fragmentView.findViewById(R.id.txt_grupos);
        txt_GruposCanais = (TextView) fragmentView.findViewById(R.id.txt_GruposCanais);
        txt_optShake = (TextView) fragmentView.findViewById(R.id.txt_optShake);

        // Every label gets the theme's primary text color here; only some of them are re-applied
        // later through getThemeDescriptions.
        txt_abas.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_abas_cont.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_chat_cont.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        text_menu.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_cont_unread.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        text_menusimple.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_blockpv.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_nofwd.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_zapnews.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_grupos.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_GruposCanais.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        txt_optShake.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));

        //Switch Abas Originais.
        optAbas = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optAbas", true);

        // setChecked runs before the listener is attached, so showing the stored value does not
        // fire onCheckedChanged, rewrite the key or set reloadTela.
        opt_abas.setChecked(optAbas);
        opt_abas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the new value is readable right away without blocking the UI
                // thread; a failed disk write is not reported back.
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optAbas", isChecked).apply();
            }
        });

        //Switch Abas de Contatos Originais.
        optAbasCont = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optAbasCont", true);

        opt_abas_cont.setChecked(optAbasCont);
        opt_abas_cont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optAbasCont", isChecked).apply();
            }
        });

        //Switch Chat de Contatos.
        optChatCont = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optChatCont", false);

        opt_chat_cont.setChecked(optChatCont);
        opt_chat_cont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optChatCont", isChecked).apply();
                // Unlike optAbas and optAbasCont, this option sets the reload flag, so flipping it
                // changes what the back button does.
                reloadTela = true;
            }
        });

        //Switch Menu Original.
        optMenu = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optMenu", false);

        opt_menu.setChecked(optMenu);
        opt_menu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optMenu", isChecked).apply();
                reloadTela = true;
            }
        });

        //Switch Count UnRead Original.
        optCountUnread = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optCountUnread", true);

        opt_cont_unread.setChecked(optCountUnread);
        opt_cont_unread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optCountUnread", isChecked).apply();
                reloadTela = true;
            }
        });

        //Switch Menu Simple.
        if (Build.VERSION.SDK_INT >= 21) {
            // The default depends on platform level: on SDK 21 and above an absent key reads as
            // false, below 21 as true. A stored value always wins over either default.
            optMenuSimple = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optMenuSimple", false);
        } else {
            optMenuSimple = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optMenuSimple", true);
        }

        opt_menusimple.setChecked(optMenuSimple);
        opt_menusimple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optMenuSimple", isChecked).apply();
                reloadTela = true;
            }
        });

        //Switch Count UnRead Original.
        optCountUnread = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optCountUnread", true);

        // setOnCheckedChangeListener keeps a single listener, so this call replaces the one
        // attached for this switch earlier; both write optCountUnread and set reloadTela, so the
        // behavior stays the same.
        opt_cont_unread.setChecked(optCountUnread);
        opt_cont_unread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optCountUnread", isChecked).apply();
                reloadTela = true;
            }
        });

        //Switch Block PV.
        optBlockcPv = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optBlockcPv", false);

        // From here on, listeners only store their key and leave reloadTela alone, so these
        // options never lead to the process exit on back.
        opt_blockpv.setChecked(optBlockcPv);
        opt_blockpv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optBlockcPv", isChecked).apply();
            }
        });

        //Switch No Forward.
        optNoFWD = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optNoFWD", false);

        opt_nofwd.setChecked(optNoFWD);
        opt_nofwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optNoFWD", isChecked).apply();
            }
        });

        //Switch ZapNews Feature.
        optZN = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optZN", true);

        // optZN, optZG and optGruposCanais read as on when their key is absent, while optBlockcPv,
        // optNoFWD and optShake read as off.
        opt_zapnews.setChecked(optZN);
        opt_zapnews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optZN", isChecked).apply();
            }
        });

        //Switch ZapGrupos Feature.
        optZG = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optZG", true);

        opt_grupos.setChecked(optZG);
        opt_grupos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optZG", isChecked).apply();
            }
        });

        //Switch Grupos e Canais Feature.
        optGruposCanais = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optGruposCanais", true);

        opt_gruposcanais.setChecked(optGruposCanais);
        opt_gruposcanais.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optGruposCanais", isChecked).apply();
            }
        });

        //Switch Shake Feature.
        optShake = PreferenceManager.getDefaultSharedPreferences(getParentActivity()).getBoolean("optShake", false);

        opt_shake.setChecked(optShake);
        opt_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getParentActivity()).edit().putBoolean("optShake", isChecked).apply();
            }
        });

        //Mudar Cores Temas Switches
        int[][] status = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        // ColorStateList takes the first state set that matches, in array order. Example: a
        // checked switch fails {-state_checked}, which needs the state absent, then matches
        // {state_checked} and gets index 1, the action bar color; an unchecked switch matches
        // index 0 and gets the fixed literal color.
        int[] thumbColors = new int[]{
            Color.parseColor("#E9E9E9"),
            Theme.getColor(Theme.key_actionBarDefault)
        };

        // Uses the same two colors as the thumb, in the same unchecked-then-checked order, so it
        // must stay the same length as status.
        int[] trackColors = new int[]{
            Color.parseColor("#E9E9E9"),
            Theme.getColor(Theme.key_actionBarDefault)
        };

        // Switch gained getThumbDrawable and getTrackDrawable at API 16, hence the guard; below it
        // every switch keeps its default look. Ten switches are tinted here, and opt_gruposcanais
        // and opt_shake are not in this list.
        if (Build.VERSION.SDK_INT >= 16) {
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_abas.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_abas.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_abas_cont.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_abas_cont.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_chat_cont.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_chat_cont.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_menu.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_menu.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_cont_unread.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_cont_unread.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_menusimple.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_menusimple.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_blockpv.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_blockpv.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_nofwd.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_nofwd.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_zapnews.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_zapnews.getTrackDrawable()), new ColorStateList(status, trackColors));

            DrawableCompat.setTintList(DrawableCompat.wrap(opt_grupos.getThumbDrawable()), new ColorStateList(status, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(opt_grupos.getTrackDrawable()), new ColorStateList(status, trackColors));
        }

        down_themes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Passes the fixed string as the second argument to LaunchActivity's link
                    // handling, with every other argument null, false or zero.
                    // LaunchActivity.getInstance() must return a live instance when the button is
                    // tapped, or the call throws.
                    LaunchActivity.getInstance().runLinkRequest(null, "AAAAAEHUSX7K5nfZkuvrOQ", null, null, null, null, false, 0, null, null, 0);
                }
            });

        change_themes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens ThemeActivity on top of this fragment through BaseFragment; this screen
                // stays underneath and is not finished.
                presentFragment(new ThemeActivity());
            }
        });

        return fragmentView;
    }

    /**
     * Left empty, so any result delivered to this fragment is ignored.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Each entry binds a view and a flag to a Theme key: the root background, four action bar
     * parts and eight labels. txt_blockpv, txt_nofwd, txt_GruposCanais, txt_optShake and both
     * buttons are absent and keep the colors createView gave them. The fields are only set once
     * createView has run, so before that they are null here.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector),

                new ThemeDescription(txt_abas, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(txt_abas_cont, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(txt_chat_cont, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(text_menu, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(text_menusimple, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(txt_cont_unread, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(txt_zapnews, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(txt_grupos, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText)
        };
    }
}
