/*
 * Uploads a file or stream to S3 as a multipart/form-data POST signed by the held
 * AmazonCredentials. Each upload overload narrows to the next one. The File overload opens the
 * stream and builds the object key, the Context overload checks the network, and the last overload
 * writes the form and reads the response. The credentials object is shared by every call and can
 * be replaced, or refilled in place from JSON. The one Random instance supplies both the folder
 * names and the multipart boundaries.
 */
package com.nornera.android.core.communication.amazon;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.InvalidMappingException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonS3Upload
{
    private AmazonCredentials credentials;
    private final Random random = new Random();


    public AmazonS3Upload()
    {
        this.credentials = new AmazonCredentials();
    }

    public AmazonS3Upload(AmazonCredentials amazonCredentials)
    {
        this.credentials = amazonCredentials;
    }

    public void setCredentials(JSONObject credentials) throws InvalidMappingException, JSONException
    {
        // Parses into the current credentials object in place, so an object passed earlier to the
        // other setter or to the constructor is changed as well.
        this.credentials.parseFromJSON(credentials);
    }

    public void setCredentials(AmazonCredentials credentials)
    {
        this.credentials = credentials;
    }

    public boolean upload(Context context, File file)
    {
        // The folder is ten random lowercase letters, giving a key such as "qwhzkpatrm/photo.jpg".
        return upload(context, file, randomString(10));
    }

    public boolean upload(Context context, File file, String folder)
    {
        FileInputStream fileInputStream;

        try
        {
            fileInputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            if (Environment.isCommunicationDebug())
            {
                Log.e("AmazonS3Upload", "file not found", e);
            }

            return false;
        }

        // For example, folder "abc" and file "img.png" give "abc/img.png", before any credentials
        // prefix is added.
        String key = folder + "/" + file.getName();
        boolean isFileSent = upload(context, fileInputStream, file.length(), key);

        // The stream is closed whatever the upload returned. A failure to close is only logged and
        // never changes the result.
        try
        {
            fileInputStream.close();
        }
        catch (IOException e)
        {
            if (Environment.isCommunicationDebug())
            {
                if (isFileSent)
                {
                    Log.e("AmazonS3Upload", "File sent, but could not close file stream", e);
                }
                else
                {
                    Log.e("AmazonS3Upload", "Error while closing file", e);
                }

            }
        }

        return isFileSent;
    }

    private String randomString(int length)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            // nextInt(26) yields 0 to 25, so each char falls in 'a' to 'z'.
            sb.append((char) ('a' + random.nextInt(26)));
        }

        return sb.toString();
    }

    public boolean upload(Context context, InputStream inputStream, long contentLength, String key)
    {
        // With no network the stream is left unread and false is returned.
        if (NetworkAccessTools.isNetworkAvailable(context))
        {
            return upload(inputStream, contentLength, key);
        }
        return false;
    }

    public boolean upload(InputStream fileInputStream, long contentLength, String key)
    {
        HttpURLConnection connection = null;
        // Invalid credentials return false before any connection is opened. This also guarantees
        // that getKey below is non-null.
        if (!credentials.isValid())
        {
            return false;
        }

        // prefix the object key with the credentials' key
        if (!credentials.getKey().equals(""))
        {
            // For example, key "uploads" turns "abc/img.png" into "uploads/abc/img.png". An empty
            // key leaves the object key unchanged.
            key = credentials.getKey() + "/" + key;
        }

        String url = credentials.getUrl();
        boolean isFileSent;

        DataOutputStream dataOutputStream;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The random suffix gives each request its own boundary, which separates the parts written
        // below.
        String boundary = "*****" + randomString(8) + "";

        try
        {
            // Open a HTTP connection to the URL
            URL urlEndPoint = new URL(url);
            connection = (HttpURLConnection) urlEndPoint.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Both the connect and the read limit are 60 seconds.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            dataOutputStream = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));

            // '--' [boundary] '\r\n'
            // 'Content-Disposition: form-data; name="key"' '\r\n'
            // 'Content-Type: text/plain; charset=US-ASCII' '\r\n'
            // 'Content-Transfer-Encoding: 8bit' '\r\n'
            // '\r\n'
            // [value] '\r\n'
            writeFormField(dataOutputStream, lineEnd, twoHyphens, boundary, "key", key);
            writeFormField(dataOutputStream, lineEnd, twoHyphens, boundary, "acl", "private");
            writeFormField(dataOutputStream, lineEnd, twoHyphens, boundary, "AWSAccessKeyId", credentials.getAwsAccessKeyId());
            writeFormField(dataOutputStream, lineEnd, twoHyphens, boundary, "policy", credentials.getPolicy());
            writeFormField(dataOutputStream, lineEnd, twoHyphens, boundary, "signature", credentials.getSignature());

            // The file part comes after all five text fields, so every text field precedes the
            // content.
            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + lineEnd);
            dataOutputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            dataOutputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            // A negative length means the size is unknown, so the part-level Content-Length header
            // is omitted.
            if (contentLength >= 0)
            {
                dataOutputStream.writeBytes("Content-Length: " + contentLength + lineEnd);
            }
            dataOutputStream.writeBytes(lineEnd);
            int maxBufferSize = 64 * 1024;
            // For example, 10,000 bytes gives a 10,000-byte buffer, 1 MB gives 65,536 bytes, and
            // -1 gives 65,536 bytes. A length of 0 gives an empty buffer, so the read returns 0
            // and nothing is copied.
            int bufferSize = contentLength >= 0 ? (int) Math.min(contentLength, maxBufferSize) : maxBufferSize;
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // The loop ends when read returns -1 at end of stream, or 0 when the buffer is empty.
            while (bytesRead > 0)
            {
                dataOutputStream.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            dataOutputStream.writeBytes(lineEnd);
            // A boundary followed by "--" closes the multipart body.
            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            dataOutputStream.flush();
            dataOutputStream.close();

            // At this point the body has only been written. The response check below can still
            // turn the result to false.
            isFileSent = true;
        }
        catch (Exception e)
        {
            if (Environment.isCommunicationDebug())
            {
                Log.e("AmazonS3Upload", "UploadService Runnable" + ":" + "Client Request error", e);
            }
            isFileSent = false;
        }

        try
        {
            // connection is null only when the URL could not be built or opened, before the
            // assignment.
            if (connection == null)
            {
                isFileSent = false;
                if (Environment.isCommunicationDebug())
                {
                    Log.e("AmazonS3Upload", "Url connection is null. Request failed for S3 Upload");
                }
            }
            else if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300)
            {
                isFileSent = false;
                if (Environment.isCommunicationDebug())
                {
                    Log.e("AmazonS3Upload", "Response error Code:" + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
            }
        }
        catch (IOException e)
        {
            if (Environment.isCommunicationDebug())
            {
                Log.e("AmazonS3Upload", "Connection error", e);
            }
            isFileSent = false;
        }

        return isFileSent;
    }

    /**
     * Writes one text part. writeBytes keeps only the low byte of each char, which matches the
     * US-ASCII charset declared in the part header.
     */
    private void writeFormField(DataOutputStream dataOutputStream,
                               String lineEnd,
                               String twoHyphens,
                               String boundary,
                               String key,
                               String value) throws IOException
    {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=US-ASCII" + lineEnd);
        dataOutputStream.writeBytes("Content-Transfer-Encoding: 8bit" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.writeBytes(value + lineEnd);
    }
}
