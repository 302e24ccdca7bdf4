/*
 * Viewability thresholds mapped from JSON. They default to 1000 ms for ads, 2000 ms for video and
 * a 0.5 view ratio whenever the object is constructed or reset. equals and hashCode compare all
 * three fields.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

public class ViewabilityConfig extends JsonableModel
{
  @JsonField(key = "ad_view_time")
  private int adViewTimeMs;

  @JsonField(key = "video_time")
  private int videoTimeMs;

  @JsonField(key = "view_ratio")
  private float viewRatio;

  public ViewabilityConfig()
  {
    resetToDefaults();
  }

  public void resetToDefaults()
  {
    adViewTimeMs = 1000;
    videoTimeMs = 2000;
    viewRatio = 0.5f;
  }

  public int getAdViewTime()
  {
    return adViewTimeMs;
  }

  public int getVideoTime()
  {
    return videoTimeMs;
  }

  public int getViewRatioPercentage()
  {
    // Truncates to a whole percent, so 0.5 gives 50 and 0.555 gives 55.
    return (int) (viewRatio * 100);
  }

  @Override public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ViewabilityConfig that = (ViewabilityConfig) o;

    if (adViewTimeMs != that.adViewTimeMs) return false;
    if (videoTimeMs != that.videoTimeMs) return false;
    return Float.compare(that.viewRatio, viewRatio) == 0;

  }

  @Override public int hashCode()
  {
    int result = adViewTimeMs;
    result = 31 * result + videoTimeMs;
    // Both +0.0f and -0.0f compare equal to +0.0f here, so either one hashes to 0; any other value
    // uses its bit pattern.
    result = 31 * result + (viewRatio != +0.0f ? Float.floatToIntBits(viewRatio) : 0);
    return result;
  }
}
