/*
 * Records one HTTP request for reporting: a timestamp, how long the request took, the network it
 * used, and the request params and response it came from. It is built through the nested Builder,
 * and afterwards only the duration can change. The getters derive their values from the held
 * params, response and network info. They return null whenever the part they need is absent, so a
 * partly filled overview can still be read.
 */
package com.nornera.android.core.communication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;

public class RequestOverview
{
    private long timestamp;

    private NetworkInfo networkInfo;

    /**
     * Boxed so that an unknown duration stays null rather than zero.
     */
    private Long duration;

    private HttpRequestParams requestParams;

    private UrlResponse response;

    public RequestOverview(Builder builder)
    {
        this.timestamp = builder.timestamp;
        this.requestParams = builder.requestParams;
        this.response = builder.response;
        this.duration = builder.duration;
        this.networkInfo = builder.networkInfo;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    @Nullable
    public Long getDuration()
    {
        return duration;
    }

    @Nullable
    public Integer getRequestBodySize()
    {
        // Length of the body array, so a 120-element body gives 120; null when there are no params
        // or no body.
        return this.requestParams != null && this.requestParams.getBody() != null ? this.requestParams.getBody().length : null;
    }

    @Nullable
    public String getRequestUrl()
    {
        // Strips everything from the first question mark onward, so "/path?a=1&b=2" becomes
        // "/path".
        return this.requestParams != null ? this.requestParams.getUrl().replaceAll("\\?.*$", "") : null;
    }

    @Nullable
    public Integer getResponseBodySize()
    {
        return this.response != null ? this.response.getResponseSize() : null;
    }

    @Nullable
    public Boolean hasRequestError()
    {
        // Three-way result: null when there is no response, true when the response carries an
        // error, false otherwise.
        return this.response != null ? this.response.getErrorReceived() != null : null;
    }

    @Nullable
    public String getRequestErrorMessage()
    {
        return this.response != null && this.response.getErrorReceived() != null ? this.response.getErrorReceived().getFormattedMessage() : null;
    }

    @Nullable
    public Boolean isCached()
    {
        return this.response != null ? this.response.isCached() : null;
    }

    public String getConnectionType()
    {
        return this.networkInfo != null ? this.networkInfo.getConnectionType() : null;
    }

    public String getConnectionSubtype()
    {
        return this.networkInfo != null ? this.networkInfo.getConnectionSubtype() : null;
    }

    public String getContentType()
    {
        return this.response != null ? this.response.getContentType() : null;
    }

    public static class Builder
    {
        private HttpRequestParams requestParams;

        private UrlResponse response;

        private Long duration;

        private NetworkInfo networkInfo;

        /**
         * Stays 0 if timestamp is never called.
         */
        private long timestamp;

        public Builder request(@NonNull HttpRequestParams request)
        {
            this.requestParams = request;
            return this;
        }

        public Builder response(@NonNull UrlResponse response)
        {
            this.response = response;
            return this;
        }

        public Builder timestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Unlike RequestOverview.setDuration, this accepts null and leaves the duration unknown.
         */
        public Builder duration(Long duration)
        {
            this.duration = duration;
            return this;
        }

        public Builder networkInfo(NetworkInfo networkInfo)
        {
            this.networkInfo = networkInfo;
            return this;
        }

        public RequestOverview build()
        {
            return new RequestOverview(this);
        }
    }
}
