// Stand-in for mapsforge 0.5.0's Android resource bitmap: a symbol bitmap decoded once per resource
// (keyed by its hash) and shared; clearResourceBitmaps lets go of every shared one.
package org.mapsforge.map.android.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.mapsforge.core.graphics.ResourceBitmap;

public class AndroidResourceBitmap extends AndroidBitmap implements ResourceBitmap {

    private static final Map<Integer, android.graphics.Bitmap> SHARED = new HashMap<Integer, android.graphics.Bitmap>();

    /** Recycles and forgets every shared resource bitmap. */
    public static void clearResourceBitmaps() {
        synchronized (SHARED) {
            for (android.graphics.Bitmap shared : SHARED.values()) {
                if (!shared.isRecycled()) {
                    shared.recycle();
                }
            }
            SHARED.clear();
        }
    }

    static AndroidResourceBitmap fromStream(InputStream inputStream, int hash) throws IOException {
        synchronized (SHARED) {
            android.graphics.Bitmap shared = SHARED.get(hash);
            if (shared == null || shared.isRecycled()) {
                shared = android.graphics.BitmapFactory.decodeStream(inputStream);
                if (shared == null) {
                    throw new IOException("resource bitmap could not be decoded");
                }
                SHARED.put(hash, shared);
            }
            return new AndroidResourceBitmap(shared);
        }
    }

    private AndroidResourceBitmap(android.graphics.Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * The library counts users per resource and recycles the shared pixels when the last one lets
     * go. This stub does no such per-resource counting, so a falling reference count frees
     * nothing.
     */
    @Override
    protected void destroy() {
        // The pixels are shared with other users of the same resource; clearResourceBitmaps frees them.
    }
}
