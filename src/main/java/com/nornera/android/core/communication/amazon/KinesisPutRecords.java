package com.nornera.android.core.communication.amazon;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.exception.KinesisPutRecordsException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Manage record insertion in Amazon Kinesis.
 */
public class KinesisPutRecords
{
    /**
     * The PutRecords limit per call. put rejects larger lists rather than splitting them.
     */
    public static final int REQUEST_LIMIT = 500;

    /**
     * Both values go into the signed headers, so changing them changes the signature.
     */
    protected static final String AMZ_TARGET = "Kinesis_20131202.PutRecords";
    protected static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    private static final String LOG_TAG = Logger.makeTag(KinesisPutRecords.class);

    /**
     * Add records to the Kinesis stream.
     *
     * @param context
     *         Application context.
     * @param streamName
     *         Kinesis stream name.
     * @param partitionKey
     *         Key to allow organizing data in shards.
     * @param records
     *         List of string records, sent UTF-8 encoded.
     * @param regionName
     *         Region name.
     * @param awsAccessKey
     *         AWS access key.
     * @param awsSecretKey
     *         AWS secret key.
     * @throws NorneRaException
     *         If the number of records is out of range or the request fails.
     */
    public static void put(Context context, String streamName, String partitionKey, List<String> records, String regionName, String awsAccessKey, String awsSecretKey)
            throws NorneRaException
    {
        // Both range checks throw before any request is built. An empty list and more than 500
        // records are each rejected.
        if (records.size() > REQUEST_LIMIT)
        {
            throw new KinesisPutRecordsException("Kinesis 'PutRecords' method only accepts " + REQUEST_LIMIT + " records, but " + records.size() + " records were given.");
        }

        if (records.size() == 0)
        {
            throw new KinesisPutRecordsException("Kinesis 'PutRecords' required at least one record, but no records were given.");
        }

        Communication.executeSync(createPutRecordsRequest(context, streamName, partitionKey, records, regionName, awsAccessKey, awsSecretKey));
    }

    private static HttpRequestBuilder<Void> createPutRecordsRequest(final Context context,
                                                                    final String streamName,
                                                                    final String partitionKey,
                                                                    final List<String> records,
                                                                    final String regionName,
                                                                    final String awsAccessKey,
                                                                    final String awsSecretKey)
    {
        // Endpoint, body and signature are all computed in build(), when the request runs. That
        // way the signature always covers the body that is actually sent.
        return new HttpRequestBuilder<Void>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                URL endpointUrl = getEndpointUrl(regionName);
                String jsonBody = getJsonBody(streamName, partitionKey, records);
                // The body must be built first because the signature includes its hash. Changing
                // the body after signing would invalidate the request.
                HashMap<String, String> headers = getSignedHeaders(endpointUrl, jsonBody, regionName, awsAccessKey, awsSecretKey);

                RestfulMethod restfulMethod = RestfulMethod.post(endpointUrl.toString());
                HttpRequestParams httpRequestParams = new HttpRequestParams(context, restfulMethod);
                httpRequestParams.setHeaders(headers);
                httpRequestParams.setBody(jsonBody);

                return httpRequestParams;
            }

            @Override
            public Void convert(byte[] input) throws Throwable
            {
                return toNullResult(input);
            }

            // The response body is ignored
            public Void toNullResult(byte[] input) throws Throwable
            {
                return null;
            }
        };
    }

    /**
     * Get kinesis endpoint url.
     *
     * @param regionName
     *         Geographical region name.
     * @return Endpoint URL for the given region.
     */
    protected static URL getEndpointUrl(String regionName)
    {
        URL result;
        try
        {
            result = new URL("https://kinesis." + regionName + ".amazonaws.com/");
        }
        catch (MalformedURLException e)
        {
            throw new RuntimeException("Unable to parse service endpoint: " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns the PutRecords JSON body.
     *
     * @param streamName
     *         Stream name.
     * @param partitionKey
     *         Partition key used to distribute data among shards.
     * @param records
     *         Records to be UTF-8 encoded.
     * @return JSON body.
     */
    protected static String getJsonBody(String streamName, String partitionKey, List<String> records) throws UnsupportedEncodingException
    {
        String jsonRecords;
        try
        {
            jsonRecords = getJsonRecords(records, partitionKey);
        }
        catch (UnsupportedEncodingException e)
        {
            if (Environment.isCommunicationDebug())
            {
                Log.w(LOG_TAG, "UTF-8 encoding is not supported.", e);
            }
            throw e;
        }

        // Values are inserted without JSON escaping. The stream name and partition key must not
        // contain quotes or backslashes.
        String jsonPayload = String.format("{\"StreamName\":\"%s\",\"Records\":[%s]}", streamName, jsonRecords);

        return jsonPayload;
    }

    /**
     * Get headers with AWS Signature Version 4.
     *
     * @param endpointUrl
     *         Endpoint URL.
     * @param body
     *         Request body.
     * @param regionName
     *         Geographical region name.
     * @param awsAccessKey
     *         AWS access key.
     * @param awsSecretKey
     *         AWS secret key.
     * @return Map with headers.
     */
    protected static HashMap<String, String> getSignedHeaders(URL endpointUrl, String body, String regionName, String awsAccessKey, String awsSecretKey)
    {
        // Signature Version 4 payload hash, computed over the exact body string that is sent.
        String contentHash = BinaryUtils.toHex(AWS4SignerForAuthorizationHeader.hash(body));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("content-type", CONTENT_TYPE);
        headers.put("x-amz-target", AMZ_TARGET);

        AWS4SignerForAuthorizationHeader signer = new AWS4SignerForAuthorizationHeader(endpointUrl, "POST", "kinesis", regionName);

        // null means no query parameters. Authorization is added after signing so that it is not
        // part of the signed headers.
        String auth = signer.computeSignature(headers, null, contentHash, awsAccessKey, awsSecretKey);
        headers.put("Authorization", auth);

        return headers;
    }

    /**
     * Returns the JSON format for the PutRecords method's Records element.
     *
     * @param records
     *         Records to be UTF-8 encoded.
     * @param partitionKey
     *         Partition key used to distribute data among shards.
     * @return The JSON format for the Records element.
     */
    protected static String getJsonRecords(List<String> records, String partitionKey) throws UnsupportedEncodingException
    {
        int len = records.size();
        StringBuilder sbRecords = new StringBuilder();

        for (int i = 0; i < len; i++)
        {
            // NO_WRAP keeps line breaks out of the JSON string. Example: "hi" encodes as "aGk=".
            String encodedData = Base64.encodeToString(records.get(i).getBytes("UTF-8"), Base64.NO_WRAP);
            // Every record gets the same partition key, so all records in one call go to the same
            // shard.
            sbRecords.append(String.format("{\"PartitionKey\":\"%s\",\"Data\":\"%s\"}", partitionKey, encodedData));
            // A comma goes only between entries, e.g. three records give "{..},{..},{..}".
            if (i != len - 1)
            {
                sbRecords.append(",");
            }
        }

        return sbRecords.toString();
    }

}
