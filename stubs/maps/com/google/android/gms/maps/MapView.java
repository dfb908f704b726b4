// Stand-in for the outside library Google Maps for Android (com.google.android.gms.maps), written from the app's calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;


/**
 * Shows a map. Here it draws a plain placeholder: a grey field with the camera's centre and the
 * number of markers. The host forwards its lifecycle calls.
 */
public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GoogleMap map = new GoogleMap(this::invalidate);
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE5E3DF);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    /** Hands the map over on the main thread, unless the view is destroyed by then. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.format(java.util.Locale.ROOT, "%.4f, %.4f  ·  %d",
                map.getCameraTarget().latitude, map.getCameraTarget().longitude, map.getMarkers().size());
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
