/*
 * Callback with no arguments that a caller invokes to signal that syncing has finished.
 */
package com.zalvarel.telenor.interfaces;

public interface SyncingCompleteListener {
    void onSyncingComplete();
}
