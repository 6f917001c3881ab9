// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): no crash reporting here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
