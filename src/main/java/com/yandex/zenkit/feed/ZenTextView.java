/*
 * A text view that does its own end truncation instead of using TextView ellipsizing. Changes to
 * the text, size, padding, line spacing or max lines mark the view as needing truncation. The next
 * onDraw counts how many laid-out lines fit in the content height and cuts the saved full text at
 * that line's end. It then strips trailing punctuation and whitespace, appends an ellipsis, and
 * backs off word by word until the text fits.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.BoringLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.views.TextViewWithFonts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zen.ViewUtils;

/** The same for TextViewWithFonts, but with custom params and ellipsize functionality. */
public class ZenTextView extends TextViewWithFonts {
    /**
     * Matches the possibly empty run of dots, commas, ellipses, semicolons, colons and whitespace
     * at the very end of the text.
     */
    private static Pattern ELLIPSIS_PATTERN = Pattern.compile("[\\.,…;\\:\\s]*$", Pattern.DOTALL);

    /**
     * The untruncated text as last set from outside; truncation always cuts from this, never from
     * the displayed text.
     */
    private CharSequence fullText;
    /**
     * True only inside the truncation block of onDraw. While set, it stops onTextChanged from
     * overwriting fullText and silences invalidate and requestLayout.
     */
    private boolean isTruncating;
    private Pattern trailingPattern;
    private boolean needsTruncation;
    private boolean returnFullText;
    private int maxLines;

    public ZenTextView(Context context) {
        this(context, null);
    }

    public ZenTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.trailingPattern = ZenTextView.ELLIPSIS_PATTERN;
        this.returnFullText = true;

        // Clears any ellipsize set from XML through super, since this class's own setEllipsize
        // ignores every call.
        super.setEllipsize(null);

        TypedArray styledAttrs =
                context.obtainStyledAttributes(attrs, R.styleable.ZenTextView, defStyleAttr, 0);
        returnFullText =
                styledAttrs.getBoolean(R.styleable.ZenTextView_return_full_text, true);
        styledAttrs.recycle();
    }

    private void setTruncatedText(CharSequence text) {
        CharSequence textWithEllipsis;
        CharSequence stripped;
        // For example, "Hello, world. " becomes "Hello, world…". For spanned text, the same suffix
        // is replaced inside a copy so that spans on the kept part remain.
        if (text instanceof Spannable) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            textWithEllipsis = builder;
            Matcher matcher = this.trailingPattern.matcher(text);
            if (matcher.find()) {
                builder.replace(matcher.start(), text.length(), "…");
            }
        } else {
            textWithEllipsis = this.trailingPattern.matcher(text).replaceFirst("") + "…";
        }
        // Plain text made only of trailing characters, such as "...", would collapse to a lone
        // ellipsis, so it is shown as empty instead.
        if (textWithEllipsis.equals("…")) {
            stripped = "";
        } else {
            stripped = textWithEllipsis;
        }
        setText(stripped);
    }

    private boolean isMaxLinesUnlimited() {
        return maxLines == Integer.MAX_VALUE;
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    /**
     * With returnFullText set, callers see the untruncated text even while a shortened version is
     * displayed.
     */
    @Override
    public CharSequence getText() {
        return this.returnFullText ? this.fullText : super.getText();
    }

    @Override
    public void invalidate() {
        if (!this.isTruncating) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.needsTruncation && getLayout() != null) {
            int height = (getHeight() - getPaddingTop()) - getPaddingBottom();
            // A single-line boring layout is never shortened; if its one line does not fit the
            // height, the text is cleared entirely.
            if (getLayout() instanceof BoringLayout) {
                if (getLayout().getLineBottom(0) - getLayout().getBottomPadding() + getLayout().getTopPadding() > height) {
                    setText("");
                }
                this.needsTruncation = false;
            } else {
                int lineCount = getLayout().getLineCount();
                // Count the lines that fit into the visible height
                int i = 0;
                // Counts the lines whose bottom lies within the height, capped at maxLines. For
                // example, with lines ending at 20, 40 and 60px and a height of 50px, two lines
                // fit.
                while (i < getLayout().getLineCount() && i < this.maxLines) {
                    if (getLayout().getLineBottom(i) > height) {
                        break;
                    }
                    i++;
                }
                int truncateAt = i;
                if (truncateAt < lineCount) {
                    this.isTruncating = true;
                    // Cuts the full text at the end of the last fitting line. The loop then drops
                    // one word at a time while the ellipsized text still lays out past that line
                    // count, and it stops when no space remains.
                    CharSequence subText = this.fullText.subSequence(0, getLayout().getLineEnd(truncateAt - 1));
                    setTruncatedText(subText);
                    while (getLayout() != null && getLayout().getLineCount() > truncateAt) {
                        int breakPoint = subText.toString().lastIndexOf(' ');
                        if (breakPoint != -1) {
                            subText = subText.subSequence(0, breakPoint);
                            setTruncatedText(subText);
                        } else {
                            break;
                        }
                    }
                    // Re-enables layout and redraw requests, then issues them so the truncated
                    // text is measured and drawn.
                    this.isTruncating = false;
                    requestLayout();
                    invalidate();
                }
                this.needsTruncation = false;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change retriggers truncation only when max lines are unlimited, where the visible
        // height alone bounds the text.
        if (isMaxLinesUnlimited()) {
            this.needsTruncation = true;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!this.isTruncating) {
            this.fullText = text;
            this.needsTruncation = true;
        }
    }

    @Override
    public void requestLayout() {
        if (!this.isTruncating) {
            super.requestLayout();
        }
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.needsTruncation = true;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        this.needsTruncation = true;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        if (isMaxLinesUnlimited()) {
            this.needsTruncation = true;
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        ViewUtils.applyFont(this, null, resId);
    }
}
