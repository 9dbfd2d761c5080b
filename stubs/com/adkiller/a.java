/*
 * Stand-in for com.adkiller.a, the outside ad-blocking helper patched into the unzip activity.
 * a(Intent) tells whether an intent would open an ad SDK's screen, so that the caller drops it.
 */
package com.adkiller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class a {
    private static final String[] AD_PACKAGES = {"com.google.android.gms.ads.", "com.facebook.ads.",
            "com.unity3d.ads.", "com.applovin.", "com.vungle.", "com.chartboost.", "com.mopub."};

    public static void a(Activity activity) {
        // This program's screens hold no ad views, so there is nothing to strip from the activity.
    }

    public static boolean a(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            for (String ad : AD_PACKAGES) {
                if (component.getClassName().startsWith(ad)) {
                    return true;
                }
            }
        }
        return false;
    }
}
