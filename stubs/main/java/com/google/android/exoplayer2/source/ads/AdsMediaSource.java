// Stand-in for ExoPlayer's ads media source: plays its content source; the ads loader serves no ad.
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class AdsMediaSource extends MediaSource {

    private final ImaAdsLoader adsLoader;

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
                          ImaAdsLoader adsLoader, ViewGroup adUiViewGroup) {
        // dataSourceFactory and adUiViewGroup are ignored here.
        super(contentMediaSource.getUri());
        this.adsLoader = adsLoader;
    }

    /** The loader asked for ads; read by tests. */
    public ImaAdsLoader getAdsLoader() {
        return adsLoader;
    }
}
