/*
 * Uploads a local video over FTP under a random name, then waits for the app to finish its own
 * upload of the same video before registering it with two HTTP endpoints. An AsyncTask stores the
 * file and sets NomeUpdate and urlZap; on success, getNome polls the application-wide upload flag
 * every second on a Handler. Once the flag reads "2" and the message file name holds an
 * underscore, moveFile requests the server-side rename. Its success calls gravaDB, which records
 * the video and clears notification 33. The fields carry the names between these asynchronous
 * steps, so each step relies on values the previous one set.
 */
package com.selleto.vimeo;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.Header;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.zapzap.Variaveis;

public class FFMpeg {

  String token;

  String TAG;

  Context mContext;

  /**
   * Holds the value sent as "video" to the database update. getNome fills it from the name it is
   * given, and gravaDB reads it.
   */
  String video_id;
  /**
   * Holds the part after the first underscore in the chat video's file name. getNome sets it, and
   * gravaDB sends it as "id".
   */
  String NomeDB;
  /**
   * Holds the random remote file name chosen by the upload. Both the rename request and the
   * polling step use it.
   */
  String NomeUpdate;
  int contPurif;
  int contThumb;
  String duracao;
  ArrayList<String> urlsAnalize;
  ArrayList<String> thumbsAnalize;
  String path;
  String arquivo;
  String urlDelete;
  /**
   * Holds the public URL of the uploaded file, or "0" when the file was missing or the store
   * failed. It stays null if login fails or an exception is thrown. onPostExecute only continues
   * on a value that is neither null nor "0".
   */
  String urlZap;
  String urlUpload;
  private final String USER_AGENT = "Mozilla/5.0";

  /**
   * Built once and reused, so every run updates the same notification, id 33.
   */
  private NotificationCompat.Builder builder = null;
  private int currentProgress = 0;

  /**
   * Only stores its arguments and sets the name and id fields to "0". No work starts until
   * ExecSendVideo is called.
   */
  public FFMpeg(final Context mContext, final String arquivo, final String path) {
    this.TAG = "FFMpeg";
    this.NomeDB = "0";
    this.NomeUpdate = "0";
    this.video_id = "0";
    this.contPurif = 0;
    this.contThumb = 0;
    this.duracao = "0";
    this.arquivo = arquivo;
    this.path = path;
    this.mContext = mContext;
  }

  public void ExecSendVideo() {
    new ftpEnviaVideo().execute();
  }

  public class ftpEnviaVideo extends AsyncTask<Void, Integer, String> {

    /**
     * Runs on the UI thread before the upload and shows a progress notification. gravaDB cancels
     * it after the database update succeeds.
     */
    protected void onPreExecute() {
      FileLog.e(TAG, "FTP: You are in progress update ... ");
      if (builder == null) {
        builder = new NotificationCompat.Builder(ApplicationLoader.applicationContext);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setTicker("Gerando streaming...");
        builder.setContentText("Gerando streaming...");
        builder.setColor(Color.parseColor("#286d39"));
      }
      // Fixes progress at 99. Because this is not 0, the third argument of setProgress is false
      // and the bar is drawn as determinate, at 99 of 100.
      currentProgress = Integer.parseInt(String.valueOf(99));
      builder.setProgress(100, currentProgress, currentProgress == 0);
      NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33, builder.build());
    }

