package com.session.maps.clusters

import com.garraria.ui.MarkerSize

import e.e.e.a.c.a

/**
 * Keeps a cluster together with the MarkerSize it is drawn at.
 */
internal class ClusterHolder(val cluster: a<MapClusterItem>, val markerSize: MarkerSize)
