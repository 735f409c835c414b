/*
 * Pairs a cluster of map items with the marker size to draw it at.
 */
package com.session.maps.clusters

import com.garraria.ui.MarkerSize

import com.google.maps.android.clustering.Cluster

internal class ClusterHolder(val cluster: Cluster<MapClusterItem>, val markerSize: MarkerSize)
