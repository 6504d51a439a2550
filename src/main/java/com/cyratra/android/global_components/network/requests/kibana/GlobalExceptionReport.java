/*
 * Builds the JSON body of an exception report request. The constructor stores the package name,
 * exception text, device id and stack trace, and hands the SDK version and timestamp to the
 * KibanaRequest superclass. getJsonBody reads those two back through the superclass fields sdkVer
 * and timestamp, and builds a fresh JSONObject from all six values on every call.
 */
package com.cyratra.android.global_components.network.requests.kibana;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.JSONUtils;
import com.cyratra.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalExceptionReport extends KibanaRequest {

    private static final String TAG = "GlobalExceptionReport";

    private final String packageName;
    private final String exception;
    private final String deviceId;
    private final String stackTrace;

    /**
     * sdkVersion and timeStamp are not kept in this class; they reach the JSON only through the
     * superclass fields.
     */
    public GlobalExceptionReport(@NonNull String packageName,
                                 @NonNull String exception,
                                 @NonNull String sdkVersion,
                                 @NonNull String timeStamp,
                                 @Nullable String deviceId,
                                 @Nullable String stackTrace) {
        super(sdkVersion, timeStamp);
        this.packageName = packageName;
        this.exception = exception;
        this.deviceId = deviceId;
        this.stackTrace = stackTrace;
    }

    /**
     * These four keys are camelCase, while sdk_version and timestamp are snake_case literals in
     * getJsonBody, so the payload mixes both styles.
     */
    private static final String KIBANA_KEY_VERIFIER_PACKAGE_NAME = "packageName";
    private static final String KIBANA_KEY_VERIFIER_EXCEPTION = "exception";
    private static final String KIBANA_KEY_VERIFIER_DEVICE_ID = "deviceId";
    private static final String KIBANA_KEY_VERIFIER_STACK_TRACE = "stackTrace";

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KIBANA_KEY_VERIFIER_PACKAGE_NAME, this.packageName);
            // exception, deviceId and stackTrace pass through JSONUtils.getJsonNullIfNeeded before
            // being stored, while packageName is put as given.
            jsonObject.put(KIBANA_KEY_VERIFIER_EXCEPTION, JSONUtils.getJsonNullIfNeeded(this.exception));
            jsonObject.put("sdk_version", this.sdkVer);
            jsonObject.put("timestamp", this.timestamp);
            jsonObject.put(KIBANA_KEY_VERIFIER_DEVICE_ID, JSONUtils.getJsonNullIfNeeded(this.deviceId));
            jsonObject.put(KIBANA_KEY_VERIFIER_STACK_TRACE, JSONUtils.getJsonNullIfNeeded(this.stackTrace));
        } catch (JSONException jsonException) {
            Logger.e(TAG, "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
        }

        return jsonObject;
    }
}
