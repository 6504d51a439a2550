package com.zalvarel.telenor.refactor.di;

import android.os.Handler;
import android.os.Looper;

import com.zalvarel.telenor.AppController;
import com.zalvarel.telenor.refactor.network.GoonjApi;
import com.zalvarel.telenor.utility.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application-wide objects, one per process. The API is built on first use, because the splash
 * fills Constants.API_BASE_URL after the application has started.
 */
public class InjectionRoot {

    private GoonjApi mGoonjApi;

    public InjectionRoot(AppController app) {
    }

    /**
     * Synchronized so two threads asking at once still share one instance.
     */
    public synchronized GoonjApi getGoonjApi() {
        // Built once: a later change to API_BASE_URL never reaches an API already built.
        if (mGoonjApi == null) {
            // Retrofit needs a base URL ending in "/"; API_BASE_URL is kept without one, as the
            // splash's "/video?" request shows.
            mGoonjApi = new Retrofit.Builder()
                    .baseUrl(Constants.API_BASE_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers reach the listeners on the main thread, where they touch the views.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(GoonjApi.class);
        }
        return mGoonjApi;
    }
}
