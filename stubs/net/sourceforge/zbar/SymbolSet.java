/* Stand-in for the codes that one ZBar scan found (see ImageScanner). */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> symbols = new ArrayList<>();

    void add(Symbol symbol) {
        symbols.add(symbol);
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
