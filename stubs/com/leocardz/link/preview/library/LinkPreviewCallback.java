/*
 * Stand-in for the link-preview library (not served by Maven Central): callbacks of a preview.
 */
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
