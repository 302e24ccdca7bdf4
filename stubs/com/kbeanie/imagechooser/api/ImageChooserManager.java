// Stand-in for kbeanie's image-chooser library (not served by Maven Central). choose() opens the
// platform's gallery picker or camera for a result; submit() takes that result, copies the picture
// into the app's folder, writes a thumbnail beside it and reports both to the listener from a
// worker thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int THUMB_SIZE = 160;
    private final Activity activity;
    private final int type;
    private final File folder;
    private ImageChooserListener listener;
    private String filePath;

    /**
     * The shouldCreateThumbnails argument is ignored, so submit() writes a thumbnail every time,
     * whereas the library skips thumbnails when the flag is false.
     */
    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(activity.getExternalFilesDir(null), folderName);
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the picker; for the camera, returns the path the picture will be written to. */
    public String choose() {
        folder.mkdirs();
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            filePath = new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else if (type == ChooserType.REQUEST_PICK_PICTURE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            throw new IllegalArgumentException("Cannot choose with type " + type);
        }
        activity.startActivityForResult(intent, type);
        return filePath;
    }

    /** Picks up the path of a camera picture after the activity was recreated. */
    public void reinitialize(String path) {
        filePath = path;
    }

    public void submit(final int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    folder.mkdirs();
                    File original;
                    if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                        original = new File(filePath);
                    } else {
                        original = new File(folder, System.currentTimeMillis() + ".jpg");
                        InputStream in = activity.getContentResolver().openInputStream(data.getData());
                        OutputStream out = new FileOutputStream(original);
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        out.close();
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
                    if (bitmap == null) {
                        throw new IllegalStateException("Not a picture: " + original);
                    }
                    float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                    File thumbFile = new File(folder, "thumb_" + original.getName());
                    OutputStream out = new FileOutputStream(thumbFile);
                    thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    if (listener != null) {
                        listener.onImageChosen(new ChosenImage(original.getAbsolutePath(), thumbFile.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e.toString());
                    }
                }
            }
        }).start();
    }
}
