// Stand-in for Fabric (io.fabric.sdk.android.Fabric): no kits to start here, so with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
