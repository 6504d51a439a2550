// Stand-in for ExoPlayer's media format: a parameter type of AnalyticsListener only.
package com.google.android.exoplayer2;

public final class Format {
}
