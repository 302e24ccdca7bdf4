/*
 * Shows the live camera picture on a SurfaceView that listens to its own surface's callbacks. When
 * the surface is created it becomes the preview display. On every size or format change the
 * preview is restarted in portrait with the given frame callback and a single autofocus pass. The
 * Camera is passed in and is never opened or released here.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.telegram.messenger.FileLog;

/** The camera's live picture; once its surface is ready it starts the preview, the frame callback and focus. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Without this registration none of the surface callbacks below would run.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            FileLog.e("CameraPreview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before the orientation and callback are changed, and then
            // restarted. The 90-degree rotation gives a portrait picture, and autoFocus comes last
            // because it needs a running preview.
            camera.stopPreview();
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            FileLog.e("CameraPreview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
