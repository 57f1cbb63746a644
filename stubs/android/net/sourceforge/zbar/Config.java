/*
 * Stand-in for ZBar's Java classes: the served ones need ZBar's native decoder, which is built for
 * Android devices only. This replacement has just the members the app calls, and ImageScanner hands
 * the decoding to ZXing.
 */
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
