// Stand-in for kbeanie's image-chooser library (not served by Maven Central): a chosen picture, kept
// as a local copy plus a small thumbnail.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String original;
    private final String thumbnail;

    ChosenImage(String original, String thumbnail) {
        this.original = original;
        this.thumbnail = thumbnail;
    }

    public String getFilePathOriginal() {
        return original;
    }

    public String getFileThumbnail() {
        return thumbnail;
    }
}
