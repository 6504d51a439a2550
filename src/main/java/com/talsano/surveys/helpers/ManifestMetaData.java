/*
 * Reads one string from the application's manifest meta-data, returning null when the package
 * lookup fails, the bundle is absent or the key is missing.
 */
package com.talsano.surveys.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestMetaData {

    private ManifestMetaData() {
    }

    /**
     * The &lt;meta-data&gt; value under key in the application's manifest, or null.
     */
    public static String obtainOrNull(String key, Context context) {
        try {
            // GET_META_DATA is required; without it, info.metaData is null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString returns null for a missing key and for a value that is not a
            // string, such as a bare integer in the manifest.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
