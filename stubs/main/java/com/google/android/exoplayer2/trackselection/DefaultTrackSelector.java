// Stand-in for ExoPlayer's track selector: handed to ExoPlayerFactory; it selects nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
