/*
 * Holds one pixel size and three pixel rectangles, each paired with a density-independent copy
 * that the ScreenHelper fills whenever the pixel value is set. Every setter overwrites a
 * preallocated object and then converts it, so pixel and dip values stay in step only while
 * callers go through the setters. Getters return the internal objects themselves, so later setter
 * calls change what an earlier caller holds. copy() builds an independent instance by replaying
 * the setters.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.nornera.android.core.models.Size;
import com.nornera.android.core.util.ScreenHelper;

@SuppressWarnings("unused")
public class AdLayoutMetrics
{

  @NonNull
  private final Context context;

  private final ScreenHelper screenHelper;

  @NonNull
  private final Size pixelSize;

  @NonNull
  private final Size dipSize;

  private final  @NonNull Rect mainRect;

  private final  @NonNull Rect mainRectDip;

  private final  @NonNull Rect secondRect;

  private final  @NonNull Rect secondRectDip;

  private final  @NonNull Rect thirdRect;

  private final  @NonNull Rect thirdRectDip;

  public AdLayoutMetrics(Context context, ScreenHelper screenHelper)
  {
    // Only the application context is kept, and equals and hashCode compare it, so metrics built
    // from different activities of one app can still be equal.
    this.context = context.getApplicationContext();
    this.screenHelper = screenHelper;

    // Every value object is created once here and later overwritten in place, never replaced,
    // which is why the fields can be final and references from getters see later updates.
    pixelSize = new Size();
    dipSize = new Size();

    mainRect = new Rect();
    mainRectDip = new Rect();

    secondRect = new Rect();
    secondRectDip = new Rect();

    thirdRect = new Rect();
    thirdRectDip = new Rect();
  }

  public void setPixelSize(int width, int height)
  {
    pixelSize.set(width, height);
    // The dip size is always recomputed from the pixel size here; no method sets it on its own.
    screenHelper.pxToDip(pixelSize, dipSize);
  }

  @NonNull
  public Size getPixelSize()
  {
    return pixelSize;
  }

  @NonNull
  public Size getDipSize()
  {
    return dipSize;
  }

  public void setMainRect(Rect rect)
  {
    // Rect.set copies the coordinates, so the caller may reuse its Rect afterwards; the dip rect
    // is converted from the same input.
    mainRect.set(rect);
    screenHelper.pxToDip(rect, mainRectDip);
  }

  @NonNull
  public Rect getMainRect()
  {
    return mainRect;
  }

  @NonNull
  public Rect getMainRectDip()
  {
    return mainRectDip;
  }

  public void setSecondRect(Rect rect)
  {
    secondRect.set(rect);
    screenHelper.pxToDip(rect, secondRectDip);
  }

  @NonNull
  Rect getSecondRect()
  {
    return secondRect;
  }

  @NonNull
  public Rect getSecondRectDip()
  {
    return secondRectDip;
  }

  public void setThirdRect(Rect rect)
  {
    thirdRect.set(rect);
    screenHelper.pxToDip(rect, thirdRectDip);
  }

  @NonNull
  Rect getThirdRect()
  {
    return thirdRect;
  }

  @NonNull
  public Rect getThirdRectDip()
  {
    return thirdRectDip;
  }

  public AdLayoutMetrics copy()
  {
    AdLayoutMetrics copy = new AdLayoutMetrics(context, screenHelper);
    // Width and height are cast to int because setPixelSize takes ints; each dip value in the copy
    // is recomputed by the setters rather than copied.
    copy.setPixelSize((int) getPixelSize().width, (int) getPixelSize().height);
    copy.setMainRect(getMainRect());
    copy.setThirdRect(getThirdRect());
    copy.setSecondRect(getSecondRect());
    return copy;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AdLayoutMetrics that = (AdLayoutMetrics) o;

    // Each pixel field and its dip counterpart are compared separately, so two metrics differing
    // only in a dip value are unequal.
    if (!context.equals(that.context)) return false;
    if (!pixelSize.equals(that.pixelSize)) return false;
    if (!dipSize.equals(that.dipSize)) return false;
    if (!mainRect.equals(that.mainRect)) return false;
    if (!mainRectDip.equals(that.mainRectDip)) return false;
    if (!secondRect.equals(that.secondRect)) return false;
    if (!secondRectDip.equals(that.secondRectDip)) return false;
    if (!thirdRect.equals(that.thirdRect)) return false;
    return thirdRectDip.equals(that.thirdRectDip);

  }

  @Override
  public int hashCode()
  {
    // Folds the same nine fields that equals compares, in the same order, with the multiply-by-31
    // scheme.
    int result = context.hashCode();
    result = 31 * result + pixelSize.hashCode();
    result = 31 * result + dipSize.hashCode();
    result = 31 * result + mainRect.hashCode();
    result = 31 * result + mainRectDip.hashCode();
    result = 31 * result + secondRect.hashCode();
    result = 31 * result + secondRectDip.hashCode();
    result = 31 * result + thirdRect.hashCode();
    result = 31 * result + thirdRectDip.hashCode();
    return result;
  }
}
