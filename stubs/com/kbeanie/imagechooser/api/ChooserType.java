// Stand-in for kbeanie's image-chooser library (not served by Maven Central): the request codes
// that ImageChooserManager starts its picker with and that the caller hands back to submit().
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
