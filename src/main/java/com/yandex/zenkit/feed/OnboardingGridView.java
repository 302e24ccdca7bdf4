/*
 * Lays out children in a fixed-column grid of equal cells, row by row, separated by a fixed space.
 * Each cell is square plus a title strip, so its height is its width plus titleHeight. The column
 * count comes from a styled attribute and defaults to 3, and onLayout reuses the cell sizes
 * computed in the last onMeasure.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.yandex.zenkit.R;

public class OnboardingGridView extends ViewGroup {
    private final int space;
    private final int titleHeight;
    private final int numCols;
    private final int lastColumn;
    private int cellWidth;
    private int cellHeight;

    public OnboardingGridView(Context context) {
        this(context, null);
    }

    public OnboardingGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnboardingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        space = (int) context.getResources().getDimension(R.dimen.zen_onboarding_space);
        titleHeight = (int) context.getResources().getDimension(R.dimen.zen_onboarding_title);

        TypedArray styled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZenFeedMode, 0, 0);
        numCols = styled.getInteger(R.styleable.ZenFeedMode_zen_sources_grid_num_cols, 3);
        lastColumn = numCols - 1;
        styled.recycle();
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); ++i) {
            // Row-major placement: with 3 columns child 4 is row 1, column 1, so its left edge is
            // cellWidth + space + left padding.
            int row = i / numCols;
            int col = i % numCols;
            int ra = col * (cellWidth + space) + getPaddingLeft();
            int tb = row * (cellHeight + space) + getPaddingTop();
            getChildAt(i).layout(ra, tb, ra + cellWidth, tb + cellHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int cnt = getChildCount();
        // Rows are rounded up, e.g. 7 children in 3 columns give 3 rows; with no children the
        // height is just the padding.
        final int rows = cnt / numCols + (cnt % numCols > 0 ? 1 : 0);
        final int interSpace = Math.max(0, rows -  1) * space;
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED.
        int inWidth = getDefaultSize(0, widthMeasureSpec);
        // Integer division drops the remainder, e.g. width 360, no padding, space 8 and 3 columns
        // give (360 - 16) / 3 = 114.
        cellWidth = (inWidth - getPaddingLeft() - getPaddingRight() - lastColumn * space) / numCols;
        cellHeight = cellWidth + titleHeight;
        int h = rows * cellHeight + interSpace + getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < cnt; ++i) {
            // Every child is forced to exactly one cell size, whatever it asks for.
            int wSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            getChildAt(i).measure(wSpec, hSpec);
        }
        setMeasuredDimension(inWidth, h);
    }
}
