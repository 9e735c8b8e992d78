// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a map renderer needs
// Google's servers and the served versions are AndroidX-only.
// It keeps its markers and camera so that the app's moves can be read back (getMarkers(),
// getCameraPosition()), and draws the markers around the camera's target on plain ground.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the Maps SDK's map, this one draws no tiles, only flat ground with each visible marker as
 * its drawable or, where it has no icon, a red dot. Its setMyLocationEnabled neither needs
 * location permission nor throws without it, while the SDK throws a SecurityException when that
 * permission is missing.
 */
public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    View view;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        cameraPosition = update.position;
        redraw.run();
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    // There is no animation: the camera lands at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // This map draws no location dot, so there is nothing to turn on.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 228, 216));
        // Web Mercator's width of the world at this zoom, in pixels, drawn without the curve.
        double pixelsPerDegree = 256 * Math.pow(2, cameraPosition.zoom) / 360;
        LatLng center = cameraPosition.target;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        for (Marker marker : markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float x = (float) (view.getWidth() / 2 + (marker.getPosition().longitude - center.longitude) * pixelsPerDegree);
            float y = (float) (view.getHeight() / 2 - (marker.getPosition().latitude - center.latitude) * pixelsPerDegree);
            Drawable icon = marker.getIcon() == null ? null : ContextCompat.getDrawable(view.getContext(), marker.getIcon().getResourceId());
            canvas.save();
            canvas.rotate(marker.getRotation(), x, y);
            if (icon == null) {
                canvas.drawCircle(x, y, 12, paint);
            } else {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 24;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 24;
                int left = (int) (x - w * marker.getAnchorU());
                int top = (int) (y - h * marker.getAnchorV());
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            }
            canvas.restore();
        }
    }
}
