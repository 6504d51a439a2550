// Stand-in for ExoPlayer's bandwidth meter: handed to DefaultDataSourceFactory; it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
