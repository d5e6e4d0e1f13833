// Stand-in for Google Maps (a map renderer, not run here): a fragment whose view is a plain light
// grey area with a dot for each marker, placed around the camera target at the camera zoom (Web
// Mercator, 256 dp tiles). getMapAsync hands its GoogleMap to the callback once the view exists; a
// click on the view is a click on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        MapView view = new MapView(inflater.getContext(), map);
        map.setView(view);
        view.setOnClickListener(v -> map.click());
        deliverMap();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (map != null) {
            deliverMap();
        }
    }

    /**
     * Like the library, the callbacks run later on the main thread, never inside getMapAsync.
     */
    private void deliverMap() {
        mainHandler.post(() -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }

    private static class MapView extends View {

        private final GoogleMap map;
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            density = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
            dotPaint.setColor(Color.RED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            LatLng target = map.getCameraTarget();
            double worldSize = 256 * density * Math.pow(2, map.getCameraZoom());
            float centreX = getWidth() / 2f;
            float centreY = getHeight() / 2f;
            for (Marker marker : map.getMarkers()) {
                float x = (float) (centreX + (worldX(marker.getPosition()) - worldX(target)) * worldSize);
                float y = (float) (centreY + (worldY(marker.getPosition()) - worldY(target)) * worldSize);
                canvas.drawCircle(x, y, 6 * density, dotPaint);
            }
        }

        private static double worldX(LatLng latLng) {
            return (latLng.longitude + 180) / 360;
        }

        private static double worldY(LatLng latLng) {
            double sin = Math.sin(Math.toRadians(latLng.latitude));
            sin = Math.max(-0.9999, Math.min(0.9999, sin));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
    }
}
