package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics (the crash-reporting service is not served): it reports nothing. */
public class Crashlytics extends Kit {
}
