/*
 * Sends start-up tracking calls from initPixels. The calls are an app-open Firebase event stamped
 * with the current time, an MMSDK report using the configured ids, and a GET request through
 * RestClient that carries the device advertising id. One shared instance and a static Application
 * back every call, so getInstance must run before initPixels.
 */
package com.zalvarel.telenor.pixels;

import android.app.Application;
import android.os.Bundle;

import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalroto.MMSDK;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class Pixels {
    private static Pixels pixels = null;
    private static Application application;

    /**
     * Builds the instance only once, but replaces the stored Application on every call, so the
     * most recent caller's Application is the one used later.
     */
    public synchronized static Pixels getInstance(Application application) {
        if (pixels == null)
            pixels = new Pixels();
        Pixels.application = application;
        return pixels;
    }

    public void initPixels() {
        initGoogleAdWord();
        initJalroToPixel();
        // The advertising id lookup blocks and must stay off the main thread, so it and the
        // request that needs its result run on their own thread. Any exception is only printed,
        // and the request is then skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application.getApplicationContext());
                    initTapAdPixel(adInfo.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initGoogleAdWord() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("start_date", Calendar.getInstance().getTime().toString());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    private void initJalroToPixel() {
        MMSDK.report(application.getApplicationContext(), PixelsConfigurations.MEDIA_MATH_PIXEL_ID, PixelsConfigurations.MEDIA_MATH_ADVISER_ID);
    }

    private void initTapAdPixel(String id) throws UnsupportedEncodingException {
        String url = PixelsConfigurations.getTapAdPixelUrl(id);
        new RestClient(application, url, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String data) {
                Utility.log("TapAd onVideosSuccess: " + data);
            }

            @Override
            public void onFailed(int responseCode, String message) {
                Utility.log("TapAd onFailed: " + message);
            }
        }).executeReq();
    }
}
