// Stand-in for ExoPlayer's data source: only the factory type the media source factories take.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
