package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play's licence check (the License Verification Library's LicenseChecker
 * and its callback). It holds no key and reaches no server: it ALWAYS refuses.
 */
public class LicenseChecker {

    public interface Callback {
        void dontAllow();
    }

    /**
     * The real checker verifies the server's answer with the app's public key and keeps it
     * obfuscated with the salt.
     */
    public LicenseChecker(String encodedPublicKey, byte[] salt) {
    }

    public void checkAccess(Callback callback) {
        callback.dontAllow();
    }
}
