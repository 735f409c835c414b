// Stand-in for Google Play services Maps (com.google.android.gms.maps): the maps here need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** 0: success. */
    public static int initialize(Context context) {
        return 0;
    }
}
