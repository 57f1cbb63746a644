/*
 * Stand-in for ZBar's Java classes: the served ones need ZBar's native decoder, which is built for
 * Android devices only. This replacement has just the members the app calls, and ImageScanner hands
 * the decoding to ZXing.
 */
package net.sourceforge.zbar;

/** A frame to scan; for the "Y800" format its first width x height bytes are 8-bit grey. */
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

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}
