// Stand-in for Vitamio (io.vov.vitamio), the video player library, which no registry serves.
// The stand-in player has no native libraries to unpack, so it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
