/*
 * Supplies the workspace key from the manifest. It reads the key again on every call instead of
 * caching it, and throws when the key is absent.
 */
package com.talsano.surveys.infrastructure.environment;

import android.content.Context;

import com.talsano.surveys.helpers.ManifestMetaData;

/**
 * Reads the workspace key from the manifest meta-data com.talsano.surveys.workspaceKey.
 */
public class WorkspaceKeyProvider {
    private static final String WORKSPACE_KEY = "com.talsano.surveys.workspaceKey";

    private final Context context;

    public WorkspaceKeyProvider(Context context) {
        this.context = context;
    }

    public String getWorkspaceKey() {
        String workspaceKey = ManifestMetaData.obtainOrNull(WORKSPACE_KEY, context);
        // Throwing instead of returning null turns a missing manifest entry into an error at the
        // first call that needs the key, with the exact tag to add.
        if (workspaceKey == null) {
            throw new IllegalStateException("Missing <meta-data android:name=\"" + WORKSPACE_KEY + "\"> in the manifest.");
        }
        return workspaceKey;
    }
}
