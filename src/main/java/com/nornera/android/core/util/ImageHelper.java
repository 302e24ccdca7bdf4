/*
 * Decodes image bytes into a bitmap downsampled by a power of two to fit size limits, averages a
 * bitmap's pixels into one color, and picks black or white to contrast with a color. decode reads
 * only the bounds first so calculateInSampleSize can choose the factor before pixels are
 * allocated.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

import com.nornera.android.core.log.Logger;

/**
 * Helpful methods for image operations.
 *
 */
public final class ImageHelper
{

    private static final String logTag = Logger.makeTag(ImageHelper.class);

    private ImageHelper()
    {

    }

    /**
     * Decodes a byte array into a bitmap.
     *
     * @param data      the binary data to decode.
     * @param imageView the initial image view, will be used to set the correct size.
     * @param maxWidth  max width of the image.
     * @param maxHeight max height of the image.
     * @return the decoded image.
     */
    public static Bitmap decode(byte[] data, ImageView imageView, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (maxWidth > 0 || maxHeight > 0)
        {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            if (imageView != null)
            {
                // An unmeasured view reports 0, which makes that limit 0; with both limits 0 the
                // sample loop runs until its overflow guard and returns 1.
                maxWidth = Math.min(imageView.getMeasuredWidth(), maxWidth);
                maxHeight = Math.min(imageView.getMeasuredHeight(), maxHeight);
            }

            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        }

        // Must be reset, or the second decode would again read only bounds and return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Calculates the inSampleSize parameter that will be passed to {@link BitmapFactory.Options}.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int inSampleSize = 1;
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        if (imageHeight > reqHeight || imageWidth > reqWidth)
        {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Doubles while both halved dimensions still meet the limits. Example: a 4000x3000
            // image with limits 500x500 halves to 2000x1500 and goes to 2, then 4; at 4 the check
            // 1500/4 = 375 fails, so 4 is returned and the image decodes at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
                // Doubling from 1 reaches Integer.MIN_VALUE after 31 steps and 0 on the next,
                // which only limits of 0 or below allow.
                if (inSampleSize == 0)
                {
                    // the sample size overflowed, fall back to no sampling
                    inSampleSize = 1;
                    break;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * Retrieves the dominant color of an image.
     */
    public static int getDominantColor(Bitmap bitmap)
    {
        int color = 0;

        if (bitmap != null)
        {
            boolean hasAlpha = bitmap.hasAlpha();

            int pixelCount = bitmap.getWidth() * bitmap.getHeight();
            int[] pixels = new int[pixelCount];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            long r = 0;
            long g = 0;
            long b = 0;
            long a = 0;

            for (int y = 0, h = bitmap.getHeight(); y < h; y++)
            {
                for (int x = 0, w = bitmap.getWidth(); x < w; x++)
                {
                    int pixel = pixels[x + y * w]; // x + y * width
                    r += Color.red(pixel);
                    g += Color.green(pixel);
                    b += Color.blue(pixel);
                    if (hasAlpha)
                    {
                        a += (pixel >>> 24);
                    }
                }
            }

            a = hasAlpha ? a / pixelCount : 255;
            // Each channel is the plain mean over all pixels; long sums are needed because a
            // 10000x10000 image at 255 per pixel already exceeds the int range.
            r /= pixelCount;
            g /= pixelCount;
            b /= pixelCount;

            color = Color.argb((int) a, (int) r, (int) g, (int) b);
        }

        return color;
    }


    @ColorInt
    public static int getContrastingColor(@ColorInt final int color)
    {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Integer division truncates the weighted sum before it becomes a double. Example: pure
        // red gives 76245/1000 = 76, below 172, so white; yellow gives 225930/1000 = 225, so
        // black.
        double Y = (299 * r + 587 * g + 114 * b) / 1000;
        return Y >= 172 ? Color.BLACK : Color.WHITE;
    }

}
