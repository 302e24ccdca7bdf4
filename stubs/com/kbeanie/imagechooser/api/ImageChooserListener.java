// Stand-in for kbeanie's image-chooser library (not served by Maven Central): the chooser's callback,
// called from a worker thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
