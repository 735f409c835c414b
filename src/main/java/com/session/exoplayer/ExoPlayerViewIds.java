/*
 * Copies two generated view ids into public constants of the same names.
 */
package com.session.exoplayer;

public final class ExoPlayerViewIds {
    public static final int exo_controller = R.id.exo_controller;
    public static final int player_view = R.id.player_view;
}
