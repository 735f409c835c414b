/*
 * An internal class in the clusters package with no members and no state.
 */
package com.session.maps.clusters

internal class ClusterManagerAccess {
}
