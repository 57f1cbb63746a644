/*
 * Stand-in for ZBar's Java classes: the served ones need ZBar's native decoder, which is built for
 * Android devices only. This replacement has just the members the app calls, and ImageScanner hands
 * the decoding to ZXing.
 */
package net.sourceforge.zbar;

/** One decoded code. */
public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
