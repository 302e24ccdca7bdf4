/*
 * Turns a finished request's figures into a flat key-to-value map for event reporting. The
 * timestamp is always written. Every other figure goes through putOpt, so a figure the overview
 * does not have leaves its key out of the map rather than mapping it to null. Each call builds a
 * new HashMap, so key order carries no meaning.
 */
package com.nornera.android.core.serialization;

import com.nornera.android.core.communication.RequestOverview;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A finished request's figures as event values (keys of JSONMapping.RequestOverview).
 */
public final class RequestOverviewSerialization
{
    private RequestOverviewSerialization()
    {
    }

    public static Map<String, Serializable> toMap(RequestOverview overview)
    {
        Map<String, Serializable> map = new HashMap<>();
        // The timestamp has no null check, so every map carries "ts".
        map.put("ts", overview.getTimestamp());
        putOpt(map, "connection_type", overview.getConnectionType());
        putOpt(map, "connection_subtype", overview.getConnectionSubtype());
        putOpt(map, "request_duration", overview.getDuration());
        putOpt(map, "service_url", overview.getRequestUrl());
        putOpt(map, "content_type", overview.getContentType());
        putOpt(map, "request_body_size", overview.getRequestBodySize());
        putOpt(map, "response_body_size", overview.getResponseBodySize());
        putOpt(map, "request_error", overview.hasRequestError());
        putOpt(map, "request_error_message", overview.getRequestErrorMessage());
        putOpt(map, "cached", overview.isCached());
        return map;
    }

    /**
     * Null values are skipped, so a consumer sees a missing key, not a null entry; for example, a
     * request with no error message yields no "request_error_message" key at all.
     */
    private static void putOpt(Map<String, Serializable> map, String key, Serializable value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }
}
