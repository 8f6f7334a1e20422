// Stand-in for Play services maps' MapView: only the members this app calls. A renderer: it draws a
// plain background (a colour per map type) and holds one GoogleMap that keeps what the app sets.
// The activity or fragment forwards its lifecycle (onCreate, onResume, onPause, onDestroy,
// onLowMemory) as with the library.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * savedInstanceState is ignored, and there is no onSaveInstanceState, so no map state survives
     * recreation as it does with the library's MapView.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(getContext(), this);
        }
    }

    /** The map, once onCreate has run; null before. */
    public GoogleMap getMap() {
        return map;
    }

    public void onResume() {
        if (map != null) {
            map.onResume();
        }
    }

    public void onPause() {
        if (map != null) {
            map.onPause();
        }
    }

    public void onDestroy() {
        if (map != null) {
            map.onPause();
            map.clear();
        }
    }

    public void onLowMemory() {
        // The stand-in holds no tiles to let go of.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = map == null ? GoogleMap.MAP_TYPE_NORMAL : map.getMapType();
        switch (type) {
            case GoogleMap.MAP_TYPE_NONE:
                canvas.drawColor(0xFFFFFFFF);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                canvas.drawColor(0xFF3A4A35);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(0xFFE4E0CC);
                break;
            default:
                canvas.drawColor(0xFFEBE7DF);
                break;
        }
    }
}
