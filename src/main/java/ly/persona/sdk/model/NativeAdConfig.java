/*
 * Mutable native-ad display settings whose setters return this, so calls chain, as in
 * create().setVideoMuted(true).setVideoLooping(false).
 */
package ly.persona.sdk.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class NativeAdConfig {

    private String creativeType;
    private boolean videoAutoPlay;
    private boolean videoMute;
    private boolean videoLooping;

    /**
     * Defaults are autoplay and looping on, sound not muted, and creative type "all".
     */
    public NativeAdConfig() {
        this.videoAutoPlay = true;
        this.videoLooping  = true;
        this.videoMute     = false;
        this.creativeType  = "all";
    }

    public static NativeAdConfig create() {
        return new NativeAdConfig();
    }

    public boolean isVideoAutoPlay() {
        return videoAutoPlay;
    }

    public NativeAdConfig setVideoAutoPlay(boolean autoPlayEnabled) {
        this.videoAutoPlay = autoPlayEnabled;
        return this;
    }

    public boolean isVideoLooping() {
        return videoLooping;
    }

    public NativeAdConfig setVideoLooping(boolean loopEnabled) {
        this.videoLooping = loopEnabled;
        return this;
    }

    public boolean isVideoMuted() {
        return videoMute;
    }

    public NativeAdConfig setVideoMuted(boolean muted) {
        this.videoMute = muted;
        return this;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public NativeAdConfig setCreativeType(@NonNull String creativeType) {
        // A null or empty type is ignored and the previous value kept, so creativeType never
        // becomes empty through this setter.
        if (!TextUtils.isEmpty(creativeType)) {
            this.creativeType = creativeType;
        }
        return this;
    }
}
