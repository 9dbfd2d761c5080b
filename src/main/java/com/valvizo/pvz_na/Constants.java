package com.valvizo.pvz_na;

/**
 * The licence check's key and salt. No key ships: a placeholder, so that the check refuses.
 */
public class Constants {

    public static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * The exact byte size of the main expansion file, as ObbActivity checks it.
     */
    public static final long MAIN_FILE_SIZE = 54051042;

    public static String getMarketKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }
}
