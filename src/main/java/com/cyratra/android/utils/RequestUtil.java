/*
 * Sends a fire-and-forget pre-click tracking GET whose data travels entirely in request headers.
 * performPreClickCallAsync starts a new thread per call, and that thread runs performPreClickCall
 * only when a context was given. performPreClickCall builds the publisher-specific URL, sets the
 * headers and sends the request, then logs and swallows any IO failure and disconnects in a
 * finally block.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RequestUtil {
    private static final String TAG = "RequestUtil";

    /**
     * Returns at once, and the caller gets no status or error back. With a null context the thread
     * still starts but does nothing.
     */
    public static void performPreClickCallAsync(@Nullable final Context applicationContext,
                                                @NonNull final String publisherId,
                                                @NonNull final String clickUrl,
                                                @NonNull final String sdkType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (applicationContext != null) {
                    performPreClickCall(applicationContext, publisherId, clickUrl, sdkType);
                }
            }
        }).start();
    }

    private static void performPreClickCall(@Nullable Context applicationContext, @NonNull String publisherId,
                                            @NonNull String clickUrl, @NonNull String sdkType){
        HttpsURLConnection connection = null;
        URL preClickUrl;
        // The %1$s placeholder is replaced by publisherId, so publisher id abc yields the path
        // /mobile/abc/click/pre-click.
        String preClickBaseUrl = "https://tracking.cyratra.com/mobile/%1$s/click/pre-click";
        String formattedUrl = String.format(preClickBaseUrl,publisherId);
        String expectedBrowser = "undefined"; // use this value if no default browser is found
        String sdkVersion = "2.2.3";
        // fetching the expected browser and marking it when custom tabs are supported
        String defaultBrowser = SdkDetailsHelper.getDefaultBrowser(applicationContext);
        // TextUtils.isEmpty treats null and empty alike, leaving undefined. Otherwise a browser
        // named X becomes X (Custom tab) when custom tabs are supported, and stays X when they are
        // not.
        if (!TextUtils.isEmpty(defaultBrowser)){
            expectedBrowser = OnClickHelper.areChromeCustomTabsSupported(applicationContext)
                    ? defaultBrowser + " (Custom tab)" : defaultBrowser;
        }
        try {
            preClickUrl = new URL(formattedUrl);
            // The cast holds only because the URL is https; only the request headers carry data.
            connection = (HttpsURLConnection) preClickUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("cache-control", "no-cache");
            connection.setRequestProperty("x-tracking-click-url", clickUrl);
            connection.setRequestProperty("x-tracking-expected-post-click-browser", expectedBrowser);
            connection.setRequestProperty("x-tracking-os", "Android");
            connection.setRequestProperty("x-tracking-os-version", Build.VERSION.RELEASE);
            connection.setRequestProperty("x-tracking-sdk-type", sdkType);
            connection.setRequestProperty("x-tracking-sdk-version", sdkVersion);
            // Connect to the server; the GET request goes out when the response code is read
            connection.connect();
            // The returned code is discarded, so a status such as 500 is not logged; only
            // IOExceptions reach the handlers below.
            connection.getResponseCode();
        } catch (MalformedURLException e) {
            Logger.e(TAG, "performPreClickCallAsync: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.e(TAG, "performPreClickCallAsync: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // connection is still null if building or opening the URL failed, hence the check.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
