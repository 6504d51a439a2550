// Stand-in for ExoPlayer's stream metadata: a parameter type of AnalyticsListener only.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
