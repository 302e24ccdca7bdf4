/*
 * A custom on/off switch made from an inflated track image and thumb image. The checked state
 * tints both with on or off colours loaded at construction and moves the thumb to one end. Clicks
 * go to ZenSwitchClickListener, which can use the static isChecked and setCheckedAnimated.
 * setChecked applies a state without animation. Every state change notifies the listener, even
 * when the value is unchanged.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yandex.zenkit.R;

import zen.ZenListener;
import zen.ZenSwitchClickListener;

public class ZenSwitch extends FrameLayout {
    private ImageView trackView;
    private ImageView thumbView;
    private ZenListener listener;
    private boolean checked;
    private int trackOnColor;
    private int trackOffColor;
    private int thumbOnColor;
    private int thumbOffColor;
    private View.OnClickListener clickListener = new ZenSwitchClickListener(this);

    public ZenSwitch(Context context) {
        this(context, null);
    }

    public ZenSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZenSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated in the constructor. A subclass may override getLayoutId, but its
        // layout must contain the track and thumb ids, and the override runs before the subclass's
        // own fields are set.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        this.trackView = (ImageView) findViewById(R.id.zen_switch_track);
        this.thumbView = (ImageView) findViewById(R.id.zen_switch_thumb);
        this.thumbOnColor = context.getResources().getColor(R.color.zen_switch_thumb_color_on);
        this.thumbOffColor = context.getResources().getColor(R.color.zen_switch_thumb_color_off);
        this.trackOnColor = context.getResources().getColor(R.color.zen_switch_track_color_on);
        this.trackOffColor = context.getResources().getColor(R.color.zen_switch_track_color_off);
        setOnClickListener(this.clickListener);

    }

    /**
     * When on, the thumb moves by the inner width minus its own width. For example, a width of
     * 120, a thumb of 48 and padding of 8 + 8 give 56. Widths are read at call time and are 0
     * before layout.
     */
    private float getThumbTranslation(boolean z) {
        return z ? (float) (getWidth() - this.thumbView.getWidth() - getPaddingLeft() - getPaddingRight()) : 0.0F;
    }

    public static void setCheckedAnimated(ZenSwitch zs, boolean checked) {
        zs.setCheckedInternal(checked, true);
    }

    private void setCheckedInternal(boolean z, boolean z2) {
        this.checked = z;
        this.thumbView.setColorFilter(z ? this.thumbOnColor : this.thumbOffColor);
        this.trackView.setColorFilter(z ? this.trackOnColor : this.trackOffColor);
        if (z2) {
            // Cancelling the running animation first lets the new one start from the thumb's
            // current translation.
            this.thumbView.animate().cancel();
            this.thumbView.animate().translationX(getThumbTranslation(z)).start();
        } else {
            this.thumbView.setTranslationX(getThumbTranslation(z));
        }

        // The listener hears every call, including setChecked from code.
        if (this.listener != null) {
            this.listener.onCheckedChanged(z);
        }

    }

    public static boolean isChecked(ZenSwitch zs) {
        return zs.checked;
    }

    protected int getLayoutId() {
        return R.layout.yandex_zen_switch;
    }

    public void setChecked(boolean z) {
        setCheckedInternal(z, false);
    }

    public void setListener(ZenListener zenListener) {
        this.listener = zenListener;
    }
}
