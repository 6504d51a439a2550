// Stand-in for ExoPlayer's IMA ads loader: keeps the ad tag and the listener; no ad is ever served,
// so no ad event is sent and the content plays.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

public final class ImaAdsLoader {

    private final Uri adTagUri;

    private ImaAdsLoader(Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    /** The ad tag this loader was built for; read by tests. */
    public Uri getAdTagUri() {
        return adTagUri;
    }

    public void stopAd() {
    }

    public void release() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            return this;
        }

        /**
         * Ignored here; the real builder sends ad events to it.
         */
        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(adTagUri);
        }
    }
}
