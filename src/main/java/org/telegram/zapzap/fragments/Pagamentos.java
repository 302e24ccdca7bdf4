/*
 * Shows a screen where the user picks an amount from a four-entry spinner and taps a button that
 * opens a payment web page in the browser. createView inflates the layout and wires the back item
 * to close the fragment. It keeps the chosen amount in valor, and the click handler builds the URL
 * from the current user's id and that amount. getThemeDescriptions supplies colour keys for the
 * root view and the action bar only.
 */
package org.telegram.zapzap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.pelbenix.zapzap.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.ThemeDescription;

public class Pagamentos extends BaseFragment {

    Button btn_pagseguro;
    /**
     * Current user, read once in createView; its id goes into the payment URL on every click.
     */
    TLRPC.User eu;
    Spinner dropdown;
    /**
     * Amount as a decimal string with no currency prefix, rewritten whenever the spinner selection
     * changes.
     */
    String valor;

    private static final String PAG_SEGURO_CLASS_NAME = "br.com.uol.ps.app.MainActivity";
    private static final String PAG_SEGURO_PACKAGE_NAME = "br.com.uol.ps";
    private static final String FLAG_APP_PAYMENT_VALUE = "FLAG_APP_PAYMENT_VALUE";
    private static final int REQUEST_CODE =  123;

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

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ZapOptions", R.string.ZapOptions));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 closes the fragment; the shown code adds no other menu items.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Inflated with a null parent, so it is not attached to any container here and is returned
        // as the fragment's view.
        fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.fragment_pagamentos, null, false);

        eu = UserConfig.getCurrentUser();
        // Matches items[0], so a tap before the listener ever fires still sends the amount the
        // spinner shows first.
        valor = "10.00";
        dropdown = (Spinner) fragmentView.findViewById(R.id.spinner1);
        // Label order must match the switch below, which maps positions 0 to 3 onto the same
        // amounts without the R$ prefix.
        String[] items = new String[]{"R$ 10.00", "R$ 50.00", "R$ 100.00", "R$ 500.00"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParentActivity(), android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Example: selecting position 2, "R$ 100.00", sets valor to "100.00"; any position
                // outside 0 to 3 leaves valor unchanged.
                switch (position) {
                    case 0:
                        valor = "10.00";
                        break;
                    case 1:
                        valor = "50.00";
                        break;
                    case 2:
                        valor = "100.00";
                        break;
                    case 3:
                        valor = "500.00";
                        break;
                }            }

            // Nothing to reset; valor keeps the last chosen amount.
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        btn_pagseguro = (Button) fragmentView.findViewById(R.id.btn_pagseguro);
        btn_pagseguro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // With user id 42 and valor "50.00", the query ends in user_id=42&valor=50.00;
                    // valor only ever holds digits and a dot, so it is appended without encoding.
                    String url = "https://pay.example/mercadobitcoin/pagseguro?user_id=" + eu.id + "&valor=" + valor;
                    Browser.openUrl(getParentActivity(),url);
            }
        });

        return fragmentView;
    }

    /**
     * Returns true when the package manager can look up the package, requesting its activities,
     * and treats NameNotFoundException as not installed.
     */
    private boolean checkIfAppIsInstalled() {
        PackageManager pm = getParentActivity().getPackageManager();
        try {
            pm.getPackageInfo("br.com.uol.ps", PackageManager.GET_ACTIVITIES );
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Every request code and result is ignored here.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {

        // The size must equal the five slots filled below; an extra slot would be left null.
        ThemeDescription[] themeDescriptions = new ThemeDescription[5];

        // The spinner and the button get no entries, so only the root background and the action
        // bar colours follow the theme.
        themeDescriptions[0] = new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite");

        themeDescriptions[1] = new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault");
        themeDescriptions[2] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon");
        themeDescriptions[3] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle");
        themeDescriptions[4] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector");

        return themeDescriptions;
    }
}
