// Stand-in for ExoPlayer's load control: handed to ExoPlayerFactory; it buffers nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
