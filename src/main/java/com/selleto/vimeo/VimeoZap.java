/*
 * Uploads a local video to Vimeo through a chain of asynchronous steps and keeps a progress
 * notification with id 33 up to date along the way. ExecSendVideo starts the chain. getTicket asks
 * for an upload ticket, parseJson keeps its URIs, and enviaVideo posts the file. getUrl completes
 * the upload. getNome waits for an app-wide flag and a file name, then sendAmazonNew reports to
 * the app server. updateVideo and checaTranscoding run next, and checaTranscoding polls until the
 * video is available. updateThumb then collects picture links, and purify sends them to the server
 * one by one. The steps pass data through instance fields rather than return values, and the
 * counters are only ever increased, so each step relies on the ones before it having run on the
 * same instance.
 */
package com.selleto.vimeo;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.zapzap.Variaveis;

public class VimeoZap {

	// AUTENTICAÇÃO VIMEO
	private final String USER_AGENT = "Mozilla/5.0";
	/**
	 * Log tag used by most calls; a few calls in getNome pass the same text as a literal.
	 */
	String TAG = "VIMEO";
	/**
	 * Bearer token taken from the constructor and sent in the Authorization header of every Vimeo
	 * request.
	 */
	String token;
	/**
	 * Stays "0" until getNome strips "/videos/" from the Location path; updateVideo,
	 * checaTranscoding, updateThumb and purify all build their URLs from it.
	 */
	String video_id = "0";

	// DADOS DO VIDEO
	static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * One shared generator for randomString, which draws every character from the 62-character AB
	 * alphabet.
	 */
	static SecureRandom rnd = new SecureRandom();
	Context mContext;
	String path;
	/**
	 * Local path of the video. parseJson turns a file URI into a plain path, and copy points it at
	 * a fresh copy.
	 */
	String arquivo;
	/**
	 * upload_link_secure from the ticket; enviaVideoNovo PUTs the file to it.
	 */
	String urlUpload;
	/**
	 * complete_uri from the ticket, a path that getUrl appends to the API host and sends a DELETE
	 * to.
	 */
	String urlDelete;
	/**
	 * Set by ftpEnviaVideo to the public link of the stored file, or "0"; geraVideo sends it as
	 * the pull link.
	 */
	String urlZap;
	/**
	 * Picture links collected by updateThumb, kept in step with thumbsAnalize so that the same
	 * index pairs a link with its letter label.
	 */
	ArrayList<String> urlsAnalize;
	ArrayList<String> thumbsAnalize;
	/**
	 * Index of the next entry purify sends; it starts at 0 and only grows.
	 */
	int contPurif = 0;
	/**
	 * Number of pictures parsed so far; the updateThumb loop runs while it is below 6, across all
	 * task instances.
	 */
	int contThumb = 0;
	/**
	 * Duration as returned by checaTranscoding, kept as text and parsed to int in updateThumb.
	 */
	String duracao = "0";

	/**
	 * Created once in enviaVideo; getUrl, getNome and checaTranscoding call it without a null
	 * check, so enviaVideo must run before them.
	 */
	private NotificationCompat.Builder builder = null;
	private int currentProgress = 0;

	/**
	 * The destino argument is kept in path and is only logged later.
	 */
	public VimeoZap(Context ctx, String login, String file, String destino) {
		token = login;
		arquivo = file;
		path = destino;
		mContext = ctx;
		urlsAnalize = new ArrayList<String>();
		thumbsAnalize = new ArrayList<String>();
	}

	// TESTA A CONEXAO COM A VIMEO
	public void ExecGetMe() {
		// Runs a connection check against the account endpoint; its result goes only to the log.
		new getMe().execute();
	}

	public void ExecSendVideo() {
		// Entry point of the upload chain; every later step is started by the callback of the one
		// before it.
		new getTicket().execute();
	}

	public class getMe extends AsyncTask<String, Void, String> {

		public getMe() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			// Never reassigned, so the task returns "n" whether or not the request succeeds.
			String response = "n";

			try {

				String url = "https://api.vimeo.com/me/";
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				// add request header
				con.setRequestMethod("GET");

				con.setRequestProperty("Authorization", "Bearer " + token);
				con.setRequestProperty("User-Agent", USER_AGENT);

				// getResponseCode sends the request; for an error status getInputStream then
				// throws, and the catch only logs it.
				int responseCode = con.getResponseCode();
				FileLog.e(TAG, "\nSending 'GET' request to URL : " + url);
				FileLog.e(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer res = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					res.append(inputLine);
				}
				in.close();

				FileLog.e(TAG, res.toString());
			} catch (Exception e) {
				FileLog.e(TAG, e.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String resultado) {

		}

	}

