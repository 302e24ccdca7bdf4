/*
 * Uploads a local video file to the Vimeo API and then reports the resulting video id to the
 * server at Variaveis.URL_AMAZON. ExecSendVideo starts a chain of asynchronous steps: getTicket
 * opens an upload ticket, parseJson reads it, enviaVideo posts the file, getUrl completes the
 * upload, getNome polls a shared upload flag and derives the database name, and gravaDB records
 * the pair. The steps share state through instance fields: urlUpload and urlDelete from the
 * ticket, video_id and NomeDB from getNome, and the notification builder and progress that every
 * step updates under notification id 33. A second chain posts thumbnails (updateThumb), sends each
 * to the server (purify or contaPurify), and renames the video and sets its embed options
 * (sendAmazonNew, updateVideo).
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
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

/**
 * Uploads a video to Vimeo and registers it on the server.
 */

public class VimeoZapServer {

    /** Characters used by randomString. */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /** Random source used by randomString. */
    static SecureRandom rnd = new SecureRandom();

    private final String USER_AGENT = "Mozilla/5.0";

    /** The path. */
    String path;
    
    /** Upload state and identifiers. */
    String token, arquivo, urlZap, TAG = "VIMEO", urlUpload, urlDelete, video_id = "0", duracao = "0", NomeDB = "0";
    
    /** The m context. */
    Context mContext;
    
    /** The purify and thumb counters. */
    int contPurif = 0, contThumb = 0;
    
    /** The thumbnail links and their labels to analyze. */
    ArrayList<String> urlsAnalize, thumbsAnalize;

	/**
	 * Created lazily by enviaVideo and reused afterwards; getNome writes to it without a null
	 * check, so enviaVideo must have run first.
	 */
	private NotificationCompat.Builder builder = null;

	/**
	 * Percentage from 0 to 100 shown in the notification; passing currentProgress == 0 as the
	 * indeterminate flag makes the bar spin until the first real value arrives.
	 */
	private int currentProgress = 0;

    /**
     * Instantiates a new vimeo.
     *
     * @param mContext the context
     * @param token the token
     * @param arquivo the video file
     * @param path the path
     */
    public VimeoZapServer(Context mContext, String token, String arquivo, String path) {
        this.token = token;
        this.arquivo = arquivo;
        this.path = path;
        this.mContext = mContext;
        // Both lists start empty and are filled in step by updateThumb, so an index always names
        // the same thumbnail in both.
        urlsAnalize = new ArrayList<String>();
        thumbsAnalize = new ArrayList<String>();
    }

    
    /**
     * Send video.
     */
    public void ExecSendVideo() {
        // Entry point of the upload chain; each later step is started from the callback of the
        // step before it, so this call returns at once.
        new getTicket().execute();
    }

