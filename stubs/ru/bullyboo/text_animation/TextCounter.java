/*
 * Stand-in for the TextCounter library (not served by Maven Central): counts a number up in a TextView,
 * from a start value to a target value over a duration, shown with a fixed number of decimals.
 */
package ru.bullyboo.text_animation;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

public class TextCounter {

    private final Builder b;

    private TextCounter(Builder b) {
        this.b = b;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat((float) b.from, (float) b.to);
        animator.setDuration(b.duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Float) animation.getAnimatedValue());
            }
        });
        show(b.from);
        animator.start();
    }

    private void show(double value) {
        b.textView.setText(String.format(Locale.US, "%." + b.round + "f", value));
    }

    public static class Builder {
        TextView textView;
        int round;
        long duration;
        double from;
        double to;

        public Builder setTextView(TextView textView) {
            this.textView = textView;
            return this;
        }

        /** The kind of number counted; the counter here always counts decimals. */
        public Builder setType(int type) {
            return this;
        }

        public Builder setRound(int round) {
            this.round = round;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder from(double from) {
            this.from = from;
            return this;
        }

        public Builder to(String to) {
            this.to = Double.parseDouble(to);
            return this;
        }

        public TextCounter build() {
            return new TextCounter(this);
        }
    }
}
