// Stand-in for ExoPlayer's decoder counters: a parameter type of AnalyticsListener only.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
