/*
 * Stand-in for com.eamobile.licensing.LicenseServerActivity, EA's licence server check.
 * It always refuses: no server, no key; every check answers "not licensed".
 */
package com.eamobile.licensing;

import android.app.Activity;
import android.content.Context;

public class LicenseServerActivity {
    private static final LicenseServerActivity instance = new LicenseServerActivity();

    public static LicenseServerActivity getInstance() {
        return instance;
    }

    public void initLicenseServerActivity(Activity activity, Context context, ILicenseServerActivityCallback callback,
            byte[] salt, String packageName, String publicKey, String deviceId) {
        callback.onLicenseResultStart();
    }

    public boolean LastCheckPointCheck() {
        return false;
    }

    public void destroyLicenseServerActvity() {
        // Nothing was set up to tear down.
    }
}
