/*
 * Sets up the process-wide application object and the SDKs used by the rest of the app. onCreate
 * stores the instance for the static getInstance accessor, builds an ExoPlayer user agent, and
 * schedules Pixels setup for five seconds later. It then starts analytics, OneSignal
 * notifications, the injection root, Talsano surveys and Audience Network ads, in that order.
 * trackEvent reaches the analytics APP tracker through getGoogleAnalyticsTracker. Cookie handling
 * is opt-in: expireCookies only does something after setCookies has installed a manager.
 */
package com.zalvarel.telenor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.zalvarel.telenor.analytics.AnalyticsTrackers;
import com.zalvarel.telenor.pixels.Pixels;
import com.zalvarel.telenor.receivers.NotificationReceiver;
import com.zalvarel.telenor.refactor.di.InjectionRoot;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.talsano.surveys.Talsano;

import java.net.CookieHandler;
import java.net.CookieManager;

public class AppController extends Application {

    private static AppController mInstance;
    private InjectionRoot injectionRoot;

    protected String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        Handler handler = new Handler();

        // Handler() binds to the thread running onCreate, so Pixels is set up on that thread 5000
        // ms later rather than during onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Pixels.getInstance(AppController.this).initPixels();
            }
        }, 5000);

        // initialize must run before getInstance, which the next line and
        // getGoogleAnalyticsTracker both call.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(new NotificationReceiver())
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // Until this runs, getInjectionRoot returns null.
        injectionRoot = new InjectionRoot(this);

        Talsano.init(this);

        AudienceNetworkAds.initialize(this);


    }

    public InjectionRoot getInjectionRoot() {
        return injectionRoot;
    }

    private CookieManager defaultCookieManager;

    public void setCookies() {
        defaultCookieManager = new CookieManager();
        // Replaces the JVM-wide default cookie handler; each call drops the previous manager along
        // with its stored cookies.
        CookieHandler.setDefault(defaultCookieManager);
    }

    public void expireCookies() {
        // Does nothing if setCookies has never been called.
        if (defaultCookieManager != null)
            defaultCookieManager.getCookieStore().removeAll();
    }


    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public synchronized Tracker getGoogleAnalyticsTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Sends one event hit for the screen; a null label or value is left out of the hit.
     */
    public synchronized void trackEvent(String screenName, String category, String action, String label, Long value) {
        Tracker tracker = getGoogleAnalyticsTracker();
        // The screen name is set on the shared tracker, so it also applies to later hits sent from
        // that tracker.
        tracker.setScreenName(screenName);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        if (label != null)
            builder.setLabel(label);
        if (value != null)
            builder.setValue(value);
        tracker.send(builder.build());
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the SDK calls made there can load classes from secondary dex
        // files.
        MultiDex.install(this);

    }
}
