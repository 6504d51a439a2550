/*
 * Callback that passes the clicked Video item to its receiver.
 */
package com.zalvarel.telenor.interfaces;

import com.zalvarel.telenor.models.Video;

public interface OnItemClickListener {
    void onItemClick(Video video);
}
