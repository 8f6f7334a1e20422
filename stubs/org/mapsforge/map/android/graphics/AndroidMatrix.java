// Stand-in for mapsforge 0.5.0's Android matrix: a mapsforge Matrix over an android.graphics.Matrix
// (angles in radians, as mapsforge gives them).
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Matrix;

/**
 * Each call premultiplies the Android matrix, so the transform given last applies first to drawn
 * points.
 */
public class AndroidMatrix implements Matrix {

    final android.graphics.Matrix matrix = new android.graphics.Matrix();

    AndroidMatrix() {
    }

    @Override
    public void reset() {
        matrix.reset();
    }

    @Override
    public void rotate(float theta) {
        matrix.preRotate((float) Math.toDegrees(theta));
    }

    @Override
    public void rotate(float theta, float pivotX, float pivotY) {
        matrix.preRotate((float) Math.toDegrees(theta), pivotX, pivotY);
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        matrix.preScale(scaleX, scaleY);
    }

    @Override
    public void scale(float scaleX, float scaleY, float pivotX, float pivotY) {
        matrix.preScale(scaleX, scaleY, pivotX, pivotY);
    }

    @Override
    public void translate(float translateX, float translateY) {
        matrix.preTranslate(translateX, translateY);
    }
}
