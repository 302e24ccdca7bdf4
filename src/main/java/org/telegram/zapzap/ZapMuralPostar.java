/*
 * Lets the user compose a text post for the mural, optionally with one image, and sends it to a
 * remote server. The gallery and camera icons go through ImageChooserManager, whose result comes
 * back via onActivityResultFragment and onImageChosen; these put the image path into the static
 * caminhoImagem view and a preview into showImg. When the send button is pressed, PostaAsyncTask
 * either posts the form at once or first saves the preview bitmap under novoArquivo and uploads it
 * on a worker thread. Only after that upload does it run the stored envioPostagem runnable, which
 * posts the form with the file name. A shared ProgressDialog stays up until the form request
 * succeeds or fails. Gallery and capture results handled directly are scaled to at most 640 pixels
 * and rotated by their EXIF orientation before preview.
 */
package org.telegram.zapzap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class ZapMuralPostar extends BaseFragment implements ImageChooserListener{

    /**
     * Request code matched in onActivityResultFragment for a direct camera capture; the result is
     * resolved through convertImageUriToFile and LoadImagesFromSDCard.
     */
    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    private static final int edit_name = 1;
    private static final int logout = 2;
    /**
     * Request code matched in onActivityResultFragment for a direct gallery pick, whose file path
     * is read from MediaStore.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private int user_id;
    /**
     * Static so the static helper convertImageUriToFile can write to it; every instance shares it,
     * so the most recent createView call decides which view it points to.
     */
    static TextView imageDetails = null;
    /**
     * Holds the selected image path as text; PostaAsyncTask reads it back, and the text "0" makes
     * it skip the image upload.
     */
    static TextView caminhoImagem = null;
    /**
     * Preview of the chosen image; the upload thread encodes whatever bitmap this view is showing,
     * so the uploaded image is the preview, not the original file.
     */
    public static ImageView showImg = null;
    String str = null;
    MeuPais meuspais = new MeuPais(getParentActivity());
    EditText postagem;
    EmojiconEditText postagem2;
    EditText url;
    RadioButton receber;
    Button b;
    /**
     * Progress dialog shown while posting; the form and upload callbacks dismiss it, and
     * onFragmentDestroy dismisses it if it is still set.
     */
    ProgressDialog dialog = null;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;
    /**
     * Label of the checked radio button, mapped to the numeric "tt" form field in PostaAsyncTask.
     */
    String tipo;
    /**
     * Value loaded from EuOperations in createView and sent unchanged as the "pais" form field.
     */
    String bandeira;
    StringBuffer buffer;

    /**
     * Created anew by each chooseImage or takePicture call; if it is null when a result arrives,
     * reinitializeImageChooser rebuilds it from chooserType and filePath.
     */
    private ImageChooserManager imageChooserManager;

    /**
     * Last chooser mode requested, kept so a rebuilt manager is given the same mode.
     */
    private int chooserType;
    private ImageView imageViewThumbnail;
    private ImageView imageViewThumbSmall;
    private TextView textViewFile;
    /**
     * Value returned by imageChooserManager.choose(), passed to reinitialize() when the manager
     * must be rebuilt.
     */
    private String filePath;

    private long dialog_id;
    /**
     * Rules dialog created in createView; it is kept only so a reference to it exists.
     */
    private AlertDialog alerta;
    /**
     * Form submission built by PostaAsyncTask; it runs directly when there is no image, otherwise
     * from the upload thread's UI callback once the image upload finishes.
     */
    private Runnable envioPostagem;
    /**
     * Public no-argument constructor; all setup happens in createView.
     */
    public ZapMuralPostar() {

    }
    /**
     * Does nothing beyond the base class and returns true so the fragment is allowed to open.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        return true;
    }
    /**
     * Dismisses a progress dialog still showing so it does not stay on screen after the fragment
     * is gone.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        // Null until the first send, because PostaAsyncTask is what creates the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    BaseFragment CameraActivity= null;
    /**
     * Public field for a fragment reference; no method in this class reads it.
     */
    public BaseFragment parentFragment = null;
    Uri imageUri = null;
    @Override
    public View createView(Context context) {

        // Views and listeners are built only on the first call; later calls reuse fragmentView but
        // still show the rules dialog below.
        if (fragmentView == null) {

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle(LocaleController.getString("Z_Voltar", R.string.Z_Voltar));
            actionBar.setAllowOverlayTitle(true);
            // Id -1 is the back button; instead of simply closing, it opens the general mural
            // feed, with the flag set to true in presentFragment.
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        Bundle args = new Bundle();
                        args.putString("tipo_mural", "GERAL");
                        presentFragment(new ZapMuralNovo4(args),true);
                    }
                }
            });

            // Inflated with no parent, so the layout root is not attached here.
            fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zapmural_postar, null, false);
            // The database helper is opened, read once and closed right away; only the returned
            // string is kept, in bandeira.
            EuOperations todoop = new EuOperations(getParentActivity());
            todoop.open();
            String bandeira2 = todoop.getAllStudents();
            todoop.close();
            bandeira=bandeira2;

            b = (Button) fragmentView.findViewById(R.id.Button01);
            postagem2 = (EmojiconEditText) fragmentView.findViewById(R.id.postagem);
            url = (EditText) fragmentView.findViewById(R.id.link);

            // Send handler: it trims the typed text and starts posting only when something is
            // left, so blank or whitespace-only posts are ignored.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Re-reads the same postagem view by id, here as a plain EditText; the local
                    // postagem2 shadows the field of that name.
                    EditText usernam = (EditText) fragmentView.findViewById(R.id.postagem);
                    String postagem2= usernam.getText().toString();
                    postagem2 = postagem2.trim();
                    // matches("") is true only for an empty string, so after trim this is a
                    // not-empty test.
                    if (!postagem2.matches("")) {
                        PostaAsyncTask();

                    }
                }
            });
            // Hides any soft keyboard tied to the window of the link field when the screen is
            // first built.
            InputMethodManager mgr = (InputMethodManager) getParentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(url.getWindowToken(), 0);

           CameraActivity= this;
            // These static fields are reassigned each time a view is built, so the static helpers
            // always write to the current screen.
            imageDetails = (TextView) fragmentView.findViewById(R.id.imageDetails);
            caminhoImagem = (TextView) fragmentView.findViewById(R.id.caminhoImagem);
            showImg = (ImageView) fragmentView.findViewById(R.id.showImg);

            // Camera icon starts an ImageChooserManager capture; the gallery icon below starts a
            // pick; both report back through onImageChosen.
            ImageView img = ((ImageView) fragmentView.findViewById(R.id.ZCamera));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                   takePicture();
                }
            });
            ImageView imga = ((ImageView) fragmentView.findViewById(R.id.ZGaleria));
            imga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                   chooseImage();
                }
            });
        }

        // Built and shown on every createView call, outside the first-time guard, so the posting
        // rules reappear whenever the view is requested.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setIcon(R.drawable.ic_ab_logo);
        builder.setTitle(LocaleController.getString("Z_RegrasMuralT", R.string.Z_RegrasMuralT));
        builder.setMessage(LocaleController.getString("Z_RegrasMuralC", R.string.Z_RegrasMural));
        builder.setPositiveButton(LocaleController.getString("Z_RegrasMuralC", R.string.Z_RegrasMuralC), null);

        alerta = builder.create();
        alerta.show();


        return fragmentView;
    }


    /**
     * Reports a screen view named after the class to the analytics tracker, then records a page
     * view through Stats.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Tracker failures are only logged, so analytics problems never stop the screen from
        // resuming.
        try{
            // Get tracker.
            Tracker t = ApplicationLoader.tracker;

// Set screen name.
            String screenName = getClass().getSimpleName();

            t.setScreenName(screenName);

// Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            FileLog.e("Erro no tracker", e);
        }

        Stats stats = new Stats(getParentActivity());
        stats.PageView(6);
    }



    /**
     * ImageChooserManager callback; view updates are posted to the UI thread because views may
     * only be changed there.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null result changes nothing, so the previous path and preview stay in place.
                if (image != null) {
                    // Stores the original file path; once it is no longer "0", PostaAsyncTask
                    // takes the image-upload path.
                    caminhoImagem.setText(image.getFilePathOriginal());
                    // The preview is loaded from the library's thumbnail file, not the full image,
                    // and this preview bitmap is what later gets uploaded.
                    File imgFile2 = new File(image.getFileThumbnail());
                    Uri outUri = Uri.parse(imgFile2.toString());
                    showImg.setImageURI(outUri);
                }
            }
        });
    }

    /**
     * Shows the chooser's error text as a long toast on the UI thread.
     */
    @Override
    public void onError(final String reason) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getParentActivity(), reason,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Runs on the UI thread from the send button. With an image it starts a worker that writes and
     * uploads the preview, then builds the form request in envioPostagem. Because the worker hands
     * its result back through the UI thread, that callback cannot run until this method returns,
     * by which time envioPostagem is already set. Without an image the form is sent right away.
     */
    public void PostaAsyncTask () {
        // The dialog stays up across both steps and is dismissed by whichever callback ends the
        // flow.
        dialog = new ProgressDialog(getParentActivity());
        dialog.setMessage(LocaleController.getString("Z_AguardePostando", R.string.Z_AguardePostando));
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.show();

        String caminhoIm = caminhoImagem.getText().toString();
        // "0" in the path view is the no-image case: nothing is written or uploaded, and the form
        // is later sent without the foto field.
        if (caminhoIm.equals("0")) {

            FileLog.e("CAMINHO PARA ENVIAR", "N\u00e3o envia nada...");

        } else {
            FileLog.e("CAMINHO PARA ENVIAR", caminhoImagem.getText().toString());
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            File currentDB = null;
            File backupDB = null;
            String currentDBPath = caminhoImagem.getText().toString();
            // Destination in the app's private files directory, named by novoArquivo; the same
            // name is sent in the form so the server can link the upload to the post.
            final String backupDBPath = getParentActivity().getFilesDir() + "/" + novoArquivo;
            currentDB = new File(currentDBPath);
            backupDB = new File(backupDBPath);
            try {

                // Bitmap encoding and the blocking HTTP upload run on a plain thread so the UI
                // thread is not held up.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run () {
                        ImageView minhafoto = (ImageView)fragmentView.findViewById(R.id.showImg);
                        // Assumes the preview holds a BitmapDrawable, as setImageURI and
                        // setImageBitmap both give it here.
                        BitmapDrawable bd =(BitmapDrawable) minhafoto.getDrawable();
                        double imageHeight = bd.getBitmap().getHeight();
                        double imageWidth = bd.getBitmap().getWidth();


//                        WRITE BITMAP DO QUADRO PARA LOCAL:

                        Bitmap bmp = bd.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        stream.toByteArray();
                        Bitmap b = (bd.getBitmap());
                        try {
                            // Quality 100 keeps the JPEG as close to the preview bitmap as JPEG
                            // allows; if the file cannot be opened, the error is printed and the
                            // upload still runs.
                            b.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(backupDBPath));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        FileLog.e("FOTO", "Copiou do quadro para local :" + novoArquivo);

                        // upload the saved copy as the post's attachment
                        String textFile = backupDBPath;
                        FileLog.e("UPLOAD", "textFile: " + textFile);
                        String postReceiverUrl = "http://upload.mural.example/post_foto_anexo.php";
                        FileLog.e("UPLOAD", "postURL: " + postReceiverUrl);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(postReceiverUrl);

                        File file = new File(textFile);
                        FileBody fileBody = new FileBody(file);

                        // The file goes in a multipart part named "file", in browser-compatible
                        // mode.
                        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        reqEntity.addPart("file", fileBody);
                        httpPost.setEntity(reqEntity);

                        // enviou turns true as soon as execute returns without an IOException; the
                        // HTTP status and response body are not checked.
                        boolean enviou = false;
                        try {
                            HttpEntity resEntity = httpClient.execute(httpPost).getEntity();
                            if (resEntity != null) {
                                EntityUtils.toString(resEntity).trim();
                            }
                            enviou = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the UI-thread runnable can read it.
                        final boolean fotoEnviada = enviou;
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Goes on to the form post only when the upload returned and
                                // envioPostagem exists; otherwise it ends the flow with an error
                                // toast.
                                if (fotoEnviada && envioPostagem != null) {
                                    envioPostagem.run();
                                } else {
                                    // Exceptions from dismissing or showing the toast are
                                    // swallowed, so a closed screen cannot crash this callback.
                                    try {
                                        dialog.dismiss();
                                        Toast.makeText(getParentActivity(), LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro), Toast.LENGTH_SHORT).show();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    }
                });
                t.start();

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }


        // Builds the form fields and the HTTP handler; any exception here is only logged.
        try {
            TLRPC.User user = UserConfig.getCurrentUser();
            RadioGroup radioSexGroup = (RadioGroup) fragmentView.findViewById(R.id.QueGroup130);
            // The checked id is looked up again inside fragmentView to get that button's label.
            int selectedId = radioSexGroup.getCheckedRadioButtonId();
            RadioButton radioSexButton = (RadioButton) fragmentView.findViewById(selectedId);
            tipo = String.valueOf(radioSexButton.getText());
            FileLog.e("TIPO POSTAGEM", tipo);
            int tipoo;
            // Post type from the label: the first localized option gives 0, the second 1, and any
            // other label 2; for example, choosing the second option sends tt=1.
            if (tipo.equals(LocaleController.getString("Z_BntMural01", R.string.Z_BntMural01))) {
                tipoo = 0;
            } else if (tipo.equals(LocaleController.getString("Z_BntMural02", R.string.Z_BntMural02))) {
                tipoo = 1;
            } else {
                tipoo = 2;
            }
            // The parameters are final so envioPostagem can send them later from the upload
            // callback.
            final RequestParams params = new RequestParams();
            params.put("tt", String.valueOf(tipoo));
            params.put("postagem", postagem2.getText());
            params.put("id_usuario", String.valueOf(user.id));
            params.put("nome", user.first_name);
            params.put("sobrenome", user.last_name);
            params.put("fone", String.valueOf(user.phone));
            params.put("username", String.valueOf(user.username));
            params.put("url", url.getText().toString().trim());
            params.put("pais", bandeira);
            // foto is sent only when an image was uploaded, and holds the same novoArquivo name
            // that the upload thread used.
            if (!caminhoIm.equals("0")) {
                params.put("foto", novoArquivo);
            }
            final AsyncHttpClient client = new AsyncHttpClient();
            // Timeout of 120000 ms, or two minutes.
            client.setTimeout(120000);
            // Basic authentication with credentials taken from Variaveis.
            client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
            final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    FileLog.e("POSTAGEM", "https://api.mural.example/php/postar.php");
                    FileLog.e("POSTAGEM", postagem2.getText().toString().replace("\\", ""));
                }

                // A 2xx status alone is not enough: the body must read "OK", ignoring case, before
                // the post counts as successful.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        // Decoded as UTF-8; the result is also kept in the str field.
                        str = new String(responseBody, "UTF-8");
                        FileLog.e("POSTAGEM", str);
                        if (str.equalsIgnoreCase("OK")) {
                            // Closes the dialog, confirms, and replaces this screen with the
                            // general mural feed.
                            getParentActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getParentActivity(), LocaleController.getString("Z_PostadoOk", R.string.Z_PostadoOk), Toast.LENGTH_SHORT).show();


                                    Bundle args = new Bundle();
                                    args.putString("tipo_mural", "GERAL");
                                    presentFragment(new ZapMuralNovo4(args), true, true);

                                }
                            });
                        } else {
                            // Any other body closes the dialog and shows the generic error toast.
                            try {
                                dialog.dismiss();
                                Toast.makeText(getParentActivity(), LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception e) {
                        try {
                            dialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(getParentActivity(), LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro), Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                        }
                    }
                }

                // Network errors and non-2xx statuses end the flow with the same error toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    try {
                        dialog.dismiss();
                        Toast.makeText(getParentActivity(), LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            };
            // Wraps the form post so it can run now or after the image upload; AsyncHttpClient
            // sends it asynchronously and reports to the handler.
            envioPostagem = new Runnable() {
                @Override
                public void run() {
                    client.post(getParentActivity(), "https://api.mural.example/php/postar.php", params, handler);
                }
            };
            // With an image, the upload thread's callback starts the post instead.
            if (caminhoIm.equals("0")) {
                envioPostagem.run();
            }

        } catch (Exception e) {
            // Only the message is logged; the progress dialog is not dismissed on this path.
            FileLog.e("POSTAGEM :", "Exception : " + e.getMessage());
        }

    }

    /**
     * Shows a cancelable error dialog on the UI thread; its OK button only closes it.
     */
    public void showAlert(){
        getParentActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setMessage(LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro))
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    /**
     * Closes this fragment; both AsyncTask classes call it from onPostExecute.
     */
    public void sair() {
        finishFragment();
    }
    /**
     * Blocking multipart upload of a JPEG named after the current user's id from the app files
     * directory; the response is read and dropped, and errors are only printed.
     */
    private void postFile() {
        try{
            TLRPC.User user = UserConfig.getCurrentUser();
            String textFile = "/data/data/org.telegram.messenger.erick/files/"+user.id+".jpg";
            FileLog.e("UPLOAD", "textFile: " + textFile);
            String postReceiverUrl = "http://upload.mural.example/post_foto.php";
            FileLog.e("UPLOAD", "postURL: " + postReceiverUrl);
            // new HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // post header
            HttpPost httpPost = new HttpPost(postReceiverUrl);

            File file = new File(textFile);
            FileBody fileBody = new FileBody(file);

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("file", fileBody);
            httpPost.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseBody = EntityUtils.toString(resEntity).trim();

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the file named in caminhoImagem into the app files directory under novoArquivo,
     * uploads that copy in the "file" part, then closes the fragment.
     */
    public class AnexaAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... aurl)  {
            try {
                File sd = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();
                File currentDB = null;
                File backupDB = null;
                String currentDBPath = caminhoImagem.getText().toString();
                // Same destination name as the form's foto value, so both refer to one file.
                String backupDBPath = "/data/data/org.telegram.messenger.erick/files/"+novoArquivo;
                currentDB = new File(currentDBPath);
                backupDB = new File(backupDBPath);

                try {

                    // Any earlier copy with this name is deleted first; the delete result is only
                    // logged.
                    File nome_antigo = new File(String.valueOf(backupDB));
                    boolean success = nome_antigo.delete();
                    FileLog.e("APAGOU FOTO SE EXISTIR", String.valueOf(success));
                    FileChannel source = new FileInputStream(currentDB).getChannel();
                    FileChannel destination = new FileOutputStream(backupDB).getChannel();
                    // Copies the whole source file from position 0 through its size in one channel
                    // transfer; if the copy fails, the error is printed and the upload below is
                    // still tried.
                    destination.transferFrom(source, 0, source.size());
                        source.close();
                        destination.close();
                    FileLog.e("ANTIGO ARQUIVO", currentDBPath);
                    FileLog.e("NOVO ARQUIVO", backupDBPath);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String textFile = backupDBPath;
                FileLog.e("UPLOAD", "textFile: " + textFile);
                String postReceiverUrl = "http://upload.mural.example/post_foto_anexo.php";
                FileLog.e("UPLOAD", "postURL: " + postReceiverUrl);
                // new HttpClient
                HttpClient httpClient = new DefaultHttpClient();
                // post header
                HttpPost httpPost = new HttpPost(postReceiverUrl);

                File file = new File(textFile);
                FileBody fileBody = new FileBody(file);

                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("file", fileBody);
                httpPost.setEntity(reqEntity);

                // Blocking request, allowed here because doInBackground runs off the UI thread;
                // the response body is read and dropped.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    String responseBody = EntityUtils.toString(resEntity).trim();

                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
        /**
         * Closes the fragment when the background work ends, whether the upload succeeded or not.
         */
        @Override
        protected void onPostExecute(String lenghtOfFile) {

            sair();

        }
        }


    //POST DATA
    public class PostDataAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Performs no work and returns null, so onPostExecute closes the fragment straight away.
         */
        @Override
        protected String doInBackground(String... aurl)  {


            return null;
        }
        @Override
        protected void onPostExecute(String lenghtOfFile) {

            sair();

        }
    }
    /**
     * Random hex file name plus ".jpg", chosen once per fragment instance, so every post from this
     * instance reuses the same name.
     */
    private String novoArquivo = Long.toHexString(Double.doubleToLongBits(Math.random()))+ ".jpg";
    /**
     * Routes activity results: library chooser codes go to ImageChooserManager, and the two local
     * request codes are handled below. The checks are separate ifs, so a request code that equals
     * more than one constant runs every matching branch.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {

        FileLog.e("requestCode", String.valueOf(requestCode));

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                // The manager can be null here when the fragment was rebuilt before the result
                // came back; it is rebuilt from the saved mode and path.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // The manager handles the result and later calls onImageChosen or onError.
                imageChooserManager.submit(requestCode, data);
            }
         }


        // Camera branch: convertImageUriToFile fills the path views and returns the media id,
        // which LoadImagesFromSDCard turns back into a content URI to decode.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            FileLog.e("IMAGEURI", String.valueOf(imageUri));
            String imageDetails = convertImageUriToFile(imageUri, getParentActivity());
            new LoadImagesFromSDCard().execute(""+imageDetails);
        }
        // Gallery branch: resolves the picked content URI to a file path through the MediaStore
        // DATA column of the first row.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getParentActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // Both views are set, so PostaAsyncTask now takes the upload path for this file.
            imageDetails.setText(picturePath);
            caminhoImagem.setText(picturePath);
            FileLog.e("CAMINHO DA IMAGEM DA GALERIA", picturePath);
            FileLog.e("ORIENTA\u00c7\u00c3O DA IMAGEM DA GALERIA", String.valueOf(getImageOrientation(picturePath)));
            Bitmap mBitmapGaleria = null;

            Bitmap myBitmap = BitmapFactory.decodeFile(picturePath);
            // Clockwise rotation in degrees from EXIF: 0, 90, 180 or 270.
            int rodare = getImageOrientation(picturePath);

            // Longest side becomes 640 and the aspect ratio is kept with integer division:
            // 4000x3000 gives 640x480, 3000x4000 gives 480x640, and a square 1000x1000 takes the
            // else branch and gives 640x640.
            int newWidth = 640;
            int newHeight = 640;

            newWidth = 640;
            int inWidth = myBitmap.getWidth();
            int inHeight = myBitmap.getHeight();

            int outWidth;
            int outHeight;
            if (inWidth > inHeight) {
                outWidth = newWidth;
                outHeight = (inHeight * newWidth) / inWidth;
            } else {
                outHeight = newHeight;
                outWidth = (inWidth * newHeight) / inHeight;
            }
            // The full-size bitmap is recycled right after scaling to free its memory; only the
            // scaled copy is used from here on.
            Bitmap newBitmap = Bitmap.createScaledBitmap(myBitmap, outWidth, outHeight, false);
            myBitmap.recycle();

            if (newBitmap != null) {
                Matrix matrix = new Matrix();
                // For 90 and 270 the width and height swap, so a 640x480 bitmap becomes 480x640;
                // any other value shows the scaled bitmap unrotated.
                switch (rodare) {
                    case 90:
                        matrix.postRotate(90);
                        Bitmap rotatedBitmap90 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                        mBitmapGaleria = rotatedBitmap90;
                        break;
                    case 180:
                        matrix.postRotate(180);
                        Bitmap rotatedBitmap180 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                        mBitmapGaleria = rotatedBitmap180;
                        break;
                    case 270:
                        matrix.postRotate(270);
                        Bitmap rotatedBitmap270 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                        mBitmapGaleria = rotatedBitmap270;
                        break;
                    default:
                        mBitmapGaleria = newBitmap;
                        break;
                }
            }
            // Only the preview changes; the gallery file itself is not rewritten.
            ImageView imageView = (ImageView) fragmentView.findViewById(R.id.showImg);
            imageView.setImageBitmap(mBitmapGaleria);
        }
    }

    /**
     * Decodes a MediaStore image by id in the background, scales it to a longest side of 640,
     * rotates it by EXIF, and shows it in showImg.
     */
    public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void> {

        /**
         * Result passed from doInBackground to onPostExecute; it stays null if decoding fails.
         */
        Bitmap mBitmap;



        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(String... urls) {
            try {

                // The argument is the media id string from convertImageUriToFile, appended to the
                // external images content URI.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""+urls[0]);
                FileLog.e("CAMINHO BITMAP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + urls[0]);
                // Orientation is read from the file path that MediaStore stores for that URI.
                int rodare = getImageOrientation(convertImageUriToPath(uri, getParentActivity()));
                FileLog.e("RODARE", String.valueOf(rodare));

                Bitmap bitmap = BitmapFactory.decodeStream(getParentActivity().getContentResolver().openInputStream(uri));
                if (bitmap != null) {
                    int newWidth = 640;
                    int newHeight = 640;

                    newWidth = 640;
                    int inWidth = bitmap.getWidth();
                    int inHeight = bitmap.getHeight();

                    int outWidth;
                    int outHeight;
                    // Same sizing rule as the gallery branch: the longer side becomes 640, for
                    // example 3000x2000 gives 640x426.
                    if (inWidth > inHeight) {
                        outWidth = newWidth;
                        outHeight = (inHeight * newWidth) / inWidth;
                    } else {
                        outHeight = newHeight;
                        outWidth = (inWidth * newHeight) / inHeight;
                    }
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
                    bitmap.recycle();

                    if (newBitmap != null) {
                        Matrix matrix = new Matrix();
                        // Rotated copies are made with filtering on; an unrecognised angle keeps
                        // the scaled bitmap as it is.
                        switch (rodare) {
                            case 90:
                                matrix.postRotate(90);
                                Bitmap rotatedBitmap90 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                                mBitmap = rotatedBitmap90;
                                break;
                            case 180:
                                matrix.postRotate(180);
                                Bitmap rotatedBitmap180 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                                mBitmap = rotatedBitmap180;
                                break;
                            case 270:
                                matrix.postRotate(270);
                                Bitmap rotatedBitmap270 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                                mBitmap = rotatedBitmap270;
                                break;
                            default:
                                mBitmap = newBitmap;
                                break;
                        }
                    }
                }
            } catch (IOException e) {
                // A cancelled AsyncTask skips onPostExecute, so the preview is left unchanged when
                // the stream cannot be opened.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Only a successfully decoded bitmap replaces the preview.
            if (mBitmap != null) {
                showImg.setImageBitmap(mBitmap);
            }
        }
    }

    /**
     * Looks up a MediaStore image URI and returns its _ID as text, or "0" when no row is found. As
     * a side effect it writes details and the file path into the static views, so it must run on
     * the UI thread.
     */
    public static String convertImageUriToFile(Uri imageUri, Activity activity) {

        Cursor cursor = null;
        // Stays 0 when the query has no rows, which is why the caller gets "0" back in that case.
        int imageID = 0;
        int thumbID = 0;

        try  {

    		/*********** Which columns values want to get *******/
            String [] proj={
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };

            // managedQuery ties the cursor's lifecycle to the activity, so it is not closed here.
            cursor = activity.managedQuery(
                    imageUri,         //  Get data for specific image URI
                    proj,             //  Which columns to return
                    null,             //  WHERE clause; which rows to return (all rows)
                    null,             //  WHERE clause selection arguments (none)
                    null              //  Order-by clause (ascending by name)

            );

            //  Get Query Data

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            // getColumnIndexOrThrow throws if a requested column is not in the result.
            int columnIndexThumb = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

            int size = cursor.getCount();

            /*******  If size is 0, there are no images on the SD Card. *****/

            if (size == 0) {
                // With no row, only imageDetails changes; caminhoImagem keeps its earlier value.
                imageDetails.setText("No Image");
            }
            else
            {

                // Only the first row is read.
                if (cursor.moveToFirst())
                {

                    imageID     = cursor.getInt(columnIndex);

                    thumbID     = cursor.getInt(columnIndexThumb);

                    String Path = cursor.getString(file_ColumnIndex);

                    String orientation =  cursor.getString(orientation_ColumnIndex);
                    int rodar = getImageOrientation(Path);
                    String CapturedImageDetails = " CapturedImageDetails : \n"
                            +"\n ImageID :"+imageID
                            +"\n ThumbID :"+thumbID
                            +"\n Orientação :"+orientation
                            +"\n Rodar :"+rodar
                            +"\n Path :"+Path+"\n";

                    //  Show Captured Image detail on activity
                    imageDetails.setText( CapturedImageDetails );
                    // Sets the upload path used later by PostaAsyncTask.
                    caminhoImagem.setText( Path );

                }
            }
        }
        finally
        {

        }

        // Concatenation with "" turns the int id into a string.
        return imageID+"";
    }


    /**
     * Encodes to UTF-8 bytes, then decodes them with the platform default charset, so the result
     * equals the input only when that default is UTF-8; returns null if UTF-8 is unsupported.
     */
    public static String convertToUTF8(String s) {
        String out = null;
        try {
            out = new String(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    /**
     * Returns the DATA file path of the first row for the URI, or null when there is no row;
     * unlike convertImageUriToFile it leaves the views alone.
     */
    public static String convertImageUriToPath(Uri imageUri, Activity activity) {

        Cursor cursor = null;
        int imageID = 0;
        int thumbID = 0;
        // Stays null when the query returns no rows.
        String Patha = null;

        try {

    		/*********** Which columns values want to get *******/
            String [] proj={
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };

            cursor = activity.managedQuery(
                    imageUri,         //  Get data for specific image URI
                    proj,             //  Which columns to return
                    null,             //  WHERE clause; which rows to return (all rows)
                    null,             //  WHERE clause selection arguments (none)
                    null              //  Order-by clause (ascending by name)

            );

            //  Get Query Data

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int columnIndexThumb = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

            int size = cursor.getCount();

            // A zero count skips the read, so the method returns null.
            if (size != 0) {


                if (cursor.moveToFirst()) {

                    imageID = cursor.getInt(columnIndex);

                    thumbID = cursor.getInt(columnIndexThumb);

                    Patha = cursor.getString(file_ColumnIndex);

                    String orientation = cursor.getString(orientation_ColumnIndex);
                    int rodar = getImageOrientation(Patha);
                    String CapturedImageDetails = " CapturedImageDetails : \n"
                            + "\n ImageID :" + imageID
                            + "\n ThumbID :" + thumbID
                            + "\n Orientação :" + orientation
                            + "\n Rodar :" + rodar
                            + "\n Path :" + Patha + "\n";

                }
            }
        }
        finally
        {

        }

        // May be null, and the caller passes it to getImageOrientation.
        return Patha;
    }
    /**
     * Maps EXIF orientation to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Normal, flipped or missing tags give 0.
     */
    public static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A file with no orientation tag reads as ORIENTATION_NORMAL and therefore gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are handled; the other EXIF values fall through and
            // leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            // If the EXIF data cannot be read, the error is printed and 0 is returned, so the
            // image is shown unrotated.
            e.printStackTrace();
        }
        return rotate;
    }
    /**
     * Opens the library gallery picker; the result comes back through onActivityResultFragment and
     * then onImageChosen.
     */
    private void chooseImage() {

        // The mode is saved so reinitializeImageChooser can rebuild a manager of the same kind.
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(getParentActivity(),ChooserType.REQUEST_PICK_PICTURE,"ZapZap", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // The value returned by choose() is kept for reinitialize(); any exception is only
            // printed, so a failed launch does nothing visible.
            filePath = imageChooserManager.choose();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the camera through the library; it follows the same result path as chooseImage.
     */
    private void takePicture() {


        // The capture mode is saved for rebuilding, like the pick mode in chooseImage.
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(getParentActivity(),ChooserType.REQUEST_CAPTURE_PICTURE,"ZapZap", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Should be called if for some reason the ImageChooserManager is null (Due
     * to destroying of activity for low memory situations)
     */
    private void reinitializeImageChooser() {
        // Uses the chooserType saved by chooseImage or takePicture, so the rebuilt manager matches
        // the request it answers.
        imageChooserManager = new ImageChooserManager(getParentActivity(), chooserType, "ZapZap", true);
        imageChooserManager.setImageChooserListener(this);
        // The saved filePath from choose() lets the rebuilt manager find the captured or picked
        // file.
        imageChooserManager.reinitialize(filePath);
    }
}
