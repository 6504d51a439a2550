// Stand-in for the IMA SDK's settings: handed to the ads loader; it holds no setting.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {

    ImaSdkSettings() {
    }
}
