// Stand-in for the IMA SDK's ad event: its type and listener (the stand-in loader sends none).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED
    }
}
