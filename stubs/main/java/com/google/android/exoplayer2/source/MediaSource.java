// Stand-in for ExoPlayer's media source: holds the URI a source was built for; it loads nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {

    private final Uri uri;

    protected MediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The media URI; read by tests through SimpleExoPlayer.getMediaSource(). */
    public Uri getUri() {
        return uri;
    }
}
