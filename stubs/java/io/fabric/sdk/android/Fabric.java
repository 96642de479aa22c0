package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric (the crash-reporting SDK is not served): it starts no kit. */
public class Fabric {

    /**
     * Empty body: Fabric's with initializes the kits passed to it, this drops them.
     */
    public static void with(Context context, Kit... kits) {
    }
}
