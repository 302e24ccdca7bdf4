/*
 * Shifts an image vertically inside its bounds as the view moves on screen, giving a parallax
 * effect. onMeasure scales and positions the drawable, and decides how far the image may shift,
 * which it stores in parallaxOffset. updateParallax maps the view's current screen Y to a scroll
 * between 0 and that offset. Scroll and layout listeners are added on attach and removed on
 * detach. All of this is skipped in edit mode or when FeatureFlags reports the feature as
 * disabled.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.yandex.zenkit.R;

import zen.AdRequestBuilder;
import zen.FeatureFlags;
import zen.ParallaxLayoutListener;
import zen.ParallaxScrollListener;

public class ParallaxImageView extends ImageView {
    private int parallaxDistance; // сколько в пикселях нужно "съехать" вниз, если изображение выходит краями за пределы
    private int viewportHeight; // высота экрана
    private int imageGravity;
    /**
     * Stays false for a view built in code without attributes, while the attribute default below
     * is true.
     */
    private boolean enableParallaxY = false;
    /**
     * Zero until onMeasure finds the scaled image taller than the view; while it is zero,
     * updateParallax does nothing.
     */
    private float parallaxOffset = 0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public ParallaxImageView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            if (!isInEditMode()) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ParallaxImageViewAttrs, defStyle, 0);
                enableParallaxY = a.getBoolean(R.styleable.ParallaxImageViewAttrs_enable_parallax_y, true);
                parallaxDistance = a.getDimensionPixelSize(R.styleable.ParallaxImageViewAttrs_parallax_distance_y, 0);
                imageGravity = a.getInt(R.styleable.ParallaxImageViewAttrs_image_gravity, 0);
                a.recycle();
            }
        }
        // The screen height is read even without attributes, because updateParallax always divides
        // by it.
        Display display = AdRequestBuilder.defaultDisplay(getContext());
        Point viewport = new Point();
        display.getSize(viewport);
        viewportHeight = viewport.y;
    }

    public final void updateParallax() {
        if (parallaxOffset != 0 && enableParallaxY) {
            if (!FeatureFlags.isDisabled()) {
                int[] pos = new int[2];
                getLocationOnScreen(pos); // можно посмотреть getLocationInWindow
                // The screen Y is taken as a fraction of the screen height. With Y 960 on a 1920
                // px screen and an offset of 100, the scroll is 50; a view at the top scrolls 0,
                // one at the bottom scrolls 100, and one above the screen scrolls a negative
                // amount.
                float ratio = (float) pos[1] / (float) viewportHeight;
                int scrollY = (int) (ratio * parallaxOffset);

                setScrollY(scrollY);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        if (FeatureFlags.isDisabled()) {
            return;
        }

        // The instances are kept in fields so that the same objects can be removed on detach.
        scrollListener = new ParallaxScrollListener(this);
        layoutListener = new ParallaxLayoutListener(this);

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnScrollChangedListener(scrollListener);
        vto.addOnGlobalLayoutListener(layoutListener);
        updateParallax();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        if (FeatureFlags.isDisabled()) {
            return;
        }

        ViewTreeObserver vto = getViewTreeObserver();
        vto.removeOnScrollChangedListener(scrollListener);
        // removeOnGlobalLayoutListener exists only from API 16; older versions need the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
            vto.removeOnGlobalLayoutListener(layoutListener);
        } else {
            vto.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // обработаем высоту только если изображение сдвигается по y
        if (enableParallaxY) {
            // With no drawable, the previous parallaxOffset is kept and only updateParallax runs.
            Drawable d = getDrawable();
            if (d != null) {
                int width = d.getIntrinsicWidth();
                int height = d.getIntrinsicHeight();
                int measuredHeight = getMeasuredHeight();
                int measuredWidth = getMeasuredWidth();
                ScaleType scaleType = getScaleType();
                switch (scaleType) {
                    case MATRIX:
                        float ratio;
                        // The scale fits the view height plus the parallax distance, and is
                        // widened if the image would not fill the width. Example: a 400x600 image
                        // in a 600x400 view with distance 100 gives 500/600 = 0.83; 400*0.83 is
                        // less than 600, so the scale becomes 1.5 and the scaled height is 900.
                        ratio = (float) (measuredHeight + parallaxDistance) / height; // делаем высоту с запасом
                        if (width * ratio < measuredWidth) {
                            ratio = (float) measuredWidth / width;
                        } // ужимаем до длины, если короткое
                        float leftTrans = (measuredWidth - width * ratio) * 0.5f;
                        float topTrans = 0;
                        // Gravity 1 pins the top, 2 aligns the bottom with the extra distance, and
                        // any other value centers. In the example, center gives (400-900+100)/2 =
                        // -200, and 2 gives -400.
                        switch (imageGravity) {
                            default:
                                topTrans = (measuredHeight - height * ratio + parallaxDistance) * 0.5f;
                                break;
                            case 1:
                                topTrans = 0;
                                break;
                            case 2:
                                topTrans = measuredHeight - height * ratio + parallaxDistance;
                                break;
                        }

                        Matrix m = getImageMatrix();
                        m.setScale(ratio, ratio);
                        m.postTranslate(Math.round(leftTrans), Math.round(topTrans));
                        setImageMatrix(m);

                        // From here, ratio holds the scaled image height, 900 in the example,
                        // which is larger than 400, so the offset becomes the full distance.
                        ratio *= height;

                        parallaxOffset = ratio > measuredHeight ? parallaxDistance : 0;
                        break;
                    case CENTER:
                    case CENTER_CROP:
                    case CENTER_INSIDE:
                        // Here ratio is the height the image would have if scaled to cover the
                        // view. A 400x600 image in a 600x400 view is not wider than the view, so
                        // it becomes 600/400*600 = 900, which enables the offset. For a wider
                        // image it equals the view height, and the offset stays 0.
                        ratio = width * measuredHeight > measuredWidth * height ? // изображение выйдет за границы по X - надо растянуть по x
                                (float) measuredHeight // делаем дистанцию на высоту изображения
                                :
                                (float) measuredWidth / width * height; // делаем дистанцию на длину изображения

                        parallaxOffset = ratio > measuredHeight ? parallaxDistance : 0;
                        break;
                    // Other scale types never shift.
                    default:
                        parallaxOffset = 0;
                        break;
                }
            }
            updateParallax();
        }
    }

    public void setEnableParallaxY(boolean enableParallaxY) {
        this.enableParallaxY = enableParallaxY;
    }
}
