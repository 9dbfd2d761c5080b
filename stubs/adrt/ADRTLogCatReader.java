/*
 * Stand-in for adrt.ADRTLogCatReader, the AIDE IDE's debug log reader, which debug builds made in
 * AIDE call so that the IDE can read their log. There is no IDE here, so it reads nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String debuggerPackageName) {
    }
}
