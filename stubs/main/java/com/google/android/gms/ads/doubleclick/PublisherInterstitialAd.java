// Stand-in for Google Ad Manager's interstitial: every load answers "no fill" to the listener on the
// main looper, so there is never an ad to show. The requests made are recorded in memory.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public final class PublisherInterstitialAd {

    private static final List<PublisherAdRequest> REQUESTS = new ArrayList<>();

    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        // Unlike the real ad, no ad unit id is required first.
        REQUESTS.add(adRequest);
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
    }

    /** Every interstitial request made so far, oldest first. */
    public static List<PublisherAdRequest> getRequests() {
        return REQUESTS;
    }
}
