/*
 * Stand-in for the MaterialStyledDialogs library (not served by Maven Central): the builder calls the app
 * makes, handed on to material-dialogs (served), which draws and runs the dialog.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    private final MaterialDialog.Builder builder;

    public MaterialStyledDialog(Context context) {
        builder = new MaterialDialog.Builder(context);
    }

    public MaterialStyledDialog setTitle(String title) {
        builder.title(title);
        return this;
    }

    public MaterialStyledDialog setDescription(String description) {
        builder.content(description);
        return this;
    }

    public MaterialStyledDialog setIcon(Integer iconRes) {
        builder.iconRes(iconRes);
        return this;
    }

    /** The header picture: shown as the dialog's icon. */
    public MaterialStyledDialog setHeaderDrawable(Integer drawableRes) {
        builder.iconRes(drawableRes);
        return this;
    }

    /** The header colour (a colour resource): given to the title. */
    public MaterialStyledDialog setHeaderColor(int colorRes) {
        builder.titleColorRes(colorRes);
        return this;
    }

    public MaterialStyledDialog setPositive(String text, MaterialDialog.SingleButtonCallback callback) {
        builder.positiveText(text).onPositive(callback);
        return this;
    }

    public MaterialStyledDialog setNegative(String text, MaterialDialog.SingleButtonCallback callback) {
        builder.negativeText(text).onNegative(callback);
        return this;
    }

    public MaterialDialog show() {
        return builder.show();
    }
}
