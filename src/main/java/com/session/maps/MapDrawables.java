package com.session.maps;

/**
 * Drawable ids of the maps module, from this package's generated R class under the same names.
 */
public final class MapDrawables {
    public static final int marker_cluster_bkg = R.drawable.marker_cluster_bkg;
    public static final int love_effect = R.drawable.love_effect;
}
