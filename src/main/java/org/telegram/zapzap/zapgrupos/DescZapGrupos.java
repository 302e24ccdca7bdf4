/*
 * Shows details of one group or channel whose numeric chat_id arrives in the launching intent's
 * extras. onCreate binds the views and sets up the toolbar and collapsing header. It then starts
 * two independent asynchronous HTTP requests: one fills the comment count, the other fills the
 * description, images and member count. Only the second one wires the join, report and comment
 * buttons, so this code gives those buttons no listeners until that response arrives. Reporting
 * posts the chat id with the current user's id and shows a progress dialog, held in novoDialog,
 * which the response callbacks hide.
 */
package org.telegram.zapzap.zapgrupos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.zapzap.TimelineDotCard;
import org.telegram.zapzap.Variaveis;

public class DescZapGrupos extends AppCompatActivity   {
    TextView web, descricao_g, num_comentarios, num_membros;
    CircularImageView administracao;
    ImageView capa;

    Button comentar,denunciar,entrar;
    /**
     * Read from the extras in onCreate and 0 when none were passed. It is used in both request
     * URLs, the report request and the comment screen intent.
     */
    int chat_id;
    /**
     * Set from the isChannel field of the group data response: "grupo" when it is "0", otherwise
     * "canal". It stays null until that response is handled.
     */
    String tipo_chat;
    /**
     * The dialog most recently created by showZapDialog; hideZapDialog dismisses only this stored
     * one.
     */
    SpotsDialog novoDialog;

