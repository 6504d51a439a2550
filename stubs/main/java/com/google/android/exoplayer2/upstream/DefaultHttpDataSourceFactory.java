// Stand-in for ExoPlayer's HTTP data source factory (no data is read).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
