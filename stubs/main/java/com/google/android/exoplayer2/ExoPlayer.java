// Stand-in for ExoPlayer's ExoPlayer interface (the type the app hands out for its player).
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
