/* Stand-in for Play services' sign-in button (the sign-in service is not rebuilt): a plain button. */
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;

public class SignInButton extends Button {

    /**
     * Only this constructor exists, so layout XML can't inflate this button, unlike Play services'
     * button, which also has the attribute constructors.
     */
    public SignInButton(Context context) {
        super(context);
    }
}
