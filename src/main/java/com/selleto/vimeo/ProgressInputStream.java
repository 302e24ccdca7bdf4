/*
 * Wraps a stream without changing any read, since FilterInputStream forwards each call to the
 * wrapped stream.
 */
package com.selleto.vimeo;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream an upload is read through to follow its progress; FFMpeg only wraps its file in one
 * and reads no count back, so it passes the bytes on unchanged.
 */
public class ProgressInputStream extends FilterInputStream {

    public ProgressInputStream(InputStream in) {
        super(in);
    }
}
