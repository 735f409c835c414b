// Stand-in for the Maps SDK for Android Utility Library (com.google.maps.android): draws a ClusterManager's clusters as
// markers, one for a cluster or one for each of its items; a marker already drawn for the same item (or the same items
// of a cluster) is kept and updated. The hooks (onBefore...Rendered, on...Rendered, on...Updated) are for subclasses.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final ClusterManager<T> manager;
    private Map<T, Marker> itemMarkers = new HashMap<>();
    private Map<Set<T>, Marker> clusterMarkers = new HashMap<>();
    private final Map<Marker, T> itemOf = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterOf = new HashMap<>();

    /**
     * The context and map go unused here; markers are added only through the manager's two marker
     * collections.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
        this.manager = manager;
    }

    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> oldItems = itemMarkers;
        Map<Set<T>, Marker> oldClusters = clusterMarkers;
        itemMarkers = new HashMap<>();
        clusterMarkers = new HashMap<>();
        itemOf.clear();
        clusterOf.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                Set<T> key = new HashSet<>(cluster.getItems());
                Marker marker = oldClusters.remove(key);
                if (marker != null) {
                    marker.setPosition(cluster.getPosition());
                    onClusterUpdated(cluster, marker);
                } else {
                    MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                    onBeforeClusterRendered(cluster, options);
                    marker = manager.getClusterMarkerCollection().addMarker(options);
                    onClusterRendered(cluster, marker);
                }
                clusterMarkers.put(key, marker);
                clusterOf.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    Marker marker = oldItems.remove(item);
                    if (marker != null) {
                        marker.setPosition(item.getPosition());
                        onClusterItemUpdated(item, marker);
                    } else {
                        MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = manager.getMarkerCollection().addMarker(options);
                        onClusterItemRendered(item, marker);
                    }
                    itemMarkers.put(item, marker);
                    itemOf.put(marker, item);
                }
            }
        }
        for (Marker marker : oldItems.values()) manager.getMarkerCollection().remove(marker);
        for (Marker marker : oldClusters.values()) manager.getClusterMarkerCollection().remove(marker);
    }

    /** Takes the markers off the map. */
    public void onRemove() {
        onClustersChanged(new HashSet<Cluster<T>>());
    }

    public Cluster<T> getCluster(Marker marker) { return clusterOf.get(marker); }
    public T getClusterItem(Marker marker) { return itemOf.get(marker); }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Two items already make a cluster here; the library's default draws a cluster only once
        // it reaches the minimum cluster size, 4 unless changed.
        return cluster.getSize() > 1;
    }

    /**
     * Empty here, so a cluster marker gets the plain default pin; the library's renderer gives it
     * an icon that shows the cluster's size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {}
    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {}
    protected void onClusterUpdated(Cluster<T> cluster, Marker marker) {}
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {}
    protected void onClusterItemRendered(T clusterItem, Marker marker) {}
    protected void onClusterItemUpdated(T item, Marker marker) {}
}
