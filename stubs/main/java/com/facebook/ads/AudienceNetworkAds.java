// Stand-in for Facebook Audience Network's SDK entry point: there is no ad service to start, so
// initialising does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
