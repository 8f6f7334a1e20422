// Stand-in for mapsforge 0.5.0's Android path: a mapsforge Path over an android.graphics.Path.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.FillRule;
import org.mapsforge.core.graphics.Path;

/**
 * Forwards mapsforge path calls to one android.graphics.Path, which clear() rewinds.
 */
public class AndroidPath implements Path {

    final android.graphics.Path path = new android.graphics.Path();

    AndroidPath() {
    }

    @Override
    public void clear() {
        path.rewind();
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    @Override
    public void setFillRule(FillRule fillRule) {
        path.setFillType(fillRule == FillRule.EVEN_ODD ? android.graphics.Path.FillType.EVEN_ODD
                : android.graphics.Path.FillType.WINDING);
    }
}
