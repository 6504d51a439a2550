// Stand-in for ExoPlayer's media source events: the load types AnalyticsListener's methods take.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {

    final class LoadEventInfo {
    }

    final class MediaLoadData {
    }
}
