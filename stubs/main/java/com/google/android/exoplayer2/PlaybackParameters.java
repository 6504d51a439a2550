// Stand-in for ExoPlayer's playback parameters: a parameter type of AnalyticsListener only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
