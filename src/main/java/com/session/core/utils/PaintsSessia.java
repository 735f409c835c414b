/*
 * Text-style shortcuts. Each one passes a fixed font asset and ARGB color, plus the caller's size,
 * to Paints.SetText. Only SetText takes a color from the caller, and only SetBlackCondensed uses a
 * different font.
 */
package com.session.core.utils;

import android.widget.TextView;

import com.garraria.Paints;

public class PaintsSessia {

    public static void SetText(TextView t, int size, Integer color) {
        Paints.SetText(t, "OpenSans-Regular.ttf", size, color);
    }

    public static void SetBlack(TextView t, int size) {
        Paints.SetText(t, "OpenSans-Regular.ttf", size, 0xff000000);
    }

    public static void SetAccent(TextView t, int size) {
        Paints.SetText(t, "OpenSans-Regular.ttf", size, 0xff9266e4);
    }

    public static void SetAccentBlue(TextView t, int size) {
        Paints.SetText(t, "OpenSans-Regular.ttf", size, 0xff613bfe);
    }

    public static void SetGray(TextView t, int size) {
        Paints.SetText(t, "OpenSans-Regular.ttf", size, 0xff999999);
    }

    public static void SetBlackCondensed(TextView t, int size) {
        Paints.SetText(t, "InputSerifCondensedRegularFont", size, 0xff000000);
    }

    public static void SetWhite(TextView t, int size) {
        Paints.SetText(t, "OpenSans-Regular.ttf", size, 0xffffffff);
    }
}
