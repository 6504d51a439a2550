// Stand-in for ExoPlayer's Util: the user agent that the app hands to its data sources is the
// application name it gives.
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
