/*
 * Stand-in for ZBar's image (see ImageScanner): a frame of width x height whose first width*height bytes
 * are its grey levels ("Y800"; a camera's NV21 frame starts with that plane too).
 */
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }
}
