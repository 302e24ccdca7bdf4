/*
 * Shows an introductory screen for code scanning, with a title, a tutorial image and a button that
 * opens ZapScan2. The view is inflated once and cached in fragmentView. The button's click is the
 * only path forward, and the back arrow closes the fragment. Each resume reports a screen view to
 * the analytics tracker, and any failure there is caught and logged.
 */
package org.telegram.zapzap;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class ZapScan extends BaseFragment {
    public TextView titulo;
    public TextView descricao;
    public ImageView imagem;
    public ImageView imagem_tuto;
    public Button ok;
    private final static int edit_name = 1;
    private final static int logout = 2;
    /**
     * Dismissed in onFragmentDestroy when present, so an open dialog does not outlive the
     * fragment.
     */
    ProgressDialog progressDialoga;
    protected ArrayList<TLRPC.User> globalSearch = new ArrayList<>();
    private long reqId = 0;
    private int lastReqId;
    protected String lastFoundUsername = null;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (progressDialoga != null) {
            progressDialoga.dismiss();
        }
    }

    @Override
    public View createView(Context context) {
        // Built only once; later calls return the cached view unchanged.
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle(LocaleController.getString("Z_ScanCode", R.string.Z_ScanCode));
            actionBar.setAllowOverlayTitle(true);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    } else if (id == edit_name) {
                        FileLog.e("Clicou", "Editou...");
                    } else if (id == logout) {
                        FileLog.e("Clicou", "Saiu...");
                    }
                }
            });

            fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zapscan, null, false);
            titulo = (TextView) fragmentView.findViewById(R.id.titulo_zqr);
            // descricao and imagem are looked up but not changed here, so they show whatever the
            // layout defines.
            descricao = (TextView) fragmentView.findViewById(R.id.desc_zqr);
            imagem = (ImageView) fragmentView.findViewById(R.id.image_zqr);
            ok = (Button) fragmentView.findViewById(R.id.ok_zqr);
            imagem_tuto = (ImageView) fragmentView.findViewById(R.id.image_tuto_zpr);
            imagem_tuto.setImageResource(R.drawable.qr_tuto);
            titulo.setVisibility(View.VISIBLE);
            titulo.setText(LocaleController.getString("Z_ScanTexto", R.string.Z_ScanTexto));
            // The size is in scaled pixels, so it follows the user's font-size setting.
            titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // The button reuses the action bar title string.
            ok.setText(LocaleController.getString("Z_ScanCode", R.string.Z_ScanCode));
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new ZapScan2(), false, true);
                }
            });


        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume runs first and outside the try, so only tracker errors are caught.
        try {
            Tracker t = ApplicationLoader.tracker;
            t.setScreenName(getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            FileLog.e("Erro no tracker", e);
        }
    }


}
