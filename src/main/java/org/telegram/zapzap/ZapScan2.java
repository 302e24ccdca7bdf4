/*
 * Shows a live camera preview in a portrait fragment, decodes each preview frame with the ZBar
 * ImageScanner, and turns a scanned "G,<code>" text into a server lookup that opens a group's
 * detail screen. createView inflates the layout and calls novoScan, which opens the camera and
 * wires previewCb and autoFocusCB into a CameraPreview. previewCb stops the preview on the first
 * hit, and the scan button restarts it. onPause releases the camera, and onResume rebuilds the
 * preview with a fresh one. chamaRobo runs a one-result contacts search for a username and drops
 * stale replies by request counter.
 */
package org.telegram.zapzap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.Header;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;

public class ZapScan2 extends BaseFragment {

    static{
        // Runs once when the class is initialized, before novoScan creates any ImageScanner.
        System.loadLibrary("iconv");
    }

    public TextView titulo,descricao;
    public ImageView imagem,imagem_tuto;
    public Button ok;

    /**
     * Menu ids compared in onItemClick; both branches only write a log line.
     */
    private static final int edit_name = 1;
    private static final int logout = 2;

    /**
     * Cleared, together with lastReqId, when chamaRobo gets a query shorter than five characters.
     */
    protected ArrayList<TLRPC.User> globalSearch = new ArrayList<TLRPC.User>();
    /**
     * Id of the in-flight contacts search, used to cancel it; 0 means none is pending.
     */
    private int reqId = 0;
    private int lastReqId;
    protected String lastFoundUsername = null;


    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        return true;
    }


    /**
     * Shown by leCodigo and dismissed when the response arrives, or here on destroy so it does not
     * outlive the fragment.
     */
    ProgressDialog progressDialoga;
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if(progressDialoga != null){
            progressDialoga.dismiss();
        }
    }

    @Override
    public View createView(Context context) {
        // The view is built once; later calls return the cached fragmentView.
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle(LocaleController.getString("Z_ScanCode", R.string.Z_ScanCode));
            actionBar.setAllowOverlayTitle(true);

            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // -1 is the back button's id.
                    if (id == -1) {
                        finishFragment();
                    } else if(id == edit_name){
                        FileLog.e("Clicou","Editou...");
                    } else if(id == logout){
                        FileLog.e("Clicou","Saiu...");
                    }
                }
            });

            fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zapscan2, null, false);
            getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            novoScan();

        }
        return fragmentView;
    }



    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    TextView scanText;
    Button scanButton;

    ImageScanner scanner;

    private boolean barcodeScanned = false;
    private boolean previewing = true;


    public void novoScan(){

        autoFocusHandler = new Handler();
        // May be null when the camera cannot be opened, and that null is passed straight to
        // CameraPreview.
        mCamera = getCameraInstance();


        /* Instancia do objeto que contem as bibliotecas de leitura do QRCODE... */
        scanner = new ImageScanner();
        // Symbology 0 applies the setting to every symbol type; a density of 3 makes ZBar scan
        // every third pixel line in each direction.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(getParentActivity(), mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout)fragmentView.findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

        scanText = (TextView)fragmentView.findViewById(R.id.scanText);

        imagem = (ImageView)fragmentView.findViewById(R.id.imagemcima);
        imagem.setBackgroundResource(R.color.transparent);

        scanButton = (Button)fragmentView.findViewById(R.id.ScanButton);

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only after a hit. previewCb detached itself and set previewing to false, so
                // the callback is reattached and autofocus restarted, because doAutoFocus stops
                // looping while previewing is false.
                if (barcodeScanned) {
                    barcodeScanned = false;
                    scanText.setText(LocaleController.getString("Z_Escaneando", R.string.Z_Escaneando));
                    mCamera.setPreviewCallback(previewCb);
                    mCamera.startPreview();
                    previewing = true;
                    mCamera.autoFocus(autoFocusCB);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCamera is null after onPause released it, and a non-null mPreview means novoScan
        // already ran. The old preview view is bound to the released camera, so it is swapped for
        // a new one.
        if (mCamera == null && mPreview != null) {
            mCamera = getCameraInstance();
            FrameLayout preview = (FrameLayout)fragmentView.findViewById(R.id.cameraPreview);
            preview.removeView(mPreview);
            mPreview = new CameraPreview(getParentActivity(), mCamera, previewCb, autoFocusCB);
            preview.addView(mPreview);
            barcodeScanned = false;
            previewing = true;
            scanText.setText(LocaleController.getString("Z_Escaneando", R.string.Z_Escaneando));
        }
        // Analytics failures are logged and never stop the resume.
        try {
            Tracker t = ApplicationLoader.tracker;
            t.setScreenName(this.getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            FileLog.e("Erro no tracker",e);
        }
    }


    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {

    }

    public void scanGrupo(){

    }

    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Camera.open picks the first back-facing camera; any failure is swallowed and yields null.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
        }
        return c;
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // With the default NV21 preview format, the first width×height bytes are the luminance
            // plane, which is all a Y800 image reads.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            // scanImage returns the number of symbols found, so 0 means this frame had no code.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Stopping frames first keeps later frames from calling leCodigo again, and
                // clearing previewing ends the autofocus loop.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    FileLog.e("QRCODE",sym.getData() + "");
                    try{
                        // Expects "type,code": "G,abc" gives tipo "G" and zcodigo "abc". Text
                        // without a comma throws on separated[1], and the catch shows the same
                        // toast as a wrong type.
                        String[] separated = sym.getData().split(",");
                        String tipo = separated[0];
                        String zcodigo = separated[1];

                        if(tipo.equals("G")){
                            leCodigo(zcodigo);
                        }else{
                            Toast.makeText(getParentActivity(), LocaleController.getString("Z_NoCodigo", R.string.Z_NoCodigo), Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        Toast.makeText(getParentActivity(), LocaleController.getString("Z_NoCodigo", R.string.Z_NoCodigo), Toast.LENGTH_SHORT).show();
                    }
                    // Set for each symbol, which lets the scan button restart scanning. If a frame
                    // holds several G codes, leCodigo runs once for each of them.
                    barcodeScanned = true;
                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus one second after each one finishes; with doAutoFocus this
            // forms a loop.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };



    /**
     * The callback is cleared before release so no frame is delivered to a released camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }


    public void leCodigo(String codigo){

        progressDialoga = new ProgressDialog(getParentActivity());
        progressDialoga.setMessage(LocaleController.getString("Z_Aguarde", R.string.Z_Aguarde));
        progressDialoga.setIndeterminate(false);
        progressDialoga.setCancelable(true);
        progressDialoga.show();

        // The code is URL-encoded into the id query parameter; the host and credentials come from
        // Variaveis.
        String urlMural = "https://"+ Variaveis.LOAD_BALANCE_ZAPZAP+"/zapgrupos_code.php?id="+Uri.encode(codigo);
        FileLog.e("URL", urlMural);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
        // Timeout in milliseconds: 120000 ms is two minutes.
        client.setTimeout(120000);
        client.get(getParentActivity(), urlMural, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{

                    String texto = new String(responseBody, "UTF-8");

                    FileLog.e("JACKSON QRCODE", texto);

                    progressDialoga.dismiss();

                    // Needs at least six "###" fields, or an index exception leads to the catch,
                    // which shows Z_NoCodigo and closes. For "a###b###c###5###d###42", prata_id is
                    // "5" and id_app is "42", which opens DescZapGrupos with chat_id 42.
                    String[] separated = texto.split("###");
                    String prata_id = separated[3];
                    String s = separated[2];
                    String s1 = separated[1];
                    String s2 = separated[0];
                    String s3 = separated[4];
                    String id_app = separated[5];


                    // "0" means no group; the fragment stays open with the preview stopped until
                    // the scan button is pressed.
                    if(prata_id.equals("0")){
                        Toast.makeText(getParentActivity(), LocaleController.getString("Z_NoGrupo", R.string.Z_NoGrupo), Toast.LENGTH_SHORT).show();
                    }else{

                        // A non-numeric id_app makes parseInt throw, and the catch handles it the
                        // same way as a malformed response.
                        getParentActivity().startActivity(new Intent(getParentActivity(), DescZapGrupos.class)
                                .putExtra("chat_id", Integer.parseInt(id_app)));
                        finishFragment();

                    }

                }catch (Exception e){
                    e.printStackTrace();
                    progressDialoga.dismiss();
                    Toast.makeText(getParentActivity(), LocaleController.getString("Z_NoCodigo", R.string.Z_NoCodigo), Toast.LENGTH_SHORT).show();
                    finishFragment();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e("JACKSON QRCODE ERRO", error.toString());
                progressDialoga.dismiss();
                Toast.makeText(getParentActivity(), LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro), Toast.LENGTH_SHORT).show();
                finishFragment();
            }
        });

    }

    public void chamaRobo(String username_robo,String grupo, String id_usuario){

        String username = username_robo;
        username_robo = "@"+username_robo;

        FileLog.e("ROBOZAPZAP",grupo);
        FileLog.e("ROBOZAPZAP",username_robo);
        try{
            Bundle args = new Bundle();
            args.putInt("user_id", Integer.parseInt(id_usuario));
        }catch (Exception e){

        }

        try{

            FileLog.e("CONTATO", "Busca : " + username_robo);
            if (username_robo != null && username_robo.length() >= 5) {
                TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
                req.q = username_robo;
                req.limit = 1;
                // Each search bumps lastReqId; a reply is used only if no newer search has started
                // since.
                final int currentReqId = ++lastReqId;
                reqId = ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread. The first returned user is accepted only
                                // if its username equals the requested one, ignoring case; it is
                                // then cached in MessagesController and MessagesStorage.
                                if (currentReqId == lastReqId && error == null) {
                                    try{
                                        TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found)response;
                                        FileLog.e("CONTATO", res.users.get(0).username + "");
                                        FileLog.e("CONTATO", String.valueOf(res.users.get(0).first_name));
                                        FileLog.e("CONTATO", String.valueOf(res.users.get(0).last_name));

                                        if(username.toLowerCase().equals(res.users.get(0).username.toLowerCase())){
                                            MessagesController.getInstance().putUsers(res.users, false);
                                            MessagesStorage.getInstance().putUsersAndChats(res.users, null, false, true);
                                            Bundle args = new Bundle();
                                            args.putInt("user_id", res.users.get(0).id);
                                        }


                                    }catch (Exception e){
                                    }

                                }
                                // Cleared whatever the outcome, so a later short query finds
                                // nothing to cancel.
                                reqId = 0;
                            }
                        });
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);

                try{
                    // Shown and the fragment closed right after sending, without waiting for the
                    // search reply.
                    Toast.makeText(getParentActivity(), "Você entrou em um grupo oficial do ZapZap, visualise as regras no seu privado.", Toast.LENGTH_LONG).show();
                    finishFragment();
                }catch (Exception e){

                }
            } else {
                // A query that is too short cancels any pending search and resets the counter.
                if (reqId != 0) {
                    ConnectionsManager.getInstance().cancelRequest(reqId, true);
                    reqId = 0;
                }
                globalSearch.clear();
                lastReqId = 0;
            }

        }catch (Exception e){
            Toast.makeText(getParentActivity(), "Ocorreu um erro...", Toast.LENGTH_SHORT).show();
        }


    }


    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Checked on each tick, so the loop ends once the preview stops or the camera is
            // released.
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

}
