package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.models.Size;

/**
 * <p>
 * Resource manager that holds state about the OS screen and provides a set of global static
 * calculations and resources for the SDK.
 * </p>
 * <p>
 * Implementations can choose to provide dynamically updated resources
 * </p>
 */
public interface ScreenHelper
{

    /**
     * <p>
     * Observer for screen state change.
     * </p>
     */
    interface ScreenStateListener
    {

        /**
         * <p>
         * Invoked when screen state changes
         * </p>
         *
         * @param screenOn
         *         {@code true} if the screen is on, {@code false} otherwise
         */
        void onScreenStateChanged(boolean screenOn);

    }

    /**
     * Returns the current dot-per-inch scale factor for the reference OS Display.
     *
     * @return the display density
     */
    float getDensity();

    /**
     * Converts a {@link Size} in {@link DisplayUnits#PX} to {@link DisplayUnits#DIP}.
     *
     * @param fromPx
     *         size in {@link DisplayUnits#PX}
     * @param toDip
     *         size in {@link DisplayUnits#DIP}
     */
    void pxToDip(Size fromPx, Size toDip);

    /**
     * Converts a {@link Size} in {@link DisplayUnits#DIP} to {@link DisplayUnits#PX}.
     *
     * @param fromDip
     *         size in {@link DisplayUnits#DIP}
     * @param toPx
     *         size in {@link DisplayUnits#PX}
     */
    void dipToPx(Size fromDip, Size toPx);

    /**
     * Converts a {@link Rect} in {@link DisplayUnits#PX} to {@link DisplayUnits#DIP}.
     *
     * @param fromPx
     *         rectangle in {@link DisplayUnits#PX}
     * @param toDip
     *         rectangle in {@link DisplayUnits#DIP}
     */
    void pxToDip(Rect fromPx, Rect toDip);

    /**
     * Converts a {@link Rect} in {@link DisplayUnits#DIP} to {@link DisplayUnits#PX}.
     *
     * @param fromDip
     *         rectangle in {@link DisplayUnits#DIP}
     * @param toPx
     *         rectangle in {@link DisplayUnits#PX}
     */
    void dipToPx(Rect fromDip, Rect toPx);

    /**
     * Converts a value in {@link DisplayUnits#PX} to {@link DisplayUnits#DIP}.
     *
     * @param px
     *         point in {@link DisplayUnits#PX}
     * @return value of the given {@code px} size expressed in {@link DisplayUnits#DIP}
     */
    float pxToDip(float px);

    /**
     * Converts a value in {@link DisplayUnits#DIP} to {@link DisplayUnits#PX}.
     *
     * @param dip
     *         point in {@link DisplayUnits#DIP}
     * @return value of the given {@code dip} size expressed in {@link DisplayUnits#PX}
     */
    float dipToPx(float dip);

    /**
     * Returns the screen orientation. Use {@link Configuration#ORIENTATION_PORTRAIT} and {@link
     * Configuration#ORIENTATION_LANDSCAPE} as a reference.
     *
     * @param context
     *         the context from which the screen state will be retrieved.
     * @return the screen orientation
     */
    int getScreenOrientation(Context context);

    /**
     * Returns the screen size in density independent pixels
     *
     * @param context
     *         the context from which the screen state will be retrieved.
     * @return the screen size in {@link DisplayUnits#DIP}
     */
    Size getScreenSizeInDp(Context context);

    /**
     * Returns the screen size in pixels
     *
     * @param context
     *         the context from which the screen state will be retrieved.
     * @return the screen size in {@link DisplayUnits#PX}
     */
    Size getScreenSizeInPx(Context context);

    /**
     * Indicates if the screen is on.
     *
     * @return {@code true} if screen is on, {@code false} otherwise
     */
    boolean isScreenOn();

    /**
     * Adds a {@link ScreenStateListener}.
     *
     * @param listener
     *         the listener to be notified when screen state changes
     * @return {@code false} if {@param listener} was already added, {@code true}
     * if {@param listener} is added for the first time.
     */
    boolean addScreenStateListener(ScreenStateListener listener);

    /**
     * Removes a {@link ScreenStateListener}.
     *
     * @param listener
     *         the listener
     * @return {@code false} if {@param listener} was already removed or wasn't listening for
     * screen state, {@code true} if {@param listener} removed.
     */
    boolean removeScreenStateListener(ScreenStateListener listener);

}
