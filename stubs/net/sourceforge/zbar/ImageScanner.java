/*
 * Stand-in for ZBar's Java binding, whose native libraries can't load here: the same calls, with the
 * decoding handed to ZXing. The scan-line densities set are kept; ZXing reads every line.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {

    private final Map<Integer, Integer> config = new HashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int setting, int value) {
        // The symbology is dropped, and no kept setting reaches the reader. A code type that ZBar
        // was told to skip through Config.ENABLE is still decoded.
        config.put(setting, value);
    }

    /** Scans a grey frame; answers how many codes it holds (0 or 1 here). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        int w = image.getWidth(), h = image.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(image.getData(), w, h, 0, 0, w, h, false)));
        try {
            results.add(new Symbol(reader.decode(bitmap).getText()));
        } catch (NotFoundException e) {
            return 0;
        } finally {
            reader.reset();
        }
        return 1;
    }

    public SymbolSet getResults() {
        return results;
    }
}