	// CONECTA E OBTEM O LINK DO TICKETS
	public class getTicket extends AsyncTask<String, Void, String> {
		public getTicket() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			// "0" marks a failed request, and onPostExecute only goes on to parseJson when the
			// value differs from it.
			String resposta = "0";

			try {

				String url = "https://api.vimeo.com/me/videos";
				URL obj = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

				// add request header
				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", USER_AGENT);
				con.setRequestProperty("Authorization", "Bearer " + token);

				// Form-encoded body asking for a streaming upload. writeBytes writes only the low
				// byte of each char, which is enough for this ASCII text.
				String urlParameters = "type=streaming";

				// Send post request
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();

				int responseCode = con.getResponseCode();
				FileLog.e(TAG, "\nSending 'POST' request to URL : " + url);
				FileLog.e(TAG, "Post parameters : " + urlParameters);
				FileLog.e(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer res = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					res.append(inputLine);
				}
				in.close();

				FileLog.e(TAG, res.toString());

				// Only reached when the whole body has been read; any exception before this leaves
				// resposta at "0".
				resposta = res.toString();
			} catch (Exception e) {
				FileLog.e(TAG, e.toString());
			}

			return resposta;
		}

		@Override
		protected void onPostExecute(String resultado) {
			// Runs on the main thread, so parseJson and the enviaVideo call it makes both run
			// there too.
			if (!resultado.equals("0")) {
				parseJson(resultado);
			}

		}

	}

	/**
	 * Wrapping the body in brackets lets a single JSON object be read as a one-element array, so
	 * the loop runs once. A missing key makes getString throw, and the catch only logs it, so no
	 * upload starts.
	 */
	public void parseJson(String strJson) {
		try {

			JSONArray js1 = new JSONArray("[" + strJson + "]");
			for (int i = 0; i < js1.length(); i++) {
				JSONObject objJson = js1.getJSONObject(i);
				FileLog.e(TAG, "upload_link_secure : " + objJson.getString("upload_link_secure"));
				FileLog.e(TAG, "ticket_id : " + objJson.getString("ticket_id"));

				urlUpload = objJson.getString("upload_link_secure");
				urlDelete = objJson.getString("complete_uri");

				arquivo = arquivo.replace("file://", "");
				arquivo = arquivo.replace("%20", " ");
				enviaVideo(objJson.getString("upload_link_secure"), arquivo);

			}

		} catch (Exception e) {
			FileLog.e(TAG, "erro : " + e.toString());
		}
	}

	/**
	 * Sends the file as the multipart field file_data to the ticket's upload link. Progress
	 * callbacks update notification 33, and a success moves on to getUrl.
	 */
	public void enviaVideo(final String url, final String video) {

		if (builder == null) {
			builder = new NotificationCompat.Builder(ApplicationLoader.applicationContext);
			builder.setSmallIcon(android.R.drawable.stat_sys_upload);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(LocaleController.getString("AppName", R.string.AppName));
			builder.setTicker("Gerando streaming...");
			builder.setContentText("Gerando streaming...");
			builder.setColor(Color.parseColor("#286d39"));
		}

		FileLog.e(TAG, "Envia arquivo: " + video);
		FileLog.e(TAG, "Envia arquivo: " + url);

		File myFile = new File(video);
		long Filesize = getFolderSize(myFile);
		FileLog.e(TAG, "******************** Arquivo existe: " + myFile.exists());
		RequestParams params = new RequestParams();
		try {
			params.put("file_data", myFile);
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Authorization", "Bearer " + token);
			// Timeout in milliseconds, just under ten seconds.
			client.setTimeout(9999);
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					// Whole percent written. For example, 50 of 200 bytes gives 25, and only
					// multiples of 5 refresh the notification.
					long progressPercentage = (long) 100 * bytesWritten / totalSize;
					if (progressPercentage % 5 == 0) {

						// Shifts the bar down by 40, so a finished upload shows 60, the value
						// getUrl sets next. At exactly 40 percent the result is 0, which makes the
						// bar indeterminate.
						currentProgress = Integer.parseInt(String.valueOf(progressPercentage - 40));
						builder.setProgress(100, currentProgress, currentProgress == 0);
						NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33, builder.build());
					}
				}

				@Override
				public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {

					try {
						String response = new String(responseBody, "UTF-8");
						FileLog.e(TAG, response);
						FileLog.e(TAG, "******************** Terminou upload");
						// Upload accepted; getUrl now completes it on the server.
						new getUrl().execute();

					} catch (Exception err) {
						err.printStackTrace();
						FileLog.e(TAG, "er0: " + err.toString());
					}
				}