    @Override
    protected String doInBackground(Void... params) {

      // The setting zapzap.ftp (host:port) points the upload at a stand-in on this machine.
      String ftpUrl = System.getProperty("zapzap.ftp", "videos.host.example:21");
      String ftpUser = "FTP_USER";
      String ftpPass = "FTP_PASSWORD";

      try {
        FTPClient con = null;
        con = new FTPClient();
        // Splits at the last colon, so "videos.host.example:21" gives host "videos.host.example"
        // and port 21. A value with no colon makes lastIndexOf return -1, and substring throws;
        // the catch below logs it and urlZap stays null.
        con.connect(ftpUrl.substring(0, ftpUrl.lastIndexOf(':')), Integer.parseInt(ftpUrl.substring(ftpUrl.lastIndexOf(':') + 1)));
        // A failed login skips everything, leaving urlZap null, so onPostExecute does not start
        // polling.
        if (con.login(ftpUser, ftpPass)) {
          mContext.getCacheDir();
          File fileLocal = new File(arquivo);
          if (fileLocal.exists()) {
            FileLog.e(TAG, "novo arquivo: " + arquivo);
            // Passive mode and binary type must be set before storeFile. Without binary type, the
            // video bytes could be altered by ASCII line-ending conversion.
            con.enterLocalPassiveMode();
            con.setFileType(FTP.BINARY_FILE_TYPE);
            String nomearquivo;
            String pegaextensao;

            String CamArquivo = arquivo;
            String[] separated = CamArquivo.split("/");
            pegaextensao = "mp4";
            nomearquivo = separated[separated.length - 1];

            FileLog.e(TAG, "ftp nome: " + nomearquivo.replace("-", "").replace("_", ""));

            // Takes the last separator of either kind. "/sdcard/clip.mov" gives dotPos 12 > index
            // 7, so "mov" is used. "/sdcard/a.b/video" gives dotPos 9 < index 11, so the default
            // "mp4" stays.
            int dotPos = CamArquivo.lastIndexOf('.');
            int sIndex = CamArquivo.lastIndexOf('/');
            int bIndex = CamArquivo.lastIndexOf('\\');
            int index = Math.max(sIndex, bIndex);

            // Use the file's own extension when the dot belongs to the file name
            if (dotPos > index) {
              pegaextensao = CamArquivo.substring(dotPos + 1);
            }

            // Produces names like "AbC…-xyZ…-012….mp4": three blocks of 10 characters from the
            // 62-character alphabet.
            String nomerand = randomString(10) + "-" + randomString(10) + "-" + randomString(10) + "." + pegaextensao;

            FileLog.e(TAG, "ftp nome criado: " + nomerand);
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileLocal));
            new ProgressInputStream(in);
            boolean result = con.storeFile("/upload/" + nomerand, in);
            in.close();
            video_id = "0";
            // NomeUpdate is set even when the store fails. The later steps only read it when
            // urlZap marks success.
            NomeUpdate = nomerand;
            if (result) {
              FileLog.e(TAG, "FTP: succeeded");
              urlZap = "http://videos.host.example/upload/" + nomerand;
            } else {
              FileLog.e(TAG, "FTP: FAILED!");
              urlZap = "0";
            }
            con.logout();
            con.disconnect();

          } else {
            urlZap = "0";
          }

        }
      } catch (Exception e) {
        FileLog.e(TAG, "FTP: " + e.toString());
        e.printStackTrace();
      }
      return "You are at FTP";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      FileLog.e(TAG, "FTP: Enviando arquivo... " + values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
      FileLog.e(TAG, "urlZap: " + urlZap);
      FileLog.e(TAG, "FTP: " + result);
      if (urlZap != null && !urlZap.equals("0")) {
        getNome(NomeUpdate);
      }
    }

  }

  // Checks the upload state every second until the upload has finished and the file name is known
  public void getNome(String resposta) {

    // The Handler binds to the looper of the calling thread. That is the UI thread when
    // onPostExecute calls this, and each delayed run re-posts from the same thread.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {

        // A flag of "1" means still uploading, so it re-schedules another one-second check. Any
        // value other than "1" or "2" ends polling without registering anything.
        if (ApplicationLoader.getInstance().getUploadVideo().equals("1")) {
          FileLog.e(TAG, "Ainda upando!!!!!");
          getNome(resposta);
        } else {
          if (ApplicationLoader.getInstance().getUploadVideo().equals("2")) {
            FileLog.e(TAG, "Terminou de upar...");
            MessageObject messageObject = ApplicationLoader.getInstance().getMsgVideo();
            FileLog.e("VIMEO", "service: " + path);

            File f;
            try {
              // Asks FileLoader to load the message's document. A failure is only logged, and the
              // path lookup below still runs.
              FileLoader.getInstance().loadFile(messageObject.messageOwner.media.document, true, false);
              FileLog.e("VIMEO", "Baixou...");
            } catch (Exception e) {
              FileLog.e("VIMEO", e.toString());
            }
            f = null;
            // Prefers the message's attachPath and falls back to FileLoader's computed path when
            // that is empty or the file does not exist.
            if (messageObject.messageOwner.attachPath != null && messageObject.messageOwner.attachPath.length() != 0) {
              f = new File(messageObject.messageOwner.attachPath);
            }
            if (f == null || !f.exists()) {
              f = FileLoader.getPathToMessage(messageObject.messageOwner);
            }

            String FileVideo = String.valueOf(Uri.fromFile(f));

            FileLog.e("VIMEO", "service: " + FileVideo);
            // Polling continues until the file's name contains an underscore. The split below then
            // needs at least two parts, so it reads index 1.
            if (FileVideo.substring(FileVideo.lastIndexOf('/') + 1).contains("_")) {
              String nomevideo;
              String pegaextensao = "";

              String camArquivo = FileVideo;
              FileLog.e("VIMEO", messageObject.messageOwner.attachPath);
              String[] separated = camArquivo.split("/");
              nomevideo = separated[separated.length - 1];

              int dotPos = camArquivo.lastIndexOf('.');
              int sIndex = camArquivo.lastIndexOf('/');
              int bIndex = camArquivo.lastIndexOf('\\');
              int index = Math.max(sIndex, bIndex);

              if (dotPos > index) {
                pegaextensao = camArquivo.substring(dotPos + 1);
              }

              // Removes every occurrence of "." plus the extension. For "/x/123_456.mp4" this
              // leaves "123_456", so NomeDB becomes "456".
              nomevideo = nomevideo.replace("." + pegaextensao, "");

              FileLog.e("VIMEO", "service:" + nomevideo);

              String[] nomeNovo;
              String str = nomevideo;
              nomeNovo = str.split("_");
              FileLog.e("VIMEO", "service nomeNovo:" + nomeNovo[1]);
              // resposta is the random name from the upload, made only of letters, digits, dashes
              // and a dot. The replace leaves it unchanged, so video_id equals NomeUpdate.
              video_id = resposta.replace("/videos/", "");
              NomeDB = nomeNovo[1];

              FileLog.e(TAG, "**************************************************");
              FileLog.e(TAG, "******************** Disponível");
              FileLog.e(TAG, "**************************************************");
              moveFile();
            } else {
              FileLog.e(TAG, "Upado mas não pegou o nome ainda..");
              getNome(resposta);
            }
          }
        }

      }
    }, 1000);

  }

  /**
   * Sends a GET with basic auth for the uploaded file name. Only a success response goes on to
   * gravaDB; a failure is logged and the chain stops.
   */
  public void moveFile() {
    String url_a = "https://videos.host.example/upload/?file=" + NomeUpdate;
    FileLog.e(TAG, "******* RENAME FILE:" + url_a);
    AsyncHttpClient client = new AsyncHttpClient();
    client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
    client.get(mContext, url_a, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
          FileLog.e(TAG, "**************************************************");
          FileLog.e(TAG, "******************** PRONTO PARA STREAMING");
          FileLog.e(TAG, "**************************************************");
          String str = new String(response, "UTF-8");
          Log.e(TAG, str);
          gravaDB();
        } catch (Exception e) {
          Log.e(TAG, "ERRO: " + e.toString());
        }

      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Log.e(TAG, "ERRO: " + e.toString());
      }

    });
  }


  /**
   * Resets the application upload flag to "0" before the request, whatever its outcome. It then
   * sends NomeDB, the current user's id and video_id as query parameters. The notification is
   * cancelled only when this request succeeds.
   */
  public void gravaDB() {
    TLRPC.User usera = UserConfig.getCurrentUser();
    ApplicationLoader.getInstance().setUploadVideo("0");
    String url_a = Variaveis.URL_AMAZON + "/videos/update.php?id=" + NomeDB + "&dono=" + usera.id + "&video=" + video_id;
    FileLog.e(TAG, "******* UPDATE AMAZON:" + url_a);
    AsyncHttpClient client = new AsyncHttpClient();
    client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
    client.get(mContext, url_a, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
          FileLog.e(TAG, "**************************************************");
          FileLog.e(TAG, "******************** GRAAVDO NO BANCO DE DADOS");
          FileLog.e(TAG, "**************************************************");

          NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);

          String str = new String(response, "UTF-8");
          Log.e(TAG, str);
        } catch (Exception e) {
          Log.e(TAG, "ERRO: " + e.toString());
        }

      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Log.e(TAG, "ERRO: " + e.toString());
      }

    });
  }

  static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  static SecureRandom rnd = new SecureRandom();

  /**
   * Builds len characters, each picked uniformly from AB using the shared SecureRandom. A len of 0
   * returns an empty string.
   */
  public String randomString(int len) {
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++)
      sb.append(AB.charAt(rnd.nextInt(AB.length())));
    return sb.toString();
  }
}
