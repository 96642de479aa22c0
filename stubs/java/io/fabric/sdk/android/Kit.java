package io.fabric.sdk.android;

/** Stand-in for Fabric's Kit (the crash-reporting SDK is not served): a kit that Fabric.with takes. */
public abstract class Kit {
}
