/*
 * Stand-in for the link-preview library (not served by Maven Central): what a page offers for a
 * preview; only its images are kept.
 */
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    private final List<String> images = new ArrayList<String>();

    public List<String> getImages() {
        return images;
    }
}
