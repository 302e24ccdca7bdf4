/*
 * Shows a fixed list of public group categories plus a country chooser, and opens a
 * GruposPublicos4 screen for the picked category or for typed search text. createView builds the
 * action bar. It adds a search item, and a flag item when a stored country code can be read, and
 * each item opens a dialog. A category tap passes its row position in a Bundle, while a search
 * passes the fixed id 99 with the text under "busca". The country code is shared through the field
 * bandeira and saved through EuOperations. PriorityDlg fills the shared strings list that its own
 * click handler indexes by row.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class GruposPublicosMenu extends BaseFragment {

    /**
     * Action bar item ids that the menu click handler compares against; the back arrow arrives as
     * -1 instead.
     */
    private final static int busca = 3;
    private final static int pais = 4;
    private static final String TAG_USER = "user";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_NAME = "name";
    private static final String TAG_ID = "id";
    ListView listaGrupos33;
    private TLRPC.ChatParticipants info;
    private TLRPC.Chat currentChat;
    private TLRPC.User currentUser;
    private AlertDialog alerta;
    private EuOperations euOperations;
    /**
     * Country codes shown by PriorityDlg, sorted, rebuilt by getPriorityList and indexed by the
     * dialog's click position, so list order and row order must stay aligned.
     */
    final List<String> strings = new ArrayList<String>();
    /**
     * Current country code, read from storage in createView or set in lower case by PriorityDlg;
     * null until one of those succeeds.
     */
    String bandeira;
    ListView listView2;

    JSONArray user = null;
    JSONArray jsonarray = null;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {

        // The views are built only once; later calls return the existing view, but the country
        // check after this block still runs every time.
        if (fragmentView == null) {

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle(LocaleController.getString("ZapGrupos", R.string.ZapGrupos));
            actionBar.setAllowOverlayTitle(true);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    FileLog.e("CLICOU?", String.valueOf(id));
                    if (id == -1) {
                        finishFragment();
                    } else if (id == pais) {
                        // The flag item reopens the country chooser so a code already chosen can
                        // be changed.
                        PriorityDlg dlg = new PriorityDlg(getParentActivity(), R.style.dlg_priority);
                        dlg.show();
                    } else if (id == busca) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getParentActivity(), R.style.popup_theme));

                        alert.setTitle(LocaleController.getString("Z_ProcurarGrupo", R.string.Z_ProcurarGrupo));
                        alert.setMessage(LocaleController.getString("Z_BuscadeGrupos", R.string.Z_BuscadeGrupos));

                        alert.setIcon(R.drawable.ic_launcher);

                        // Set an EditText view to get user input
                        final EditText input = new EditText(getParentActivity());
                        alert.setView(input);

                        alert.setPositiveButton(LocaleController.getString("Z_Procurar", R.string.Z_Procurar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Line breaks are stripped so the search text is a single line; an
                                // empty entry is still sent as an empty string.
                                String inputt = input.getText().toString().replace("\n", "").replace("\r", "");
                                Bundle dados = new Bundle();
                                // A search always uses id 99 under both the string and the int
                                // key, which sets it apart from the category positions 0 to 22.
                                dados.putString("id", "99");
                                dados.putString("busca", inputt);
                                dados.putInt("id_grupo", 99);
                                    presentFragment(new GruposPublicos4(dados));
                            }
                        });


                        alert.setNegativeButton(LocaleController.getString("Z_Cancelar", R.string.Z_Cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        alert.show();


                    }
                }
            });

            ActionBarMenu menu = actionBar.createMenu();

            menu.addItem(busca, R.drawable.ic_ab_search);

            // If reading the stored code fails, no flag item is added and bandeira stays unset;
            // the check at the end of this method then treats it as not chosen.
            try {
                // This local variable shadows the field euOperations, which stays unchanged here;
                // the store is opened, read and closed in that order.
                EuOperations euOperations = new EuOperations(getParentActivity());
                euOperations.open();
                bandeira = euOperations.getAllStudents();
                euOperations.close();
                FileLog.e("BANDEIRA GRUPOS",bandeira);
                // The flag icon is looked up by name, e.g. code "br" gives drawable "flag_br" in
                // the app's package; an unknown code resolves to 0.
                menu.addItem(pais,getParentActivity().getResources().getIdentifier("flag_" + bandeira, "drawable", getParentActivity().getPackageName()));
            }catch (Exception e){
                FileLog.e("BANDEIRA GRUPOS",e.toString());
            }

            // Inflated with no parent, so the layout is attached later by the fragment framework
            // rather than here.
            fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.grupos_publicos, null, false);

            // Row order matters: the click handler passes the position as the category id, and
            // position 18 triggers the adult confirmation.
            Weather[] weather_data = new Weather[]{
                    new Weather(R.drawable.zap_amizades22, LocaleController.getString("Z_Amizades", R.string.Z_Amizades) ,LocaleController.getString("Z_Amizades_Desc", R.string.Z_Amizades_Desc)),
                    new Weather(R.drawable.zap_encontros, LocaleController.getString("Z_Encontros", R.string.Z_Encontros) ,LocaleController.getString("Z_Encontros_Desc", R.string.Z_Encontros_Desc)),
                    new Weather(R.drawable.zap_cidades, LocaleController.getString("Z_Cidades", R.string.Z_Cidades) ,LocaleController.getString("Z_Cidades_Desc", R.string.Z_Cidades_Desc)),
                    new Weather(R.drawable.zap_cultura, LocaleController.getString("Z_Cultura", R.string.Z_Cultura) ,LocaleController.getString("Z_Cultura_Desc", R.string.Z_Cultura_Desc)),
                    new Weather(R.drawable.zap_filmes, LocaleController.getString("Z_Filmes", R.string.Z_Filmes) ,LocaleController.getString("Z_Filmes_Desc", R.string.Z_Filmes_Desc)),
                    new Weather(R.drawable.zap_diversao, LocaleController.getString("Z_Diversao", R.string.Z_Diversao) ,LocaleController.getString("Z_Diversao_Desc", R.string.Z_Diversao_Desc)),
                    new Weather(R.drawable.zap_educacao, LocaleController.getString("Z_Educação", R.string.Z_Educação) ,LocaleController.getString("Z_Educação_Desc", R.string.Z_Educação_Desc)),
                    new Weather(R.drawable.zap_sports, LocaleController.getString("Z_Esportes", R.string.Z_Esportes) ,LocaleController.getString("Z_Esportes_Desc", R.string.Z_Esportes_Desc)),
                    new Weather(R.drawable.zap_classificados, LocaleController.getString("Z_GLS", R.string.Z_GLS) ,LocaleController.getString("Z_GLS_Desc", R.string.Z_GLS_Desc)),
                    new Weather(R.drawable.zapzap_games, LocaleController.getString("Z_Games", R.string.Z_Games) ,LocaleController.getString("Z_Games_Desc", R.string.Z_Games_Desc)),
                    new Weather(R.drawable.zap_amizades, LocaleController.getString("Z_Geral", R.string.Z_Geral) ,LocaleController.getString("Z_Geral_Desc", R.string.Z_Geral_Desc)),
                    new Weather(R.drawable.zapzap_temaslivrrs, LocaleController.getString("Z_TemasLivres", R.string.Z_TemasLivres) ,LocaleController.getString("Z_TemasLivres_Desc", R.string.Z_TemasLivres_Desc)),
                    new Weather(R.drawable.zapzap_namoro, LocaleController.getString("Z_Namoro", R.string.Z_Namoro) ,LocaleController.getString("Z_Namoro_Desc", R.string.Z_Namoro_Desc)),
                    new Weather(R.drawable.zapzap_noticias, LocaleController.getString("Z_Noticias", R.string.Z_Noticias) ,LocaleController.getString("Z_Noticias_Desc", R.string.Z_Noticias_Desc)),
                    new Weather(R.drawable.zapzap_musica, LocaleController.getString("Z_Musica", R.string.Z_Musica) ,LocaleController.getString("Z_Musica_Desc", R.string.Z_Musica_Desc)),
                    new Weather(R.drawable.zapzap_profissoes, LocaleController.getString("Z_Profissoes", R.string.Z_Profissoes) ,LocaleController.getString("Z_Profissoes_Desc", R.string.Z_Profissoes_Desc)),
                    new Weather(R.drawable.zapzap_religiao, LocaleController.getString("Z_Religioes", R.string.Z_Religioes) ,LocaleController.getString("Z_Religioes_Desc", R.string.Z_Religioes_Desc)),
                    new Weather(R.drawable.zapzap_salausuarios, LocaleController.getString("Z_SaladeUsuarios", R.string.Z_SaladeUsuarios) ,LocaleController.getString("Z_SaladeUsuarios_Desc", R.string.Z_SaladeUsuarios_Desc)),
                    new Weather(R.drawable.zap_pets22, LocaleController.getString("Z_Adulto", R.string.Z_Adulto) ,LocaleController.getString("Z_Adulto_Desc", R.string.Z_Adulto_Desc)),
                    new Weather(R.drawable.zapzap_paquera, LocaleController.getString("Z_SoPaquera", R.string.Z_SoPaquera) ,LocaleController.getString("Z_SoPaquera_Desc", R.string.Z_SoPaquera_Desc)),
                    new Weather(R.drawable.zapzap_tecnologia, LocaleController.getString("Z_Tecnologia", R.string.Z_Tecnologia) ,LocaleController.getString("Z_Tecnologia_Desc", R.string.Z_Tecnologia_Desc)),
                    new Weather(R.drawable.zapzap_televisao, LocaleController.getString("Z_Televisao", R.string.Z_Televisao) ,LocaleController.getString("Z_Televisao_Desc", R.string.Z_Televisao_Desc)),
                    new Weather(R.drawable.zapzap_viagens, LocaleController.getString("Z_Viagens", R.string.Z_Viagens) ,LocaleController.getString("Z_Viagens_Desc", R.string.Z_Viagens_Desc)),

            };


            // The rows are built from weather_data in array order, so a row's position equals its
            // index in that array.
            WeatherAdapter adapter = new WeatherAdapter(getParentActivity().getApplicationContext(), R.layout.zapgrupos_menu, weather_data);

            listView2 = (ListView)fragmentView.findViewById(R.id.listView2);
            listView2.setAdapter(adapter);

            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView < ?>parent, View view,final int position, long id){
                    FileLog.e("CLICOU NA CATEGORIA",String.valueOf(position));
                    // Only row 18 asks for age confirmation before opening; confirming opens the
                    // same screen as any other row.
                    if (String.valueOf(position).equals("18")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                        builder.setMessage(LocaleController.getString("Z_Somente18Conf", R.string.Z_Somente18Conf));
                        builder.setPositiveButton(LocaleController.getString("Z_Somente18Tenho", R.string.Z_Somente18Tenho), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {


                                Bundle dados = new Bundle();
                                // The tapped position is sent both as text and as a number, e.g.
                                // row 18 sends "18" and 18.
                                dados.putString("id", String.valueOf(position));
                                dados.putInt("id_grupo", position);
                                if (Build.VERSION.SDK_INT < 14) {
                                    presentFragment(new GruposPublicos4(dados), false, false);
                                } else {
                                    presentFragment(new GruposPublicos4(dados), false, false);
                                }
                            }
                        });
                        builder.setNegativeButton(LocaleController.getString("Z_Somente18NaoTenho", R.string.Z_Somente18NaoTenho), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });
                        // The dialog is kept in the field alerta as well as shown.
                        alerta = builder.create();
                        alerta.show();

                    }else {


                        // Any other row opens the list at once, e.g. tapping row 3 sends id "3"
                        // and id_grupo 3.
                        Bundle dados = new Bundle();
                        dados.putString("id", String.valueOf(position));
                        dados.putInt("id_grupo", position);
                        if (Build.VERSION.SDK_INT < 14) {
                            presentFragment(new GruposPublicos4(dados), false, false);
                        } else {
                            presentFragment(new GruposPublicos4(dados), false, false);
                        }
                    }

                }
            });


        }
        // No stored two-letter country code yet: ask the user to pick one
        if (bandeira == null || bandeira.length() != 2) {
            // Because this check sits outside the build-once block, the chooser appears on every
            // createView call while no valid code is stored.
            PriorityDlg dlg = new PriorityDlg(getParentActivity(), R.style.dlg_priority);
            dlg.show();
        }
    return fragmentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Tracker t = ApplicationLoader.tracker;
            String screenName = ((Object) this).getClass().getSimpleName();
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            FileLog.e("Erro no tracker", e);
        }
    }

    /**
     * Casts to BitmapDrawable, so any other Drawable type throws ClassCastException. The bitmap is
     * scaled to exactly 120x120 px without filtering and ignores the aspect ratio, e.g. 240x120
     * becomes 120x120.
     */
    private Drawable resize(Drawable image) {
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, 120, 120, false);
        return new BitmapDrawable(getParentActivity().getResources(), bitmapOrig);
    }

    /**
     * Country chooser dialog. Each row pairs a flag image with a code, and a tap stores that code
     * and closes both the dialog and the menu screen.
     */
    public class PriorityDlg extends Dialog {
        private Context context;
        private ListView dlg_priority_lvw = null;

        public PriorityDlg(Context context) {
            super(context);

            this.context = context;
        }

        public PriorityDlg(Context context, int theme) {
            super(context, theme);

            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.pais_dialog);

            dlg_priority_lvw = (ListView) findViewById(R.id.dlg_priority_lvw);

            // SimpleAdapter copies each map's image id and code text into the row views by
            // matching the key array to the view id array in order.
            SimpleAdapter adapter = new SimpleAdapter(
                    context,
                    getPriorityList(),
                    R.layout.pais_lista,
                    new String[]{"list_priority_img", "list_priority_value"},
                    new int[]{R.id.list_priority_img, R.id.list_priority_value});

            dlg_priority_lvw.setAdapter(adapter);

            dlg_priority_lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position indexes strings, which getPriorityList filled in the same sorted
                    // order as the adapter rows, so row i maps to strings.get(i).
                    FileLog.e("ARRAY",strings.get(position));
                    try {
                        // Lower-casing keeps the code in line with the "flag_" drawable names used
                        // both here and in createView.
                        String bandeira = strings.get(position).toLowerCase();
                        FileLog.e("BANDEIRA ESCOLHIDA", bandeira);
                        // The outer field is updated before saving, so it holds the new code even
                        // if the save below throws.
                        GruposPublicosMenu.this.bandeira = bandeira;
                        euOperations = new EuOperations(getParentActivity());
                        euOperations.open();
                        // Deleting everything before adding keeps a single stored code, which
                        // getAllStudents returns on the next createView.
                        euOperations.deleteAllStudent();
                        euOperations.addStudent(bandeira);
                        FileLog.e("BANDEIRA ESCOLHIDA GRAVADO", euOperations.getAllStudents());
                        euOperations.close();
                    } catch (Exception e) {

                    }
                    // Dismissing and then finishing closes the menu screen too; the new code is
                    // read back the next time the menu is built.
                    dismiss();
                    finishFragment();
                }
            });
        }

        private List<HashMap<String, Object>> getPriorityList() {
            List<HashMap<String, Object>> priorityList = new ArrayList<HashMap<String, Object>>();

            // Each CountryCodes entry is split on commas and only its second field is kept, e.g.
            // "a,b,c" gives "b". An entry with no comma throws ArrayIndexOutOfBoundsException.
            String[] mTestArray = getParentActivity().getResources().getStringArray(R.array.CountryCodes);
            int size = mTestArray.length;
            // Cleared first so that building the dialog again does not add the same codes twice.
            strings.clear();
            for (int i = 0; i < size; i++) {
                String[] separated = mTestArray[i].split(",");
                strings.add(separated[1]);
            }
            // Sorted before the rows are built, so each row's map and strings share one order.
            Collections.sort(strings);
            for (int ia = 0; ia < strings.size(); ia++) {
                String bandeira = strings.get(ia).toLowerCase();
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                // The flag resource is found by name as in the menu; a code with no matching
                // drawable gives 0.
                map1.put("list_priority_img", getParentActivity().getResources().getIdentifier("flag_" + bandeira, "drawable", getParentActivity().getPackageName()));
                map1.put("list_priority_value", strings.get(ia));
                priorityList.add(map1);

            }

            return priorityList;
        }
    }
}
