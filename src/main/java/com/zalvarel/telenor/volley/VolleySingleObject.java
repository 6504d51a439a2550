/*
 * Keeps one Volley RequestQueue for the whole process, made on the first getInstance call under a
 * class-wide lock; every request passed to addToRequestQueue goes to that one queue.
 */
package com.zalvarel.telenor.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class VolleySingleObject {

    private static VolleySingleObject instance;
    private final RequestQueue requestQueue;

    private VolleySingleObject(Context context) {
        // Built from the application context; the context given to any later getInstance call is
        // unused.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleObject getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleObject(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
