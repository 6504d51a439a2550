// Stand-in for ExoPlayer's track groups: a parameter type of AnalyticsListener only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
