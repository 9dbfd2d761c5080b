/*
 * Holds constants for the terms service client (SDK identity, API version, endpoints, minimum age
 * and default wait time) in a class that cannot be instantiated. The helper methods combine these
 * constants into identity strings.
 */
package com.velteno.libterms.config;

import java.util.Locale;

/**
 * Holds the Terms API endpoint and other service config details.
 *
 */

public final class ServerConfig {

    // Suppress default constructor for noninstantiability
    private ServerConfig() {
    }

    public static final String SDK_VERSION = "1.9";
    public static final String SDK_BUILD_NUMBER = "137";
    public static final String TERMS_API_VERSION = "1.2";
    public static final String PLATFORM = "Android";
    public static final String TARGET_NAME = "terms";
    public static final String TERMS_API_NAME = "TermsAPI";
    public static final String TERMS_CONFIG_PATH = "getLatest";

    /** Default age of consent */
    public static final int GLOBAL_MINIMUM_AGE = 13;

    public static final String ENDPOINT = "http%3A%2F%2Fservice-endpoint.example";

    /** Fallback endpoint */
    public static final String ENDPOINT_FALLBACK = "http://service-endpoint.example";

    /**
     * 600 seconds is ten minutes.
     */
    public static final int GLOBAL_DEFAULT_WAIT_TIME_SECONDS = 600;

    public static String getSDKString() {
        // Yields "terms-1.9-137".
        return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }

    public static String getTermsAPIString() {
        // Yields "TermsAPI-1.2".
        return TERMS_API_NAME + "-" + TERMS_API_VERSION;
    }

    public static String getCombinedSDKAndAPIString() {
        String sdkVer = getSDKString();
        String apiVer = getTermsAPIString();
        // Yields "terms-1.9-137,termsapi-1.2"; lowercasing with Locale.ENGLISH keeps the result
        // the same whatever the device's locale.
        return sdkVer.toLowerCase(Locale.ENGLISH) + "," + apiVer.toLowerCase(Locale.ENGLISH);
    }

}
