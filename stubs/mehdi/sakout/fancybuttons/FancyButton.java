/*
 * Stand-in for FancyButtons (not served by Maven Central): a plain button.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        // FancyButton's own fb_ attributes, such as fb_text and its colours, are ignored here;
        // only Button's attributes apply.
        super(context, attrs);
    }
}
