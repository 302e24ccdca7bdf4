/* Stand-in for a code that ZBar found (see ImageScanner): its decoded text. */
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
