// Stand-in for ExoPlayer's renderers factory: handed to ExoPlayerFactory; it renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
