// Stand-in for mapsforge 0.5.0's Android bitmap (part of the Android layer, which Maven Central does
// not serve): a mapsforge Bitmap over an android.graphics.Bitmap, with the library's reference
// count (the bitmap is recycled when the count drops below zero).
package org.mapsforge.map.android.graphics;

import java.io.IOException;
import java.io.OutputStream;

import org.mapsforge.core.graphics.Bitmap;

public class AndroidBitmap implements Bitmap {

    android.graphics.Bitmap bitmap;
    private int refCount;

    AndroidBitmap(android.graphics.Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap must not be null");
        }
        this.bitmap = bitmap;
    }

    AndroidBitmap(int width, int height, android.graphics.Bitmap.Config config) {
        this(android.graphics.Bitmap.createBitmap(width, height, config));
    }

    @Override
    public void compress(OutputStream outputStream) throws IOException {
        if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream)) {
            throw new IOException("the bitmap could not be compressed");
        }
    }

    @Override
    public synchronized void decrementRefCount() {
        refCount--;
        if (refCount < 0) {
            destroy();
        }
    }

    @Override
    public synchronized void incrementRefCount() {
        refCount++;
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void scaleTo(int width, int height) {
        if (getWidth() != width || getHeight() != height) {
            android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, true);
            destroy();
            bitmap = scaled;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        bitmap.eraseColor(color);
    }

    /** Lets go of the pixels. */
    protected void destroy() {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
