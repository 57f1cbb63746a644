/*
 * Stand-in for ZBar's Java classes: the served ones need ZBar's native decoder, which is built for
 * Android devices only. This replacement has just the members the app calls, and ImageScanner hands
 * the decoding to ZXing.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

/** The codes decoded from the last scanned image. */
public class SymbolSet extends AbstractCollection<Symbol> {

    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
