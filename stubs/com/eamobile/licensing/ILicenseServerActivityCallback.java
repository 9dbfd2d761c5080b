/*
 * Stand-in for com.eamobile.licensing.ILicenseServerActivityCallback, EA's licence server callback.
 */
package com.eamobile.licensing;

public interface ILicenseServerActivityCallback {
    void onLicenseResultStart();

    void onLicenseResultEnd();
}
