/*
 * Stand-in for ZBar's Java classes: the served ones need ZBar's native decoder, which is built for
 * Android devices only. This replacement has just the members the app calls, and ImageScanner hands
 * the decoding to ZXing.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** ZXing reads every row of the image, so the density settings change nothing here. */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Decodes the image and returns how many codes it holds. */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(), image.getHeight(),
                0, 0, image.getWidth(), image.getHeight(), false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            results = new SymbolSet(Collections.singletonList(new Symbol(text)));
        } catch (NotFoundException e) {
            results = new SymbolSet(Collections.<Symbol>emptyList());
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
