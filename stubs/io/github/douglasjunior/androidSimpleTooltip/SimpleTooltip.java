/*
 * Stand-in for android-simple-tooltip (not served by Maven Central): a text bubble in a popup next to its
 * anchor view, shown once the anchor is on screen and closed by a touch, which tells the dismiss listener.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder b;
    private final PopupWindow popup;

    private SimpleTooltip(Builder b) {
        this.b = b;
        TextView text = new TextView(b.context);
        text.setText(b.text);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 16, 24, 16);
        text.setBackgroundColor(0xee333333);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // This colour is only the popup's own background, behind the text. android-simple-tooltip
        // with transparentOverlay(false) darkens the whole screen around the anchor instead.
        popup.setBackgroundDrawable(new ColorDrawable(b.transparentOverlay ? Color.TRANSPARENT : 0x44000000));
        // Here, animated only keeps the popup window's own show and hide animation.
        // android-simple-tooltip instead moves the bubble back and forth toward its anchor for as
        // long as it is shown.
        if (!b.animated) {
            popup.setAnimationStyle(0);
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (SimpleTooltip.this.b.onDismissListener != null) {
                    SimpleTooltip.this.b.onDismissListener.onDismiss(SimpleTooltip.this);
                }
            }
        });
    }

    public void show() {
        b.anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (b.anchorView.getWindowToken() != null) {
                    popup.showAsDropDown(b.anchorView, 0, 0, b.gravity == Gravity.TOP ? Gravity.TOP | Gravity.START : Gravity.START);
                }
            }
        });
    }

    public static class Builder {
        final Context context;
        View anchorView;
        CharSequence text;
        int gravity = Gravity.BOTTOM;
        boolean animated;
        boolean transparentOverlay = true;
        OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
