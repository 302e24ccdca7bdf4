/* Stand-in for ZBar's scanner settings (see ImageScanner); the values are those of ZBar's C API. */
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
