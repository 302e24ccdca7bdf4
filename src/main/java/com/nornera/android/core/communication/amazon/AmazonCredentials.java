/*
 * Holds the fields of a browser-style S3 POST upload and maps each one to the JSON key named in
 * its JsonField annotation. Instances are filled either through the JSONObject constructor or
 * later through parseFromJSON, and AmazonS3Upload reads the getters when it builds the form.
 */
package com.nornera.android.core.communication.amazon;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

public class AmazonCredentials extends JsonableModel
{

    @JsonField(key = "url")
    private String url;
    @JsonField(key = "key")
    private String key;
    @JsonField(key = "aws_access_key_id")
    private String awsAccessKeyId;
    @JsonField(key = "policy")
    private String policy;
    @JsonField(key = "signature")
    private String signature;
    @JsonField(key = "update_url")
    private String updateUrl;
    @JsonField(key = "update_time")
    private long updateTime;


    public AmazonCredentials()
    {

    }

    /**
     * Mapping is done by the JsonableModel constructor, which reports bad input as
     * InvalidMappingException.
     */
    public AmazonCredentials(JSONObject jsonObj) throws InvalidMappingException
    {
        super(jsonObj);
    }

    public String getUrl()
    {
        return url;
    }

    public String getKey()
    {
        return key;
    }

    public String getAwsAccessKeyId()
    {
        return awsAccessKeyId;
    }

    public String getPolicy()
    {
        return policy;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setAwsAccessKeyId(String awsAccessKeyId)
    {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    public void setPolicy(String policy)
    {
        this.policy = policy;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    /**
     * The url, updateUrl and updateTime fields are not checked here. A null url only shows up
     * later, when AmazonS3Upload builds the URL, fails, and returns false.
     */
    public boolean isValid()
    {
        return awsAccessKeyId != null && key != null && policy != null && signature != null;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }
}
