/*
 * Model holding the tracking URL lists for each video event, read from and written to JSON. The
 * fixed lists are mapped by their JsonField keys through the inherited JsonableModel mapping.
 * parseFromJSON and parseToJSON are overridden to handle, by hand, the optional array of progress
 * entries, each stored as a pair of URL and time. Getters return the stored references, which are
 * null for keys the JSON lacked.
 */
package com.nornera.android.ads.private_;

import android.util.Log;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 *
 *  Model for the video tracking urls.
 *
 */
public class VideoTrackingUrls extends JsonableModel
{
    @JsonableModel.JsonField(key = "video_click_thru_urls")
    private List<String> clickThruUrls;

    @JsonableModel.JsonField(key = "video_impression_urls")
    private List<String> impressionUrls;

    @JsonableModel.JsonField(key = "video_started_urls")
    private List<String> startedUrls;

    @JsonableModel.JsonField(key = "video_first_quartile_urls")
    private List<String> firstQuartileUrls;

    @JsonableModel.JsonField(key = "video_midpoint_urls")
    private List<String> midpointUrls;

    @JsonableModel.JsonField(key = "video_third_quartile_urls")
    private List<String> thirdQuartileUrls;

    @JsonableModel.JsonField(key = "video_completed_urls")
    private List<String> completedUrls;

    @JsonableModel.JsonField(key = "video_playing_urls")
    private List<String> playingUrls;

    @JsonableModel.JsonField(key = "video_paused_urls")
    private List<String> pausedUrls;

    @JsonableModel.JsonField(key = "video_error_urls")
    private List<String> errorUrls;

    @JsonableModel.JsonField(key = "video_mute_urls")
    private List<String> muteUrls;

    @JsonableModel.JsonField(key = "video_unmute_urls")
    private List<String> unmuteUrls;

    @JsonableModel.JsonField(key = "video_skip_urls")
    private List<String> skipUrls;

    @JsonableModel.JsonField(key = "video_restart_urls")
    private List<String> restartUrls;

    @JsonableModel.JsonField(key = "video_time_spent_viewing_urls")
    private List<String> timeSpentViewingUrls;

    /**
     * Not annotated, so the inherited mapping ignores it; only the overridden parseFromJSON and
     * parseToJSON read or write it.
     */
    private List<Pair<String, String>> progressUrls;


    public VideoTrackingUrls(JSONObject json) throws InvalidMappingException
    {
        // Calls the overridden version, so the progress entries are parsed during construction as
        // well.
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        // The annotated lists are mapped first; only then are the progress entries handled.
        super.parseFromJSON(json);

        try
        {
            // The key is optional; when absent, progressUrls keeps its previous value, which is
            // null for a new object.
            if(json.has("video_progress_urls"))
            {
                parseProgressUrls(json.getJSONArray("video_progress_urls"));
            }
        }
        catch(JSONException e)
        {
            // Any structural problem in the progress array is raised as the same exception type
            // the inherited mapping uses.
            throw new InvalidMappingException("Invalid JSONMapping for VideoTrackingUrls", e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        JSONObject json = super.parseToJSON();

        try
        {
            // The key is written only when progress entries exist, so a null list round-trips as a
            // missing key.
            if(progressUrls != null)
            {
                json.put("video_progress_urls", toProgressJsonArray());
            }
        }
        catch(JSONException e)
        {
            // A failure here is logged and the JSON is still returned, without the progress key.
            Log.w("VideoTrackingUrls", "VideoTrackingUrls JSONMapping has failed", e);
        }

        return json;
    }

    private void parseProgressUrls(JSONArray progressJsonArray) throws JSONException
    {
        // A fresh list replaces any earlier one, so repeated parsing does not append to old
        // entries.
        this.progressUrls = new ArrayList<>();

        for(int i = 0; i < progressJsonArray.length(); i++)
        {
            JSONObject jsonProgressUrl = progressJsonArray.getJSONObject(i);

            // Each element must be an object with both keys; for example, {"video_progress_url":
            // "a", "video_progress_time": "b"} becomes the pair ("a", "b"), and a missing key
            // throws JSONException.
            Pair<String, String> pair = new Pair<>(jsonProgressUrl.getString("video_progress_url"),
                    jsonProgressUrl.getString("video_progress_time"));

            progressUrls.add(pair);
        }

    }

    /**
     * The inverse of parseProgressUrls: each pair becomes an object with the same two keys, in
     * list order.
     */
    private JSONArray toProgressJsonArray() throws JSONException
    {
        JSONArray array = new JSONArray();

        for(Pair<String, String> progressUrl : progressUrls)
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("video_progress_url", progressUrl.getFirst());
            jsonObject.put("video_progress_time", progressUrl.getSecond());
            array.put(jsonObject);
        }

        return array;
    }

    public List<String> getClickThruUrls()
    {
        return clickThruUrls;
    }

    public List<String> getImpressionUrls()
    {
        return impressionUrls;
    }

    public List<String> getStartedUrls()
    {
        return startedUrls;
    }

    public List<String> getFirstQuartileUrls()
    {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls()
    {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls()
    {
        return thirdQuartileUrls;
    }

    public List<String> getCompletedUrls()
    {
        return completedUrls;
    }

    public List<String> getPlayingUrls()
    {
        return playingUrls;
    }

    public List<String> getPausedUrls()
    {
        return pausedUrls;
    }

    public List<String> getErrorUrls()
    {
        return errorUrls;
    }

    public List<String> getMuteUrls()
    {
        return muteUrls;
    }

    public List<String> getUnmuteUrls()
    {
        return unmuteUrls;
    }

    public List<String> getSkipUrls()
    {
        return skipUrls;
    }

    public List<String> getRestartUrls()
    {
        return restartUrls;
    }

    public List<String> getTimeSpentViewingUrls()
    {
        return timeSpentViewingUrls;
    }

    /**
     * Returns the list itself, so changes made by a caller are seen by the model and by
     * parseToJSON.
     */
    public List<Pair<String, String>> getProgressUrls()
    {
        return progressUrls;
    }
}
