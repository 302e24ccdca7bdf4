/*
 * Ad view for feed items that turns a click on itself into ad handling. It registers itself as its
 * own click listener, so a listener passed to setOnClickListener is only stored and is called from
 * onAdClick. Load, ready and error events from the base class are forwarded to an optional
 * AdFeedItemListener. The return value of that listener's onAdClicked decides whether AdActivity
 * is started to handle the click.
 */
package in.ubee.api.ads.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdContent;
import in.ubee.private_.DebugLog;
import in.ubee.private_.LogTag;

public class AdFeedItemView extends AdContentView implements View.OnClickListener {

    private static final String TAG = LogTag.forClass(AdFeedItemView.class);

    private View.OnClickListener mClickListener;

    private AdFeedItemListener mListener;

    public AdFeedItemView(Context context) {
        super(context);
        init(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Returns early in the layout editor preview, so no click wiring is set up there.
     */
    private void init(@NonNull Context context) {
        if (isInEditMode()) {
            return;
        }
        // Calls the base setter because this class overrides setOnClickListener to only store the
        // caller's listener.
        super.setOnClickListener(this);
        setChildClickEnabled(false);
    }

    @Override
    protected void onAdClick(AdContent ad, AdClick adClick) {
        DebugLog.debug(TAG + " was clicked");
        // With no ad listener, cancel stays false and the ad activity always starts; the plain
        // click listener runs first but cannot cancel.
        boolean cancel = false;
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }

        if (mListener != null) {
            cancel = mListener.onAdClicked(this);
        }

        if (!cancel) { //Allow override
            AdActivity.startActivityToManageAdClick(getContext(), ad, adClick);
        }
    }

    @Override
    protected final void onAdReadyToBeShown(AdContent ad) {
        if (mListener != null) {
            mListener.onAdViewReady(this);
        }
    }

    @Override
    protected final void onAdErrorReceived(AdError adError) {
        DebugLog.error(TAG + " error: (" + adError + ")");
        if (mListener != null) {
            mListener.onAdError(this, adError);
        }
    }

    @Override
    public void loadFrom(AdContent ad) {
        super.loadFrom(ad);
    }

    @Override
    public void loadFrom(Ad ad) {
        super.loadFrom(ad);
    }

    /**
     * Stores the listener instead of registering it, so this view stays the real click listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public final void setAdListener(AdFeedItemListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        performAdClick();
    }
}
