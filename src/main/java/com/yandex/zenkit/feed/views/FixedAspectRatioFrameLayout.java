/*
 * FrameLayout that sets its height from its width by a ratio read from XML attributes, plus an
 * optional fixed extra height. With limited_height it keeps the available height and narrows the
 * width instead. Without positive ratio values, after a failed attribute read, or after
 * setEnabled(false), it measures as a plain FrameLayout. setEnabled only toggles the ratio and
 * does not call super, so the view's own enabled state never changes.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.zenkit.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    private boolean aspectRatioEnabled;
    private int aspectRatioHeight;
    private int aspectRatioWidth;
    private int additionalHeight;
    private boolean limitedHeight;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);

        this.aspectRatioEnabled = true;
        this.aspectRatioHeight = 1;
        // A width of -1 keeps the ratio off; the code-only constructor never sets it, so that
        // constructor never applies a ratio.
        this.aspectRatioWidth = -1;
        this.limitedHeight = false;

        readAttributes(context, null);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.aspectRatioEnabled = true;
        this.aspectRatioHeight = 1;
        this.aspectRatioWidth = -1;
        this.limitedHeight = false;

        readAttributes(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.aspectRatioEnabled = true;
        this.aspectRatioHeight = 1;
        this.aspectRatioWidth = -1;
        this.limitedHeight = false;

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
            try {
                this.aspectRatioWidth = arr.getInt(R.styleable.FixedAspectRatioFrameLayout_aspect_ratio_width, -1);
                // When attributes exist, a missing height becomes -1 and not the field default 1,
                // so both parts must be given.
                this.aspectRatioHeight = arr.getInt(R.styleable.FixedAspectRatioFrameLayout_aspect_ratio_height, -1);
                this.additionalHeight = arr.getDimensionPixelSize(R.styleable.FixedAspectRatioFrameLayout_additional_height, 0);
                this.limitedHeight = arr.getBoolean(R.styleable.FixedAspectRatioFrameLayout_limited_height, false);
            } catch (Exception e) {
                // A read failure turns the ratio off; additionalHeight keeps whatever was read
                // before the error.
                this.aspectRatioWidth = -1;
                this.aspectRatioHeight = -1;
                this.limitedHeight = false;
            } finally {
                arr.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio applies only when it is enabled and both parts are positive.
        if (!this.aspectRatioEnabled || this.aspectRatioHeight <= 0 || this.aspectRatioWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int curWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int curHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // For 16:9 at width 320 with 40 extra: 9*320/16 = 180, plus 40 gives 220; integer
            // division truncates.
            int desiredHeight = (this.aspectRatioHeight * curWidth / this.aspectRatioWidth) + this.additionalHeight;

            // Keep the available height and shrink the width to preserve the ratio
            if (this.limitedHeight && curHeight > 0 && desiredHeight > curHeight) {
                // If available height is 150 and desired is 220, width becomes 16*150/9 = 266 and
                // height 150; the extra height is dropped in this branch.
                curWidth = this.aspectRatioWidth * curHeight / this.aspectRatioHeight;
                desiredHeight = curHeight;
            }

            // Both specs are EXACTLY, so children see the fixed size whatever mode the parent
            // offered.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(curWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.aspectRatioEnabled = enabled;
    }
}
