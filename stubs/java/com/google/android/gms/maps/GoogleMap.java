// Stand-in for Google Play services Maps (com.google.android.gms.maps): the map of a MapView: its camera, markers and
// polylines. A camera change takes effect at once; the listeners hear of it on the main looper, as from a map
// (move started, then idle once the moves stop). The my-location layer, location source and style are kept and not shown.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    /** The latitude of the projection's north edge. */
    private static final double MAX_LAT = 85.05112878;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean moving;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;
    private final Runnable idle = () -> {
        moving = false;
        if (idleListener != null) idleListener.onCameraIdle();
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() {
        return new Projection(camera, density(), view.getWidth(), view.getHeight(), padding);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position.apply(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Moves at once: the callback hears that the move is finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null) main.post(callback::onFinish);
        setCamera(update.position.apply(this));
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers, view);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines, view);
    }

    /** The camera's target is at the centre of the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    /** No my-location button is shown here. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {}

    /** The my-location layer learns no location here. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {}

    /** Polylines take no taps here. */
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {}

    /** Nothing asks a location source here. */
    public void setLocationSource(LocationSource source) {}

    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    /** The map is drawn unstyled. */
    public boolean setMapStyle(MapStyleOptions style) { return true; }

    private void setCamera(CameraPosition to) {
        float zoom = to.zoom >= MIN_ZOOM ? Math.min(to.zoom, MAX_ZOOM) : MIN_ZOOM;
        camera = new CameraPosition(new LatLng(Math.max(-MAX_LAT, Math.min(MAX_LAT, to.target.latitude)), to.target.longitude), zoom);
        view.invalidate();
        if (!moving) {
            moving = true;
            main.post(() -> {
                if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            });
        }
        idleLater();
    }

    /** After a move or a new size of the view: the idle listener hears of it once the looper has done the rest. */
    void idleLater() {
        main.removeCallbacks(idle);
        main.post(idle);
    }

    float density() { return view.getResources().getDisplayMetrics().density; }
    int width() { return view.getWidth() - padding[0] - padding[2]; }
    int height() { return view.getHeight() - padding[1] - padding[3]; }

    void draw(Canvas canvas, Paint paint) {
        Projection projection = getProjection();
        for (Polyline line : polylines) line.draw(canvas, projection, paint);
        for (Marker marker : markers) marker.draw(canvas, projection.toScreenLocation(marker.getPosition()), paint);
    }

    /** A tap at (x, y) of the view: the topmost marker whose image holds it is clicked. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Rect r = marker.bounds(projection.toScreenLocation(marker.getPosition()));
            if (r.contains((int) x, (int) y)) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                return;
            }
        }
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }
}