    private TLRPC.Chat currentChat;
    private BackupImageView avatarImage;
    private Bitmap bitmapLocal;
    private AvatarDrawable avatarDrawable;
    String TAG = "ZAPTOP";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_polygon);

        Bundle extras = getIntent().getExtras();
        // finish() only schedules closing, so the rest of onCreate still runs and the requests
        // below go out with chat_id 0.
        if (extras == null) {
            chat_id = 0;
            finish();
        } else {
            // getInt returns 0 when the key is absent, so a missing chat_id behaves like the
            // no-extras case, except that the activity stays open.
            chat_id = extras.getInt("chat_id");
        }

        web = (TextView) findViewById(R.id.web);
        descricao_g = (TextView) findViewById(R.id.descricao_g);

        administracao = (CircularImageView) findViewById(R.id.administracao);
        capa = (ImageView) findViewById(R.id.capa);
        denunciar = (Button) findViewById(R.id.denunciar);
        entrar = (Button) findViewById(R.id.entrar);
        comentar = (Button) findViewById(R.id.comentar);

        num_comentarios = (TextView) findViewById(R.id.num_comentarios);
        num_membros = (TextView) findViewById(R.id.num_membros);

        initToolbar();
        initComponent();

        // The two requests run in parallel and may complete in either order; each writes only its
        // own views.
        getComentarios();
        getData();
    }
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Enables the up button, whose android.R.id.home item finishes the activity in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back);
    }
    private void initComponent() {
        final CircularImageView image = (CircularImageView) findViewById(R.id.administracao);
        final CollapsingToolbarLayout collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.app_bar_layout);

        // slide anim
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Twice the collapsing toolbar's minimum height is used as the scroll range over
                // which the avatar shrinks.
                int maxScroll = ViewCompat.getMinimumHeight(collapsing_toolbar) * 2;
                // Example: with a minimum height of 56 the range is 112. An offset of 0 gives 1.0
                // (full size), -56 gives 0.5, and -112 or beyond gives 0 or less.
                float percentage = (float) (maxScroll + verticalOffset) / maxScroll;

                // Negative fractions are clamped to 0, so the avatar is never given a negative
                // (mirrored) scale once the header collapses past the range.
                image.setScaleX(percentage >= 0 ? percentage : 0);
                image.setScaleY(percentage >= 0 ? percentage : 0);
            }
        });
    }

    public void getData() {
        FileLog.e(TAG, "CHAMOU..");
        UserConfig.getCurrentUser();
        // The id is appended to the query string without encoding; being an int, it needs no
        // escaping.
        String url = "http://"+Variaveis.LOAD_BALANCE_ZAPZAP+"/getZapGrupoData.php?id="+chat_id;
        AsyncHttpClient clientMod = new AsyncHttpClient();
        FileLog.e(TAG, url);
        // AsyncHttpResponseHandler delivers callbacks on the looper of the thread that created it,
        // here the main thread, so the handlers below can update views directly.
        clientMod.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, str);

                    // The body must be a JSON array. Each element overwrites the same views and
                    // listeners, so with several elements the last one wins.
                    JSONArray ja = new JSONArray(str);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        web.setText(obj.getString("web"));
                        descricao_g.setText(obj.getString("descricao_g"));
                        // The admin avatar is fetched from an image endpoint on the second server,
                        // passed a profile address built from the group's username.
                        Picasso.with(DescZapGrupos.this).load("http://"+Variaveis.NEW_LOAD_BALANCE_ZAPZAP+"/image.php?u=https://t.me/"+obj.getString("username")).into(administracao);


                        // The cover loads only when the value contains "http", so an empty or
                        // relative value leaves capa unchanged.
                        if(obj.getString("capa").contains("http")) {
                            Picasso.with(DescZapGrupos.this).load(obj.getString("capa")).into(capa);
                        }

                        // qtd is shown exactly as received as the member count.
                        num_membros.setText(obj.getString("qtd"));

                        // Copied into a final local so the click listener below can still read it
                        // after this loop iteration.
                        final String username = obj.getString("username");
                        FileLog.e(TAG,username);

                        entrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // finish() comes before startActivity; the intent still launches
                                // because finish only schedules closing.
                                finish();

                                // A URI in the zap scheme carrying the username as its domain
                                // parameter, handled by whichever activity registers that scheme.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain="+username));
                                startActivity(browserIntent);


                            }
                        });

                        // The group's web field also serves as the title passed to the comment
                        // screen.
                        final String nome = obj.getString("web");

                        // Any isChannel value other than "0", including an unexpected string,
                        // counts as a channel.
                        if (obj.getString("isChannel").equals("0")) {
                            tipo_chat = "grupo";
                        } else {
                            tipo_chat = "canal";
                        }

                        denunciar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reports this screen's chat id, converted to text for the request
                                // parameters.
                                denunciar(String.valueOf(chat_id));
                            }
                        });

                        comentar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The comment thread id is the chat id plus a "-GRUPO" suffix; for
                                // example, 123 gives "123-GRUPO".
                                String IDMensagem = chat_id+"-GRUPO";
                                Intent intent = new Intent(DescZapGrupos.this, TimelineDotCard.class);
                                intent.putExtra("msgID", IDMensagem );
                                intent.putExtra("msg", "");
                                intent.putExtra("title", nome);
                                // tipo_chat is read at click time, so it holds the value from the
                                // latest response handled.
                                intent.putExtra("tipo", tipo_chat);
                                intent.putExtra("chat_id", chat_id);
                                startActivity(intent);



                            }
                        });

                    }

                } catch (Exception e) {
                    // A malformed body or missing field stops processing at that point. Views
                    // already set keep their new values and the remaining ones stay as they were.
                    e.printStackTrace();
                    FileLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and HTTP errors are only logged; the views keep whatever they already
                // showed.
                error.printStackTrace();
                FileLog.e(TAG, error.toString());
            }
        });

    }

    public void getComentarios() {
        FileLog.e(TAG, "CHAMOU..");
        UserConfig.getCurrentUser();
        // Same server as getData, but a count endpoint keyed by chat_id.
        String url = "http://"+Variaveis.LOAD_BALANCE_ZAPZAP+"/getComentariosQtdGrupoGeral.php?chat_id="+chat_id;
        AsyncHttpClient clientMod = new AsyncHttpClient();
        FileLog.e(TAG, url);
        clientMod.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, str);

                    // The raw response text, untrimmed, is shown as the comment count.
                    num_comentarios.setText(str);

                } catch (Exception e) {
                    e.printStackTrace();
                    FileLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                FileLog.e(TAG, error.toString());
            }
        });
    }

    public void denunciar(String chat_id) {
        // The dialog is shown before the request and hidden in both the success and failure
        // callbacks.
        showZapDialog();

        // Precondition: a user must be logged in, since eu.id is read with no null check.
        final TLRPC.User eu = UserConfig.getCurrentUser();
        FileLog.e(TAG, "CHAMOU..");
        RequestParams params = new RequestParams();
        params.put("id", chat_id);
        params.put("user_id", eu.id);
        String url = "http://"+Variaveis.LOAD_BALANCE_ZAPZAP+"/reportZapGrupo.php";
        AsyncHttpClient clientMod = new AsyncHttpClient();
        FileLog.e(TAG, url);
        clientMod.post(this, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden first, so the dialog closes even if decoding the body throws.
                hideZapDialog();

                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, str);
                    // onSuccess runs for any 2xx status, so the confirmation toast appears
                    // whatever the body says.
                    Toast.makeText(DescZapGrupos.this, LocaleController.getString("Z_DenunciaAnalisada", R.string.Z_DenunciaAnalisada), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                FileLog.e(TAG, error.toString());
                hideZapDialog();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no items of its own to the
        // options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow closes the screen; any other item just shows its title in a toast.
        if(id == android.R.id.home)
        {
            finish();

        }

       else { Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show(); }

        return super.onOptionsItemSelected(item);
    }
    public void showZapDialog()
    {
        // Any exception from creating or showing the dialog is swallowed, so the report request
        // still proceeds without a dialog.
        try
        {
            // Below API 15 no dialog is created and novoDialog keeps its previous value.
            if(Build.VERSION.SDK_INT>=15)
            {
                // Each call creates a new dialog and overwrites the stored reference.
                novoDialog = new SpotsDialog(this, R.style.CustomZapDialog);
                novoDialog.show();
            }
        }
        catch(Exception e){}
    }
    public void hideZapDialog()
    {
        try
        {
            if(Build.VERSION.SDK_INT>=15)
            {
                // Null when showZapDialog never ran, or failed before assigning the dialog.
                if(novoDialog!=null)
                    novoDialog.dismiss();
            }

        }
        catch(Exception e){}
    }

}
