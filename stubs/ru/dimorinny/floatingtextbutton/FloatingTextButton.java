/*
 * Stand-in for FloatingTextButton (not served by Maven Central): a plain button carrying its text.
 */
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingTextButton extends Button {

    public FloatingTextButton(Context context, AttributeSet attrs) {
        // The real view's attributes, such as floating_title and its icons, are ignored here; only
        // Button's text attributes apply.
        super(context, attrs);
    }
}