    /**
     * Parses the json.
     *
     * @param jsonLine the json line
     */
    public void parseJson(String jsonLine) {
        try {
            // The response is a single JSON object; wrapping it in brackets lets it be read as a
            // one-element array, so the loop body runs once per ticket.
            JSONArray ja = new JSONArray("[" + jsonLine + "]");
            JSONObject jo;

            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);

                FileLog.e(TAG, "upload_link_secure : " + jo.getString("upload_link_secure"));
                FileLog.e(TAG, "ticket_id : " + jo.getString("ticket_id"));
                // urlDelete keeps complete_uri, which getUrl later calls with DELETE to finish the
                // upload.
                urlUpload = jo.getString("upload_link_secure");
                urlDelete = jo.getString("complete_uri");
                arquivo = arquivo.replace("file://", "");
                arquivo = arquivo.replace("%20", " ");
                this.enviaVideo(jo.getString("upload_link_secure"), this.arquivo);
            }
        } catch (Exception e) {
            FileLog.e(TAG, "erro : " + e.toString());
        }
    }

    /**
     * Envia video.
     *
     * @param url the url
     * @param video the video
     */
    public void enviaVideo(String url, String video) {

    	// Built only on the first upload; later calls and getNome reuse the same builder, so its
    	// title, icon and colour are set once.
    	if ( builder == null
    			) {
    		
    		builder =

    				new NotificationCompat.Builder(ApplicationLoader.applicationContext)
    		.setSmallIcon(android.R.drawable.stat_sys_upload)
    		.setWhen(System.currentTimeMillis())
    		.setContentTitle(LocaleController.getString("AppName", R.string.AppName))
    		.setTicker("Gerando streaming...")
    		.setContentText("Gerando streaming...")
    		.setColor(Color.parseColor("#286d39"));
    	}

        FileLog.e(TAG, "Envia arquivo: " + video);
        FileLog.e(TAG, "Envia arquivo: " + url);

        File myFile = new File(video);

        FileLog.e(TAG, "******************** Arquivo existe: " + myFile.exists());

        RequestParams params = new RequestParams();

        try {
            // RequestParams reads the file when the request is sent; if the file is missing, put
            // throws FileNotFoundException and the outer catch logs it as er2, so no request is
            // made.
            params.put("file_data", myFile);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Authorization", "Bearer " + this.token );
            // AsyncHttpClient takes this value in milliseconds, so the timeout is about ten
            // seconds.
            client.setTimeout(9999);
			
    		client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					
					// Scaling by 100 before dividing keeps integer precision: 50 of 200 bytes
					// gives 5000 / 200 = 25, a multiple of 5, so the notification updates; 48 of
					// 200 gives 24 and is skipped.
					long scaledBytes = (bytesWritten * 100);
					long progressPercentage = (scaledBytes / totalSize);
					if ( ( progressPercentage % 5 ) == 0 ) {
						
						// Converts the long percentage to int through its decimal text; values
						// stay within 0 to 100.
						currentProgress = Integer.parseInt( String.valueOf( progressPercentage ) );
						// Updates the progress bar
						builder.setProgress(100, currentProgress, currentProgress == 0);
						// Issues the notification
						NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33,builder.build());
					}

				}

				@Override 
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

					try {
						String str = new String(bytes, "UTF-8");
						FileLog.e(TAG, str );
						FileLog.e(TAG, "******************** Terminou upload" );

						// The file bytes are on the server, but the upload is finished only by the
						// DELETE in getUrl.
						new getUrl().execute();

					} catch (Exception e) {
						e.printStackTrace();
						FileLog.e(TAG, "er0: " + e.toString() );
					}
				}

				@Override 
				public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

					FileLog.e(TAG, "er1: " + throwable.toString() );
					FileLog.e(TAG, "er1: " + statusCode );
					if ( headers != null) {
						for(Header header:headers)
						{
							FileLog.e(TAG, header.getName()+" : "+header.getValue() );
						}
					}

					// Removes the progress notification; no step after this one runs.
					NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);

				}

			});

        } catch (Exception e) {
            FileLog.e(TAG, "er2: " + e.toString() );
        }

    }

    /**
     * Waits until the upload is done, then reads the video name and stores it.
     *
     * @param link the link
     */
    public void getNome(final String link){
        
        // new Handler() binds to the Looper of the calling thread; getUrl.onPostExecute calls
        // getNome on the UI thread, so each later poll also runs there.
        Handler handler= new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {

				// The flag set elsewhere in ApplicationLoader decides the branch: "1" polls again
				// in one second, "2" goes on to read the name, and any other value, such as the
				// "0" that gravaDB sets, ends the polling.
				if ( ApplicationLoader.getInstance().getUploadVideo().equals("1")
						) {

					currentProgress = 99;
					builder.setTicker("Finalizando vídeo...");
					builder.setContentText("Finalizando vídeo...");
					builder.setProgress(100, currentProgress, currentProgress == 0);
					// Issues the notification
					NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33,builder.build());

					FileLog.e(TAG, "Ainda upando!!!!!");

					// Each poll schedules the next one, with no retry limit, for as long as the
					// flag stays "1".
					VimeoZapServer.this.getNome( link );
				}
				else 
					if ( ApplicationLoader.getInstance().getUploadVideo().equals("2"))
					{

						currentProgress = 99;
						builder.setTicker("Finalizando vídeo...");
						builder.setContentText("Finalizando vídeo...");
						builder.setProgress(100, currentProgress, currentProgress == 0);
						// Issues the notification
						NotificationManagerCompat.from(ApplicationLoader.applicationContext).notify(33,builder.build());

						FileLog.e(TAG, "Terminou de upar...");

						// The same message whose document getTicket loaded before the upload.
						MessageObject msg = ApplicationLoader.getInstance().getMsgVideo();

						Uri FileVideo  = null;

						FileLog.e("VIMEO", "service: " + path );

						try {

							// Asks FileLoader to fetch the document; an exception here is only
							// logged, and the path is resolved below either way.
							FileLoader.getInstance().loadFile(msg.messageOwner.media.document, true, false);

							FileLog.e("VIMEO", "Baixou..." );

						} catch (Exception e) {
							FileLog.e("VIMEO", e.toString() );
						}

						File f = null;
						// The attach path is preferred; when it is empty or names a missing file,
						// the path is taken from the message itself.
						if (msg.messageOwner.attachPath != null && msg.messageOwner.attachPath.length() != 0) {
							f = new File(msg.messageOwner.attachPath);
						}

						if (f == null || !f.exists()) {
							f = FileLoader.getPathToMessage(msg.messageOwner);
						}

						FileVideo = Uri.fromFile(f);
						FileLog.e("VIMEO", "service: " + FileVideo );

						// The name carries the database key after its first underscore; without
						// one the name may not be ready yet, so the poll is repeated.
						if ( f.getName().contains("_") ) {

							String extension = "";
							String caminho = FileVideo.toString();
							String[] separated = caminho.split("/");
							FileLog.e("VIMEO", msg.messageOwner.attachPath );
							String nomevideo = separated[separated.length - 1];

							// An extension is taken only when the last dot comes after the last
							// slash, so a dot in a folder name is not read as one.
							int i = caminho.lastIndexOf('.');
							int p = Math.max(caminho.lastIndexOf('/'), caminho.lastIndexOf('\\'));    	 

							if (i > p) {
								extension = caminho.substring(i+1);
							}

							// Removes every occurrence of "." plus the extension, leaving the bare
							// name.
							nomevideo = nomevideo.replace("." + extension,"");

							FileLog.e("VIMEO", "service:" + nomevideo );

							String[] nomeNovo = nomevideo.split("_");
							FileLog.e("VIMEO", "service nomeNovo:" + nomeNovo[1] );
							
							video_id = link.replace("/videos/", "");
							NomeDB = nomeNovo[1];

							FileLog.e(TAG, "**************************************************");
							FileLog.e(TAG, "******************** Disponível");
							FileLog.e(TAG, "**************************************************");

							// Stops the polling: this branch schedules no further run.
							gravaDB();

						}  else 
						{
							FileLog.e(TAG, "Upado mas não pegou o nome ainda..");
							VimeoZapServer.this.getNome( link );
						}
                    
                }
                
            }
        }, 1000);

    }
    
    
    
    /**
     * Grava db.
     */
    public void gravaDB() {
    	
		TLRPC.User usera = UserConfig.getCurrentUser();
		// Setting the flag to "0" makes any later getNome poll take neither branch.
		ApplicationLoader.getInstance().setUploadVideo( "0" );
		// The query values go in without URL encoding; NomeDB, the user id and video_id are joined
		// as raw text.
		String url_a = Variaveis.URL_AMAZON + "/videos/update.php?id=" + NomeDB + "&dono=" + usera.id + "&video=" + video_id;
	
		FileLog.e(TAG, "******* UPDATE AMAZON:" + url_a);
			
		AsyncHttpClient client = new AsyncHttpClient();
		// Every call to the server at Variaveis.URL_AMAZON uses the same basic-auth pair.
		client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);

		client.get(mContext, url_a, 

				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// called when response HTTP status is "200 OK"
						
						try {
							
							FileLog.e(TAG, "**************************************************");
		                    FileLog.e(TAG, "******************** GRAAVDO NO BANCO DE DADOS");
		                    FileLog.e(TAG, "**************************************************");
		                    
		                    // A stored record is the last step of the upload chain, so the
		                    // progress notification is removed here.
		                    NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);
		                    
		                    String str = new String(responseBody, "UTF-8");
		                    Log.e(TAG, str );
		                        
		                }catch (Exception e) {
		                    
		                	Log.e(TAG, "ERRO: " + e.toString() );
		                }
		            }
		    
		            @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		        // called when the request fails
		    	
		    	Log.e(TAG, "ERRO: " + e.toString() );
		    }

			});

    }


    /**
     * Sends the uploaded video to the server.
     *
     * @param link the link
     * @param nome the video name
     */
 	public void sendAmazonNew(String link, String nome) {
    	
		TLRPC.User usera = UserConfig.getCurrentUser();
		ApplicationLoader.getInstance().setUploadVideo( "0" );
		// Same reporting pattern as gravaDB but to a different script, with the caller's link and
		// name in place of video_id and NomeDB.
		String url_a = Variaveis.URL_AMAZON + "/video_update.php?id=" + nome
				+ "&dono=" + usera.id + 
				"&video=" + link;

		FileLog.e(TAG, "******* UPDATE AMAZON:" + url_a);


		AsyncHttpClient client = new AsyncHttpClient();
		client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
		client.get(mContext, url_a, 

				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// called when response HTTP status is "200 OK"

						try {

							String str = new String(responseBody, "UTF-8");
							Log.e(TAG, str);

							// Renaming the video and setting its embed options begins only after
							// the server has answered with success.
							new updateVideo().execute();


						} catch (Exception e) {

							Log.e(TAG, "ERRO: " + e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						// called when the request fails

						Log.e(TAG, "ERRO: " + e.toString());
					}

				});

	}

    
    /**
     * Conta purify.
     *
     * @param vezes the vezes
     */
    public void contaPurify( final int vezes ) {

    	FileLog.e(TAG, "vezes : " + vezes);
    	FileLog.e(TAG, "urlsAnalize : " + this.urlsAnalize.size() );

    	// Schedules one thumbnail at index vezes every two seconds and then recurses with vezes +
    	// 1; an index past the list end makes get throw, the catch logs it, and no further run is
    	// scheduled.
    	if ( vezes <=  this.urlsAnalize.size() ) {

	        Handler handler= new Handler();
	        handler.postDelayed(new Runnable(){
	            public void run() {
	    
	                try {
	    
	                	purify(urlsAnalize.get(vezes), thumbsAnalize.get(vezes));
	                    
	                    contaPurify( vezes + 1 );
	                    
	                    
	                }  catch (Exception e) {
	                    FileLog.e(TAG, e.toString() );
	                }
	                    
	            }
	        }, 2000);

    	}

    }
    

    /**
     * Gets the folder size.
     *
     * @param dir the dir
     * @return the folder size
     */
    public static long getFolderSize(java.io.File dir) {
        // Adds up file lengths, recursing into subfolders; for a plain file it returns that file's
        // own length.
        long size = 0;
        if (dir.isDirectory()) {
            for (java.io.File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
        } else {
            size += dir.length();
        }
        return size;
    }

    /**
     * Random string.
     *
     * @param len the len
     * @return the string
     */
    public String randomString(int len ){
    	   // Each of the len characters is drawn on its own from the 62-character AB alphabet with
    	   // the SecureRandom instance.
    	   StringBuilder sb = new StringBuilder( len );
    	   for( int i = 0; i < len; i++ ) 
    	      sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
    	   return sb.toString();
    	}
    
    /**
     * Copy.
     *
     * @param original the original
     */
    @SuppressWarnings("resource")
	private void copy(String original ) {
    	// arquivo is replaced with a fresh random ten-character .mp4 name before copying, so later
    	// steps read the copy; after an IOException arquivo still names the new path.
    	this.arquivo = Environment.getExternalStorageDirectory() + "/Android/data/org.telegram.messenger.custom/videos/" + randomString(10) + ".mp4";
    	try {
            FileUtils.copyFile(new File(original), new File(this.arquivo ));
        } catch (IOException e) {
            e.printStackTrace();
        }
    	
    };
    
    
    /**
     * Purify.
     *
     * @param link the link
     * @param thumb the thumb
     */
    public void purify( String link, String thumb ) {
        try {

            // Only the thumbnail link is URL-encoded; thumb and video_id are added as they are.
            String url_a = Variaveis.URL_AMAZON + "/video_purify.php?url=" + URLEncoder.encode( link, "utf-8" ) + "&thumb=" + thumb + "&video=" + this.video_id;
        	
    		FileLog.e(TAG, "******* PURIFY:" + url_a);
    			
    		AsyncHttpClient client = new AsyncHttpClient();
    		client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
    		// A timeout of about 1000 seconds gives the server time to handle the image.
    		client.setTimeout(999999);
    		client.get(mContext, url_a, 

    				new AsyncHttpResponseHandler() {
    					@Override
    					public void onStart() {
    						// called before request is started
    					}
    	    
    					@Override
    					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    						// called when response HTTP status is "200 OK"
    						
    						try {
    	                        
    		                    String str = new String(responseBody, "UTF-8");
    		                    Log.e(TAG, str );
    		                    
    							// Walks the lists in order, one request at a time. Starting from
    							// index 0 with contPurif at 0, requests go to indexes 0 to 5, and
    							// the reply for index 5 finds contPurif at 5, which is over 4, so
    							// the notification is cancelled after six requests.
    							if ( contPurif > 4 ) {
    								
    								NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);
    								
    							} else {
    								
    								contPurif += 1;
    								purify(urlsAnalize.get(contPurif), thumbsAnalize.get(contPurif));
    								
    							}
    		                        
    		                }catch (Exception e) {
    		                    
    		                	Log.e(TAG, "ERRO: " + e.toString() );
    		                	
    		                   
    		                }
    		            }
    		    
    		            @Override
    		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
    		        // called when the request fails
    		    	
    		    	Log.e(TAG, "ERRO: " + e.toString() );
    		    	
    		    	// On failure the chain goes on with the next thumbnail, as on success.
    		    	if ( contPurif > 4 ) {
						
						NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(33);
						
					} else {
						contPurif += 1;
						purify(urlsAnalize.get(contPurif), thumbsAnalize.get(contPurif));
					}
    		    }
    	    
    				});
    		 
        }  catch (IOException e) {
            Log.e(TAG, "ERRO: " + e.toString() );
        }
    }
    
    /**
     * The Class updateThumb.
     */
    public class updateThumb extends AsyncTask<String, Void, String>{
        
        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
    
        }
    
        /**
         * Do in background.
         *
         * @param strings the strings
         * @return the string
         */
        @Override
        protected String doInBackground(String... strings) {
            
            // strThumb starts at "A" and resposta at "0", the value returned when no response is
            // read.
            String resposta = "0", strThumb = "A";
            int tempo;
            
            try {
            	int i = 0;
            	// contThumb is an instance field and grows only when a response parses, so a
            	// failed parse repeats the round while i still moves on.
            	while ( contThumb < 6 ) {

            		// Waits one second before each request, so the posts are spaced out.
            		Thread.sleep(1000);

            		int min = 1;
            		// duracao holds the video length in seconds as text; the random time falls
            		// from 1 to duracao inclusive, so "30" gives nextInt(30) + 1, a value from 1
            		// to 30.
            		int max = Integer.parseInt(duracao);
            		Random r = new Random();

            		// the first thumbnail is taken at second 1, the others at a random time
            		if ( i == 0 ) {
            			tempo = 1;
            		} else {
            			tempo = r.nextInt(max - min + 1) + min;
            		}

            		// Rounds 0 to 4 get labels "A" to "E"; later rounds keep the last label set.
            		if ( i == 0 ) {
            			strThumb = "A";
            		} else if ( i == 1 ) {
            			strThumb = "B";
            		} else if ( i == 2 ) {
            			strThumb = "C";
            		} else if ( i == 3 ) {
            			strThumb = "D";
            		} else if ( i == 4 ) {
            			strThumb = "E";
            		}

            		FileLog.e(TAG, "Tempo thumb:" + tempo);
            		
	                // Each POST asks the API to make a new picture from the frame at tempo seconds
	                // and mark it active.
	                String url = "https://api.vimeo.com/videos/" + video_id + "/pictures";
	                
	                URL obj = new URL(url);
	                
	                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
	    
	                //add reuqest header
	                con.setRequestMethod("POST");
	                
	                con.setRequestProperty("User-Agent", "Mozilla/5.0");
	                con.setRequestProperty("Authorization", "Bearer " + token);
	                
	                // Sent as a form body; setDoOutput(true) makes the request carry it.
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
	    
	                // HttpsURLConnection throws IOException here for an error status, which the
	                // outer catch turns into resposta "0" and ends the loop.
	                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
	                String inputLine;
	                StringBuffer response = new StringBuffer();
	    
	                while ((inputLine = in.readLine()) != null) {
	                    response.append(inputLine);
	                }
	                in.close();
	    
	                FileLog.e(TAG, response.toString());
	    
	                resposta = response.toString();
	                    
	                try {
	            
	                    // Same one-object-in-brackets trick as parseJson.
	                    JSONArray ja = new JSONArray("[" + resposta + "]");
	                    JSONObject jo;
	            
	                    for (int ia = 0; ia < ja.length(); ia++) {
	            
	                        jo = ja.getJSONObject(ia);
	                        
	                        // getString returns the sizes array as JSON text, which is then parsed
	                        // again as an array.
	                        String sizes = jo.getString("sizes");
	                        
	                        FileLog.e(TAG, "************* Converte: " + sizes);
	                        
	                        JSONArray jaC = new JSONArray( sizes );	                        JSONObject joC;	                        
	                        String linkAnalisar = "0";	                        

	                        for (int iaa = 0; iaa < jaC.length(); iaa++) {
	                            
	                            joC = jaC.getJSONObject(iaa);
	                            
	                            FileLog.e(TAG, "************* IMAGES" );	                            
	                            FileLog.e(TAG, "--> sizes : " + joC.getString("link"));
	                            
	                            // Overwritten on each pass, so the link of the last size entry is
	                            // kept; "0" stays if the array is empty.
	                            linkAnalisar = joC.getString("link");
	                        
	                        }
	                        
	                        // Link and label are added together so both lists keep equal length
	                        // and matching indexes.
	                        urlsAnalize.add(linkAnalisar);
	                        thumbsAnalize.add(strThumb);
	                        FileLog.e(TAG, "--> contThumb : " + contThumb);
	                        // The outer loop ends only when this reaches 6.
	                        contThumb++;

	                     
	                    }
	                    
	        
	                } catch (Exception e) {
	                    FileLog.e(TAG, "erro : " + e.toString());
	                }

	                // Counts rounds whether or not the response parsed, which moves the label and
	                // the random time forward.
	                i++;
	    
	            } 
            	 
	    
            } catch (Exception e) {
                FileLog.e(TAG, e.toString() );
                resposta = "0";
            }
            
            return resposta;
        }
    
        /**
         * On post execute.
         *
         * @param resposta the resposta
         */
        @Override
        protected void onPostExecute(String resposta) {
	    
        	// Fewer than five links can happen only when an exception ended the loop early, and
        	// then a new task tries again; otherwise the purify chain starts at index 0.
        	if ( urlsAnalize.size() < 5 ) {
		    	new updateThumb().execute();
        	} else {
        		purify(urlsAnalize.get(0), thumbsAnalize.get(0));
        	}


        }
	    
    }


    
    
    /**
     * Sends one PATCH to the video that sets its name to "upload by" plus the current user's name,
     * and its embed player options: colour, custom logo, and which buttons show. Runs after
     * sendAmazonNew succeeds, uses video_id and token from the outer instance, logs the status,
     * headers and body, and returns the body or "0" on any exception; onPostExecute does nothing
     * with it.
     */
    public class updateVideo extends AsyncTask<String, Void, String> {
        
        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
    
        }
    
        /**
         * Do in background.
         *
         * @param strings the strings
         * @return the string
         */
        @Override
        protected String doInBackground(String... strings) {
            
            String resposta = "0";
            
            try {

                TLRPC.User usera = UserConfig.getCurrentUser();

                String meuNome;

                // When last_name is null only the first name is used, so the name never ends in
                // "null".
                if ( usera.last_name == null
                        ) {
                    meuNome = usera.first_name;
                } else{
                    meuNome = usera.first_name + " " + usera.last_name;
                }

                String url = "https://api.vimeo.com/videos/" + video_id ;

                StringEntity entity = new StringEntity("{\"name\":\"nome\",\"embed.logos.vimeo\":\"false\"}", "UTF-8");

                URL obj = new URL(url);
                  
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
    
                //add reuqest header
                con.setRequestMethod("PATCH");
                
                con.setRequestProperty("Authorization", "Bearer " + token);
                con.setRequestProperty("Content-Type", "application/json");
                
                String nome = "upload by " + meuNome;

                con.setDoOutput(true);

                String parms = "{\"name\": \"" + nome + "\",\"embed.buttons.hd\": true,\"embed.buttons.embed\": false,\"embed.buttons.share\": false,\"embed.buttons.watchlater\": false,\"embed.buttons.like\": false,\"embed.logos.custom.sticky\": true,\"embed.logos.vimeo\": false,\"embed.logos.color\": \"#286d39\",\"embed.logos.custom.active\": true,\"embed.logos.custom.link\": \"http://link.example/app\"}";

                        // Only this string is written to the request; the nested embed, logos and
                        // buttons objects follow the API's JSON layout.
                        String dados =
                    "{" +

                            "\"name\": " + JSONObject.quote(nome) + "," +

                            "\"embed\": { " +

                            "\"color\": \"#286d39\", " +

                            "\"logos\": { " +

                            "\"vimeo\": false, " +

                            "\"custom\": { " +

                            "\"active\": true, " +

                            "\"link\": \"http://link.example/app\", " +

                            "\"sticky\": true " +

                            "} " +

                            "} , " +

                            "\"buttons\": { " +

                            "\"hd\": true, " +

                            "\"embed\": false, " +

                            "\"share\": false, " +

                            "\"watchlater\": false, " +

                            "\"like\": false " +

                            "} " +

                            "} " +

                            "}";

                FileLog.e(TAG, "Dados PATCH : " + dados);

                // Written as UTF-8 to match the application/json Content-Type set above.
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                wr.write( dados );
                wr.flush();
                wr.close();
        
                int responseCode = con.getResponseCode();
                FileLog.e(TAG, "\nSending 'PATCH' request to URL : " + url);
                FileLog.e(TAG, "Response Code : " + responseCode);
    
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
    
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // Response headers are only logged; nothing is read from them.
                Map<String, List<String>> map = con.getHeaderFields();

                for (Map.Entry<String, List<String>> entry : map.entrySet())

                {

                    FileLog.e(TAG, "Key : " + entry.getKey()
                            + " ,Value : " + entry.getValue());

                }

                FileLog.e(TAG, response.toString() );
                resposta = response.toString();
    
    

            } catch (Exception e) {
                FileLog.e(TAG, e.toString() );
            }
            return resposta;
        }
    
        /**
         * On post execute.
         *
         * @param resposta the resposta
         */
        @Override
        protected void onPostExecute(String resposta) {
    
        }
    
    }    
    
    /**
     * The Class getUrl.
     */
    public class getUrl extends AsyncTask<String, Void, String>{
        
        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
    
        }
    
        /**
         * Do in background.
         *
         * @param strings the strings
         * @return the string
         */
        @Override
        protected String doInBackground(String... strings) {
            
        	String url, resposta = "0";
            
            try {

                // urlDelete is the complete_uri from the ticket; the DELETE on it finishes the
                // upload on the API side.
                url = "https://api.vimeo.com" + urlDelete;
                
                FileLog.e(TAG, "***************** Pega os dados do upload : " + url);
                
                URL obj = new URL(url);
              
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
    
                //add reuqest header
                con.setRequestMethod("DELETE");
                con.setRequestProperty("User-Agent", "Mozilla/5.0");

                con.setRequestProperty("Authorization", "Bearer " + token);
                

                int responseCode = con.getResponseCode();
                FileLog.e(TAG, "\nSending 'DELETE' request to URL : " + url);
                FileLog.e(TAG, "Response Code : " + responseCode);
    
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
    
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
    
                FileLog.e(TAG, response.toString() );

                Map<String, List<String>> map = con.getHeaderFields();

                for (Map.Entry<String, List<String>> entry : map.entrySet())

                {

                    FileLog.e(TAG, "Key : " + entry.getKey()
                            + " ,Value : " + entry.getValue());

                }

                // The Location header carries the new video's path, such as "/videos/987";
                // getHeaderField returns null when it is missing.
                resposta = con.getHeaderField("Location");
                
                TLRPC.User usera = UserConfig.getCurrentUser();
                Long date = System.currentTimeMillis() / 1000;

    
            } catch (Exception e) {
                FileLog.e(TAG, e.toString() );
                resposta = "0";
            }
            return resposta;
        }
    
        /**
         * On post execute.
         *
         * @param resposta the resposta
         */
        @Override
        protected void onPostExecute(String resposta) {
        	FileLog.e(TAG, "****** RESPOSTA: " + resposta );
        	// Both null from a missing header and "0" from a failure stop the chain; only a real
        	// location reaches getNome.
        	if ( resposta != null && !resposta.equals("0")
        			) {
        		getNome( resposta );
        	}
        }
    
    }

    /**
     * The Class getTicket.
     */
    public class getTicket extends AsyncTask<String, Void, String> {

        /**
         * On pre execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                // The message's document is loaded before the request so the local file is present
                // when enviaVideo reads it; a failure here is logged and the ticket is still
                // requested.
                MessageObject msg = ApplicationLoader.getInstance().getMsgVideo();

                FileLoader.getInstance().loadFile(msg.messageOwner.media.document, true, false);

                FileLog.e("VIMEO", "Baixou..." );

            } catch (Exception e) {
                FileLog.e("VIMEO", e.toString() );
            }

        }

        /**
         * Do in background.
         *
         * @param strings the strings
         * @return the string
         */
        @Override
        protected String doInBackground(String... strings) {

            String url, resposta = "0";

            try {

                // Asks the API for a new upload ticket of type streaming for the authorised
                // account.
                url = "https://api.vimeo.com/me/videos";

                URL obj = new URL(url);

                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add reuqest header
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/5.0");
                con.setRequestProperty("Authorization", "Bearer " + token);

                String urlParameters = "type=streaming";

                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                FileLog.e(TAG, "\nSending 'POST' request to URL : " + url);
                FileLog.e(TAG, "Post parameters : " + urlParameters);
                FileLog.e(TAG, "Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                FileLog.e(TAG, response.toString() );
                // The whole body becomes the result; an exception leaves "0", which onPostExecute
                // uses to skip parsing.
                resposta = response.toString();

            } catch (Exception e) {
                FileLog.e(TAG, e.toString() );
            }
            return resposta;
        }

        /**
         * On post execute.
         *
         * @param resposta the resposta
         */
        @Override
        protected void onPostExecute(String resposta) {
            // Only a real response is parsed; parseJson then starts the file upload.
            if ( !resposta.equals("0")
                    ) {
                parseJson(resposta);
            }
        }

    }
}
