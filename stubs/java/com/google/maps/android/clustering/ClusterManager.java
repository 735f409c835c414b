// Stand-in for the Maps SDK for Android Utility Library (com.google.maps.android): groups a map's items into clusters by
// their distance on screen at the camera's zoom (within a square of 100dp around the first item of each group, in the
// order they were added) and has its renderer draw them; a click on a drawn marker goes to the cluster or item listener.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private static final float CLUSTER_SIZE_DP = 100;

    private final GoogleMap map;
    private final float density;
    private final MarkerManager.Collection markers, clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable clustering = this::render;
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        MarkerManager manager = new MarkerManager(map);
        markers = manager.newCollection();
        clusterMarkers = manager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** The markers of single items. */
    public MarkerManager.Collection getMarkerCollection() { return markers; }

    /** The markers of clusters. */
    public MarkerManager.Collection getClusterMarkerCollection() { return clusterMarkers; }

    public DefaultClusterRenderer<T> getRenderer() { return renderer; }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) { clusterClickListener = listener; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) { itemClickListener = listener; }

    public boolean addItem(T item) { return items.add(item); }
    public boolean removeItem(T item) { return items.remove(item); }
    public void clearItems() { items.clear(); }

    /** Markers appear and go without animation here. */
    public void setAnimation(boolean animate) {}

    /** Clusters the items again and draws them, on the main looper (once for calls made meanwhile). */
    public void cluster() {
        main.removeCallbacks(clustering);
        main.post(clustering);
    }

    /** The camera stopped: the items are clustered again if the zoom changed. */
    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    private void render() {
        clusteredZoom = map.getCameraPosition().zoom;
        Projection projection = map.getProjection();
        double half = CLUSTER_SIZE_DP * density / 2;
        List<T> left = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            LatLng position = left.get(0).getPosition();
            Point p = projection.toScreenLocation(position);
            List<T> group = new ArrayList<>();
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                Point q = projection.toScreenLocation(item.getPosition());
                if (Math.abs(q.x - p.x) <= half && Math.abs(q.y - p.y) <= half) {
                    group.add(item);
                    it.remove();
                }
            }
            clusters.add(new Cluster<T>() {
                public LatLng getPosition() { return position; }
                public Collection<T> getItems() { return group; }
                public int getSize() { return group.size(); }
            });
        }
        renderer.onClustersChanged(clusters);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
