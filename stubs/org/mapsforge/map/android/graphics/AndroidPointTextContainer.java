// Stand-in for mapsforge 0.5.0's Android point text container: a label at a point (text drawn with
// its outline paint, then its fill paint), placed on the side of the point its Position names.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;

public class AndroidPointTextContainer extends PointTextContainer {

    AndroidPointTextContainer(Point xy, Display display, int priority, String text, Paint paintFront, Paint paintBack,
            SymbolContainer symbolContainer, Position position, int maxTextWidth) {
        super(xy, display, priority, text, paintFront, paintBack, symbolContainer, position, maxTextWidth);
        double halfWidth = textWidth / 2.0;
        double halfHeight = textHeight / 2.0;
        switch (position) {
            case BELOW:
                boundary = new Rectangle(-halfWidth, 0, halfWidth, textHeight);
                break;
            case BELOW_LEFT:
                boundary = new Rectangle(-textWidth, 0, 0, textHeight);
                break;
            case BELOW_RIGHT:
                boundary = new Rectangle(0, 0, textWidth, textHeight);
                break;
            case ABOVE:
                boundary = new Rectangle(-halfWidth, -textHeight, halfWidth, 0);
                break;
            case ABOVE_LEFT:
                boundary = new Rectangle(-textWidth, -textHeight, 0, 0);
                break;
            case ABOVE_RIGHT:
                boundary = new Rectangle(0, -textHeight, textWidth, 0);
                break;
            case LEFT:
                boundary = new Rectangle(-textWidth, -halfHeight, 0, halfHeight);
                break;
            case RIGHT:
                boundary = new Rectangle(0, -halfHeight, textWidth, halfHeight);
                break;
            default:
                boundary = new Rectangle(-halfWidth, -halfHeight, halfWidth, halfHeight);
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, Point origin, Matrix matrix) {
        if (!isVisible) {
            return;
        }
        android.graphics.Canvas androidCanvas = AndroidGraphicFactory.getCanvas(canvas);
        // Text is drawn left-aligned from the boundary's left edge, on its baseline.
        float x = (float) (xy.x - origin.x + boundary.left);
        float y = (float) (xy.y - origin.y + boundary.bottom);
        // The text is drawn as one line even when it is wider than maxTextWidth, whereas the
        // library's Android container breaks such a label into several lines.
        if (paintBack != null && !paintBack.isTransparent()) {
            android.graphics.Paint back = new android.graphics.Paint(AndroidGraphicFactory.getPaint(paintBack));
            back.setTextAlign(android.graphics.Paint.Align.LEFT);
            androidCanvas.drawText(text, x, y, back);
        }
        if (paintFront != null && !paintFront.isTransparent()) {
            android.graphics.Paint front = new android.graphics.Paint(AndroidGraphicFactory.getPaint(paintFront));
            front.setTextAlign(android.graphics.Paint.Align.LEFT);
            androidCanvas.drawText(text, x, y, front);
        }
    }
}
