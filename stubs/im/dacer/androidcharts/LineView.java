/*
 * Stand-in for AndroidCharts' LineView (not served by Maven Central): draws each data list as a line over
 * the bottom labels, with dots on the points (dotted joins when asked) and the values above them.
 */
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawDotLine;
    private int showPopup;
    private int[] colorArray = {0xff2980b9};
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<>();

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    /** Which point values are written above the points: 0 none, any other value all of them. */
    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        requestLayout();
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> dataLists) {
        this.dataLists = dataLists;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = bottomTextList.size();
        if (n == 0) {
            return;
        }
        float textSize = 12 * getResources().getDisplayMetrics().density;
        float left = textSize, right = getWidth() - textSize, top = 2 * textSize, bottom = getHeight() - 2 * textSize;
        float step = n > 1 ? (right - left) / (n - 1) : 0;
        int max = 1;
        for (ArrayList<Integer> list : dataLists) {
            for (Integer v : list) {
                max = Math.max(max, v);
            }
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff9b9a9b);
        for (int i = 0; i < n; i++) {
            canvas.drawText(bottomTextList.get(i), left + i * step, getHeight() - textSize / 2, paint);
        }
        for (int l = 0; l < dataLists.size(); l++) {
            ArrayList<Integer> list = dataLists.get(l);
            paint.setColor(colorArray[l % colorArray.length]);
            paint.setStrokeWidth(textSize / 4);
            paint.setPathEffect(drawDotLine ? new DashPathEffect(new float[]{textSize / 2, textSize / 3}, 0) : null);
            float px = 0, py = 0;
            for (int i = 0; i < list.size() && i < n; i++) {
                float x = left + i * step;
                float y = bottom - (bottom - top) * list.get(i) / max;
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, textSize / 3, paint);
                // Any value but 0 labels every point here. AndroidCharts labels only the highest
                // and lowest points for SHOW_POPUPS_MAXMIN_ONLY and no points for
                // SHOW_POPUPS_NONE.
                if (showPopup != 0) {
                    canvas.drawText(String.valueOf(list.get(i)), x, y - textSize / 2, paint);
                }
                px = x;
                py = y;
            }
        }
        paint.setPathEffect(null);
    }
}
