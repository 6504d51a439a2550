// Stand-in for ExoPlayer's track selections: a parameter type of AnalyticsListener only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