				@Override
				public void onFailure(int statuscode, Header[] headers, byte[] responseBody, Throwable error) {
					FileLog.e(TAG, "er1: " + error.toString());
					FileLog.e(TAG, "er1: " + statuscode);
					if (headers != null) {
						for (Header h : headers) {
							FileLog.e(TAG, h.getName() + " : " + h.getValue());
						}
					}
					// Removes the notification. No later step is started, so the chain ends here.
					NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);

				}
			}

			);
		} catch (Exception e) {
			FileLog.e(TAG, "er2: " + e.toString());
		}

	}

	// EFETUA O PUT DE UPLOAD
	public class enviaVideoNovo extends AsyncTask<String, Void, String> {
		public enviaVideoNovo() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			// PUTs the raw file to urlUpload. The response headers are copied into a JSON object
			// only for the log, and the body is not read.
			String resposta = "0";

			try {

				File myFile = new File(arquivo);
				long Filesize = getFolderSize(myFile);
				FileLog.e(TAG, "tamanho: " + Filesize);

				DefaultHttpClient client = new DefaultHttpClient();
				HttpRequestBase request = new HttpPut(urlUpload);
				request.addHeader("Accept", "application/vnd.vimeo.*+json; version=3.2");
				request.addHeader("Authorization", "Bearer " + token);


				// The file bytes form the whole request body, labelled with the text form of the
				// multipart content type.
				HttpEntity httpEntity = new FileEntity(myFile, String.valueOf(ContentType.MULTIPART_FORM_DATA));

				((HttpPut) request).setEntity(httpEntity);

				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				FileLog.e(TAG, "statusCode: " + statusCode);
				JSONObject headersObject = new JSONObject();

				for (Header header : response.getAllHeaders()) {
					headersObject.put(header.getName(), header.getValue());
				}

				String responseAsString = headersObject.toString();

				JSONObject responseJson;
				JSONObject headers;
				try {
					responseJson = new JSONObject(responseAsString);

					headers = new JSONObject();
					for (Header header : response.getAllHeaders()) {
						headers.put(header.getName(), header.getValue());
					}
				} catch (Exception e) {
					responseJson = new JSONObject();
					headers = new JSONObject();
				}

				FileLog.e(TAG, "UPOU!!!!! " + responseJson);

			} catch (Exception e) {
				FileLog.e(TAG, "Other Error: " + e.toString());
			}

			return resposta;
		}

		@Override
		protected void onPostExecute(String resultado) {
			if (!resultado.equals("0")) {
				try {
					FileLog.e(TAG, "******************** Terminou upload");
					FileLog.e(TAG, resultado);
					new getUrl().execute();

				} catch (Exception e) {
					e.printStackTrace();
					FileLog.e(TAG, e.toString());
				}

			}

		}

	}

	public class getUrl extends AsyncTask<String, Void, String> {
		/**
		 * Default result. getHeaderField returns null when Location is absent, and onPostExecute
		 * checks for both cases.
		 */
		String resposta = "0";

		public getUrl() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks the step after the upload at 60 percent. This needs builder, which enviaVideo
			// has already created.
			currentProgress = 60;
			builder.setTicker("Convertendo vídeo...");
			builder.setContentText("Convertendo vídeo...");
			builder.setProgress(100, currentProgress, currentProgress == 0);
			NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33, builder.build());

		}

		@Override
		protected String doInBackground(String... urls) {
			try {

				// Sending a DELETE to complete_uri completes the upload. The code expects the
				// Location header of the reply to hold the video path in the form "/videos/<id>".
				String url = "https://api.vimeo.com" + urlDelete;
				FileLog.e(TAG, "***************** Pega os dados do upload : " + url);

				URL obj = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

				// add request header
				con.setRequestMethod("DELETE");
				con.setRequestProperty("User-Agent", USER_AGENT);
				con.setRequestProperty("Authorization", "Bearer " + token);

				// Get Response
				int responseCode = con.getResponseCode();
				FileLog.e(TAG, "\nSending 'DELETE' request to URL : " + url);
				FileLog.e(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer res = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					res.append(inputLine);
				}
				in.close();

				FileLog.e(TAG, res.toString());

				Map<String, List<String>> headerFields = con.getHeaderFields();
				Set<String> headerFieldsSet = headerFields.keySet();
				Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

				while (hearerFieldsIter.hasNext()) {

					String headerFieldKey = hearerFieldsIter.next();
					List<String> headerFieldValue = headerFields.get(headerFieldKey);

					FileLog.e(TAG, "Key : " + headerFieldKey + " ,Value : " + headerFieldValue);
				}

				// This header value, not the body, is what the task passes on to getNome.
				resposta = con.getHeaderField("Location");
				UserConfig.getCurrentUser();

			} catch (Exception e) {
				FileLog.e(TAG, e.toString());
			}

			return resposta;
		}

		@Override
		protected void onPostExecute(String resultado) {
			FileLog.e(TAG, "****** RESPOSTA: " + resultado);
			// sem o header Location nao ha video para seguir
			if (resultado != null && !resultado.equals("0")) {
				getNome(resultado);
			}

		}

	}

	/**
	 * Polls once a second through a Handler bound to the calling thread's Looper, so it must be
	 * called from a thread that has one, such as the main thread. Flag "1" reschedules with the
	 * bar at 70. Flag "2" inspects the message's file. Any other value stops polling without
	 * scheduling again.
	 */
	public void getNome(final String resposta) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ApplicationLoader.getInstance().getUploadVideo().equals("1")) {
					currentProgress = 70;
					builder.setTicker("Finalizando vídeo...");
					builder.setContentText("Finalizando vídeo...");
					builder.setProgress(100, currentProgress, currentProgress == 0);
					NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33, builder.build());

					FileLog.e(TAG, "Ainda upando!!!!!");
					getNome(resposta);
				} else if (ApplicationLoader.getInstance().getUploadVideo().equals("2")) {
					currentProgress = 80;
					builder.setTicker("Finalizando vídeo...");
					builder.setContentText("Finalizando vídeo...");
					builder.setProgress(100, currentProgress, currentProgress == 0);
					NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33, builder.build());

					FileLog.e(TAG, "Terminou de upar...");

					MessageObject messageObject = ApplicationLoader.getInstance().getMsgVideo();
					String FileVideo = "0";
					FileLog.e("VIMEO", "service: " + path);

					String nomevideo = "";
					File file = null;
					try {
						// Asks for the message's document to be loaded; a failure is only logged
						// and the path lookup below still runs.
						FileLoader.getInstance().loadFile(messageObject.messageOwner.media.document, true, false);
						FileLog.e("VIMEO", "Baixou...");
					} catch (Exception err) {
						FileLog.e("VIMEO", err.toString());
					}

					// The attach path is used first, and the loader's cache path serves as the
					// fallback when it is empty or the file is missing.
					if (messageObject.messageOwner.attachPath != null && messageObject.messageOwner.attachPath.length() != 0) {
						file = new File(messageObject.messageOwner.attachPath);
					}
					if (file == null || !file.exists()) {
						file = FileLoader.getPathToMessage(messageObject.messageOwner);
					}

					// Uri.fromFile gives a file URI string, so path separators are "/" for the
					// split below.
					FileVideo = String.valueOf(Uri.fromFile(file));
					FileLog.e("VIMEO", "service: " + FileVideo);

					if (FileVideo.contains("_")) {

						String caminho = FileVideo;
						String extension = "";

						// Takes the last path segment and then strips the extension. For example,
						// ".../video_abc123.mp4" gives "video_abc123.mp4", then "video_abc123",
						// and arr2[1] becomes "abc123".
						String[] arr = caminho.split("/");
						FileLog.e("VIMEO", messageObject.messageOwner.attachPath);
						int qdade = arr.length - 1;
						nomevideo = arr[qdade];
						int i = caminho.lastIndexOf('.');
						int p = Math.max(caminho.lastIndexOf('/'), caminho.lastIndexOf('\\'));
						// A dot counts as the extension only when it lies after the last
						// separator, so a dot in a folder name is ignored.
						if (i > p) {
							extension = caminho.substring(i + 1);
						}

						nomevideo = nomevideo.replace("." + extension, "");

						FileLog.e("VIMEO", "service:" + nomevideo);

						String[] arr2 = nomevideo.split("_");
						// A name with no text after the underscore splits into fewer than two
						// parts, so polling goes on instead of reading index 1.
						if (arr2.length < 2) {
							FileLog.e(TAG, "Upado mas não pegou o nome ainda..");
							getNome(resposta);
							return;
						}
						FileLog.e("VIMEO", "service nomeNovo:" + arr2[1]);

						// For example, "/videos/123456" becomes video_id "123456".
						video_id = resposta.replace("/videos/", "");
						sendAmazonNew(resposta, arr2[1]);

					} else {
						FileLog.e(TAG, "Upado mas não pegou o nome ainda..");
						getNome(resposta);
					}

				}
			}
		}, 1000);
	}

	/**
	 * Reports the Vimeo video path and the name taken from the file to the app server with basic
	 * auth. A success then starts the metadata update and the transcoding poll together.
	 */
	public void sendAmazonNew(String urlNova, String nomevid) {

		TLRPC.User usera = UserConfig.getCurrentUser();
		// Resetting the flag to "0" means any getNome pass that is still queued stops at its
		// checks.
		ApplicationLoader.getInstance().setUploadVideo("0");

		final String nome = nomevid;
		// Values are joined without URL encoding, for example
		// "?id=abc123&dono=42&video=/videos/123456".
		String url_a = Variaveis.URL_AMAZON + "/video_update.php?id=" + nome + "&dono=" + usera.id + "&video=" + urlNova;

		FileLog.e(TAG, "******* UPDATE AMAZON:" + url_a);

		final AsyncHttpClient client = new AsyncHttpClient();

		client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
		client.get(mContext, url_a, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
				try {
					String str = new String(responseBody, "UTF-8");
					Log.e(TAG, str);
					// updateVideo runs on a background thread while checaTranscoding starts its
					// own request, so neither step waits for the other.
					new updateVideo().execute();
					checaTranscoding();

				} catch (Exception e) {
					Log.e(TAG, "ERRO: " + e.toString());

				}
			}

			@Override
			public void onFailure(int statuscode, Header[] headers, byte[] responseBody, Throwable erro) {
				Log.e(TAG, "ERRO: " + erro.toString());
			}

		}

		);

	}

	public class updateVideo extends AsyncTask<String, Void, String> {
		public updateVideo() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			// Stays "0" if any step throws; onPostExecute ignores the result either way.
			String response = "0";

			try {

				TLRPC.User usera = UserConfig.getCurrentUser();

				String meuNome;

				// With no last name the title is only the first name, for example "upload by Ana".
				if (usera.last_name == null) {
					meuNome = usera.first_name;
				} else {
					meuNome = usera.first_name + " " + usera.last_name;
				}

				String url = "https://api.vimeo.com/videos/" + video_id;

				StringEntity entity = new StringEntity("{\"name\":\"nome\",\"embed.logos.vimeo\":\"false\"}", "UTF-8");
				URL obj = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

				// add request header
				con.setRequestMethod("PATCH");

				con.setRequestProperty("Authorization", "Bearer " + token);
				con.setRequestProperty("Content-Type", "application/json");

				// Send patch request
				String nome = "upload by " + meuNome;

				con.setDoOutput(true);

				String urlParameters = "{\"name\": \"" + nome
						+ "\",\"embed.buttons.hd\": true,\"embed.buttons.embed\": false,\"embed.buttons.share\": false,\"embed.buttons.watchlater\": false,\"embed.buttons.like\": false,\"embed.logos.custom.sticky\": true,\"embed.logos.vimeo\": false,\"embed.logos.color\": \"#286d39\",\"embed.logos.custom.active\": true,\"embed.logos.custom.link\": \"http://app.example/\"}";
				// This nested object is the body that is actually written. It sets the title and
				// the embed player's color, logo and buttons.
				String dados = "{\"name\": \"" + nome
						+ "\",\"embed\": { \"color\": \"#286d39\", \"logos\": { \"vimeo\": false, \"custom\": { \"active\": true, \"link\": \"http://app.example/\", \"sticky\": true } } , \"buttons\": { \"hd\": true, \"embed\": false, \"share\": false, \"watchlater\": false, \"like\": false } } }";

				FileLog.e(TAG, "Dados PATCH : " + dados);

				// The body is written as UTF-8, so non-ASCII names are sent as multibyte
				// sequences.
				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
				wr.write(dados);
				wr.flush();
				wr.close();

				int responseCode = con.getResponseCode();
				FileLog.e(TAG, "\nSending 'PATCH' request to URL : " + url);

				FileLog.e(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer res = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					res.append(inputLine);
				}
				in.close();

				Map<String, List<String>> headerFields = con.getHeaderFields();
				Set<String> headerFieldsSet = headerFields.keySet();
				Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

				while (hearerFieldsIter.hasNext()) {

					String headerFieldKey = hearerFieldsIter.next();
					List<String> headerFieldValue = headerFields.get(headerFieldKey);

					FileLog.e(TAG, "Key : " + headerFieldKey + " ,Value : " + headerFieldValue);
				}

				FileLog.e(TAG, res.toString());
				response = res.toString();

			} catch (Exception e) {
				FileLog.e(TAG, e.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String resultado) {

		}

	}

	/**
	 * Reads the video's duration and status, then decides after two seconds. If the status is
	 * "available" it moves on to thumbnails, and if it is "uploading" it shows an error toast and
	 * drops the notification. Any other status polls again. A failed request is only logged and
	 * polling stops.
	 */
	public void checaTranscoding() {

		final AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Authorization", "Bearer " + token);
		client.setTimeout(9999);
		client.get("https://api.vimeo.com/videos/" + video_id, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {

				try {
					String response = new String(responseBody, "UTF-8");

					FileLog.e(TAG, "******************** Verifica status");

					JSONArray js1 = new JSONArray("[" + response + "]");
					// If the body does not parse, the catch below runs and no further poll is
					// scheduled.
					String statusEnc = "0";
					for (int i = 0; i < js1.length(); i++) {
						JSONObject objJson = js1.getJSONObject(i);

						FileLog.e(TAG, "duration : " + objJson.getString("duration"));
						FileLog.e(TAG, "status : " + objJson.getString("status"));
						// Saved for updateThumb, which turns it into the upper bound of the random
						// picture time.
						duracao = objJson.getString("duration");
						statusEnc = objJson.getString("status");

					}

					Handler handler = new Handler();
					final String finalStatusEnc = statusEnc;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (finalStatusEnc.equals("available")) {

								currentProgress = 95;
								builder.setTicker("Gerando url...");
								builder.setContentText("Gerando url...");
								builder.setProgress(100, currentProgress, currentProgress == 0);
								NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33, builder.build());

								new updateThumb().execute();

							} else if (finalStatusEnc.equals("uploading")) {

								try {
									Toast.makeText(mContext, LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro), Toast.LENGTH_SHORT).show();
								} catch (Exception ex) {

								}
								NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);

							} else {
								checaTranscoding();
							}
						}
					}, 2000);

				} catch (Exception err) {
					err.printStackTrace();
					FileLog.e(TAG, "er0: " + err.toString());
				}
			}

			@Override
			public void onFailure(int statuscode, Header[] headers, byte[] responseBody, Throwable error) {
				FileLog.e(TAG, "er1: " + error.toString());
				FileLog.e(TAG, "er1: " + statuscode);
				if (headers != null) {
					for (Header h : headers) {
						FileLog.e(TAG, h.getName() + " : " + h.getValue());
					}
				}
			}
		}

		);
	}

	/**
	 * Creates Vimeo pictures at chosen times and stores each one's link and letter label for
	 * purify.
	 */
	public class updateThumb extends AsyncTask<String, Void, String> {
		public updateThumb() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			String resposta = "0";

			try {

				String adadas = "A";
				int inte = 0;
				// contThumb is a field, so a new task picks up the count where the last one
				// stopped; once it reaches 6 the loop body is skipped entirely.
				while (contThumb < 6) {

					Thread.sleep(1000);
					int min = 1;
					int max = Integer.parseInt(duracao);
					int tempo;

					Random r = new Random();

					if (inte == 0) {
						// The first picture is always taken at second 1. Later ones are random in
						// [1, duration], for example duration 30 gives nextInt(30) + 1, which is 1
						// to 30. A duration of 0 makes nextInt throw, and the outer catch ends the
						// loop.
						tempo = 1;
					} else {
						tempo = r.nextInt((max - min) + 1) + min;
					}

					// Passes 0 to 4 get the labels A to E. Any later pass keeps the last label
					// assigned, E.
					if (inte == 0) {
						adadas = "A";
					} else if (inte == 1) {
						adadas = "B";
					} else if (inte == 2) {
						adadas = "C";
					} else if (inte == 3) {
						adadas = "D";
					} else if (inte == 4) {
						adadas = "E";
					}

					FileLog.e(TAG, "Tempo thumb:" + tempo);

					String url = "https://api.vimeo.com/videos/" + video_id + "/pictures";

					HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();

					con.setRequestMethod("POST");
					con.setRequestProperty("User-Agent", USER_AGENT);
					con.setRequestProperty("Authorization", "Bearer " + token);

					// Form body asking Vimeo to make a picture at the given second and set it
					// active.
					String urlParameters = "time=" + tempo + "&active=true";

					con.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(urlParameters);
					wr.flush();
					wr.close();

					int responseCode = con.getResponseCode();
					FileLog.e(TAG, "========================================");
					FileLog.e(TAG, "ATUALIZA THUMB");
					FileLog.e(TAG, "========================================");
					FileLog.e(TAG, "\nSending 'POST' request to URL : " + url);
					FileLog.e(TAG, "Post parameters : " + urlParameters);
					FileLog.e(TAG, "Response Code : " + responseCode);

					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer res = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						res.append(inputLine);
					}
					in.close();

					FileLog.e(TAG, res.toString());
					resposta = res.toString();
					try {

						JSONArray js = new JSONArray("[" + resposta + "]");
						for (int j = 0; j < js.length(); j++) {

							JSONObject objJson = js.getJSONObject(j);

							String sizes = objJson.getString("sizes");

							FileLog.e(TAG, "************* Converte: " + sizes);

							JSONArray jsa = new JSONArray(sizes);

							String linkAnalisar = "0";
							// The link of the last entry in sizes wins. An empty sizes array
							// stores "0" as the link.
							for (int k = 0; k < jsa.length(); k++) {
								JSONObject objJsona = jsa.getJSONObject(k);
								FileLog.e(TAG, "************* IMAGES");
								FileLog.e(TAG, "--> sizes : " + objJsona.getString("link"));
								linkAnalisar = objJsona.getString("link");
							}

							urlsAnalize.add(linkAnalisar);
							thumbsAnalize.add(adadas);

							FileLog.e(TAG, "--> contThumb : " + contThumb);
							// Counts only pictures whose reply parsed; a parse failure leaves the
							// count unchanged, so the loop tries again.
							contThumb++;

						}

					} catch (Exception e) {
						FileLog.e(TAG, "erro : " + e.toString());
					}

					inte++;
				}
			} catch (Exception e) {
				FileLog.e(TAG, e.toString());
				resposta = "0";
			}
			return resposta;
		}

		@Override
		protected void onPostExecute(String resultado) {
			// Fewer than five links starts another task, which continues from the shared
			// contThumb. Otherwise purify starts with index 0.
			if (urlsAnalize.size() < 5) {
				new updateThumb().execute();
			} else {
				purify(urlsAnalize.get(0), thumbsAnalize.get(0));
			}

		}

	}

	/**
	 * Sends entry vezes and calls itself two seconds later with the next index. When vezes equals
	 * the list size the check still passes, get throws, and the catch ends the chain.
	 */
	public void contaPurify(final int vezes) {
		FileLog.e(TAG, "vezes : " + vezes);
		FileLog.e(TAG, "urlsAnalize : " + urlsAnalize.size());
		if (vezes <= urlsAnalize.size()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						purify(urlsAnalize.get((vezes)), thumbsAnalize.get((vezes)));
						contaPurify(vezes + 1);
					} catch (Exception err) {
						FileLog.e(TAG, err.toString());
					}
				}
			}, 2000);
		}
	}

	/**
	 * Adds up file lengths recursively for a directory; for a single file it is just that file's
	 * length.
	 */
	public static long getFolderSize(File f) {
		long size = 0;
		if (f.isDirectory()) {
			for (File file : f.listFiles()) {
				size += getFolderSize(file);
			}
		} else {
			size = f.length();
		}
		return size;
	}

	/**
	 * For example, len 10 gives ten characters, each picked uniformly from the 62 in AB.
	 */
	public String randomString(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(AB.charAt(rnd.nextInt(AB.length())));
		return sb.toString();
	}

	private void copy(String origem) {
		// arquivo is reassigned before the copy, so it names the new random file even when
		// copyFile throws.
		arquivo = Environment.getExternalStorageDirectory() + "/Android/data/org.telegram.messenger.zapzap/videos/" + randomString(10) + ".mp4";
		File src = new File(origem);
		File dst = new File(arquivo);
		try {
			FileUtils.copyFile(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the local file on an FTP server under a random name and records the public link in
	 * urlZap. If login fails, urlZap is left as it was.
	 */
	public class ftpEnviaVideo extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			FileLog.e(TAG, "FTP: You are in progress update ... ");
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				FTPClient con = null;
				con = new FTPClient();
				con.connect("203.0.113.10");

				if (con.login("FTP_USER", "FTP_PASSWORD")) {
					File cacheDir = mContext.getCacheDir();
					File fileLocal = new File(arquivo);
					if (fileLocal.exists()) {
						FileLog.e(TAG, "novo arquivo: " + arquivo);
						con.enterLocalPassiveMode();
						// Binary mode keeps the video bytes unchanged in transit; passive mode has
						// the client open the data connection.
						con.setFileType(FTP.BINARY_FILE_TYPE);

						String caminho = arquivo;
						String extension = "mp4";

						String[] arr = caminho.split("/");
						int qdade = arr.length - 1;
						String nomevideo = arr[qdade];
						// The extension comes from the last segment only and defaults to "mp4"
						// when that segment has no dot.
						int i = caminho.lastIndexOf('.');
						int p = Math.max(caminho.lastIndexOf('/'), caminho.lastIndexOf('\\'));
						if (i > p) {
							extension = caminho.substring(i + 1);
						}

						FileLog.e(TAG, "ftp nome: " + nomevideo.replace("-", "").replace("_", ""));

						FileInputStream in = new FileInputStream(fileLocal);

						// Three random 10-character blocks joined by dashes, plus the extension,
						// so the stored name does not depend on the local name.
						String nomerand = randomString(10) + "-" + randomString(10) + "-" + randomString(10) + "." + extension;
						FileLog.e(TAG, "ftp nome criado: " + nomerand);

						boolean result = con.storeFile("/videos/" + nomerand, in);
						in.close();

						if (result) {
							FileLog.e(TAG, "FTP: succeeded");
							urlZap = "http://203.0.113.10/videos/" + nomerand;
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
			// The same text is returned whatever happened; urlZap carries the real outcome.
			return ("You are at FTP");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			FileLog.e(TAG, "FTP: Enviando arquivo... " + values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			FileLog.e(TAG, "FTP: " + result);

			if (urlZap != null && !urlZap.equals("0")) {

			}

		}
	}

	// CRIA O VIDEO NA VIMEO A PARTIR DO LINK DO ARQUIVO
	public class geraVideo extends AsyncTask<String, Void, String> {
		public geraVideo() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			String resposta = "0";

			try {

				String url = "https://api.vimeo.com/me/videos";
				FileLog.e(TAG, "***************** Pega os dados do upload : " + url);

				URL obj = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

				// add request header
				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", USER_AGENT);
				con.setRequestProperty("Authorization", "Bearer " + token);

				// urlZap is sent without URL encoding as the link that Vimeo pulls the file from.
				String urlParameters = "type=pull&link=" + urlZap;
				FileLog.e(TAG, "urlParameters : " + urlParameters);
				// Send post request
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();

				// Get Response
				int responseCode = con.getResponseCode();
				FileLog.e(TAG, "\nSending 'POST' request to URL : " + url);
				FileLog.e(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer res = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					res.append(inputLine);
				}
				in.close();

				FileLog.e(TAG, res.toString());

				Map<String, List<String>> headerFields = con.getHeaderFields();
				Set<String> headerFieldsSet = headerFields.keySet();
				Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

				while (hearerFieldsIter.hasNext()) {

					String headerFieldKey = hearerFieldsIter.next();
					List<String> headerFieldValue = headerFields.get(headerFieldKey);

					FileLog.e(TAG, "Key : " + headerFieldKey + " ,Value : " + headerFieldValue);
				}

				resposta = res.toString();
				UserConfig.getCurrentUser();

			} catch (Exception e) {
				FileLog.e(TAG, e.toString());
			}

			return resposta;
		}

		@Override
		protected void onPostExecute(String resultado) {
			if (!resultado.equals("0")) {
				try {

					JSONArray js1 = new JSONArray("[" + resultado + "]");
					for (int i = 0; i < js1.length(); i++) {
						JSONObject objJson = js1.getJSONObject(i);

						FileLog.e(TAG, "**** LINK DO VIDEO : " + objJson.getString("link"));
						String video = (objJson.getString("link")).replace("https://vimeo.com/", "/videos/");
						getNome(video);
					}

				} catch (Exception e) {
					FileLog.e(TAG, "erro : " + e.toString());
				}

			}

		}

	}

	/**
	 * Sends one picture link and its label to the app server, then on any reply calls itself with
	 * the next index until contPurif passes 4. Starting from 0, that reads indexes 0 through 5,
	 * six requests in all, and then removes notification 33.
	 */
	public void purify(String url, String thumb) {
		try {
			// Only the link is URL-encoded. URLEncoder throws UnsupportedEncodingException, a
			// subclass of IOException, which is why that is the exception caught at the end.
			String url_a = Variaveis.URL_AMAZON + "/video_purify.php?url=" + URLEncoder.encode(url, "utf-8") + "&thumb=" + thumb + "&video=" + video_id;
			FileLog.e(TAG, "******* PURIFY:" + url_a);

			final AsyncHttpClient client = new AsyncHttpClient();

			client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
			// Timeout in milliseconds, about sixteen minutes, which leaves the server plenty of
			// time per picture.
			client.setTimeout(999999);
			client.get(mContext, url_a, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
					try {
						String str = new String(responseBody, "UTF-8");
						Log.e(TAG, str);
						// contPurif already names the entry this reply belongs to, so it is
						// increased before the next entry is read.
						if (contPurif > 4) {

							NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);
						} else {
							contPurif++;
							purify((urlsAnalize.get(contPurif)), (thumbsAnalize.get(contPurif)));
						}

					} catch (Exception e) {
						Log.e(TAG, "ERRO: " + e.toString());

					}
				}

				@Override
				public void onFailure(int statuscode, Header[] headers, byte[] responseBody, Throwable erro) {
					Log.e(TAG, "ERRO: " + erro.toString());
					// A failure goes on with the next index, as a success does.
					if (contPurif > 4) {

						NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);
					} else {
						contPurif++;
						purify((urlsAnalize.get(contPurif)), (thumbsAnalize.get(contPurif)));
					}
				}

			}

			);
		} catch (IOException e) {
			Log.e(TAG, "ERRO: " + e.toString());
		}
	}

}
