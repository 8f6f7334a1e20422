// Stand-in for mapsforge 0.5.0's Android tile bitmap: a square map tile, blank or decoded from a
// stream (PNG or another format Android decodes).
package org.mapsforge.map.android.graphics;

import java.io.InputStream;

import org.mapsforge.core.graphics.CorruptedInputStreamException;
import org.mapsforge.core.graphics.TileBitmap;

public class AndroidTileBitmap extends AndroidBitmap implements TileBitmap {

    AndroidTileBitmap(int tileSize, boolean isTransparent) {
        super(tileSize, tileSize, isTransparent ? android.graphics.Bitmap.Config.ARGB_8888
                : android.graphics.Bitmap.Config.RGB_565);
    }

    AndroidTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent) {
        super(decode(inputStream));
        if (getWidth() != tileSize || getHeight() != tileSize) {
            scaleTo(tileSize, tileSize);
        }
    }

    private static android.graphics.Bitmap decode(InputStream inputStream) {
        android.graphics.Bitmap decoded = android.graphics.BitmapFactory.decodeStream(inputStream);
        if (decoded == null) {
            throw new CorruptedInputStreamException("Corrupted bitmap input stream", null);
        }
        return decoded;
    }
}
