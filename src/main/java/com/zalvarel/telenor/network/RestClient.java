/*
 * Wraps one HTTP request, sends it through the shared Volley queue and reports the result to a
 * NetworkOperationListener as text. The constructor stores the URL, the method and an optional
 * JSON body, and rewrites https to http when Constants.IS_SSL_EXCEPTION is set. executeReq checks
 * connectivity and then either sends the request or shows a retry dialog. GET uses a
 * StringRequest, and POST uses a JsonObjectRequest whose JSON reply is turned back into a string.
 * Failures report the HTTP status, or 0 when there was no response, and a 504 also opens
 * GeoRestrictedActivity.
 */
package com.zalvarel.telenor.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zalvarel.telenor.activities.GeoRestrictedActivity;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.Utility;
import com.zalvarel.telenor.volley.VolleySingleObject;
import com.loopj.android.http.AsyncHttpClient;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class RestClient {

    private AsyncHttpClient client;
    private Context context;
    private NetworkOperationListener listener;
    private String link, method;

    private JSONObject body;


    public static class Method {
        public static final String GET = "GET";
        public static final String POST = "POST";
    }

    public RestClient(Context context, final String link, String method, JSONObject body, final NetworkOperationListener listener) {
        this.context = context;
        this.listener = listener;
        this.link = link;
        this.method = method;
        this.body = body;


        client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(1,40000);
        if (body != null) {
            Utility.log("Body: " + body);
        }

        // When the flag is set, the app-wide Utility setting and this request's link are both
        // switched to http, so the logged URL and the sent URL match.
        if(Constants.IS_SSL_EXCEPTION){
            // converting urls to HTTP
            Utility.changeHttpsToHttp();
            this.link = link.replace("https://", "http://");

        }

        Utility.log("URL: " + this.link);



    }

    /**
     * Does nothing when context is null. With no connection it shows the retry dialog, and Retry
     * calls this method again, so the check repeats until there is a connection or the user picks
     * Finish.
     */
    public void executeReq() {
        if (context != null) {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                getResponse();
            } else {
                retryDialog();
            }
        }
    }

    private void getResponse() {
        // A method that matches neither constant sends nothing, and the listener is never called.
        if (method.equals(Method.GET)) {

            final StringRequest stringRequest = new StringRequest(Request.Method.GET, link,

                    new StringSuccessListener(), new ErrorListener());

            VolleySingleObject.getInstance(context).addToRequestQueue(stringRequest);
        }
        else if (method.equals(Method.POST)) {

            final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, link,

                    body, new JsonSuccessListener(), new ErrorListener());

            VolleySingleObject.getInstance(context).addToRequestQueue(jsObjRequest);
        }
    }

    private class StringSuccessListener implements Response.Listener<String>{

        @Override
        public void onResponse(String response) {
            Utility.log("onSuccess: "+response);
            if(listener != null){
                listener.onSuccess(response);
            }
        }
    }

    private class JsonSuccessListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {
            // POST replies arrive as a JSONObject and are turned back into a string, so the
            // listener gets text for both methods.
            Utility.log("onSuccess: " + response.toString());
            if(listener != null){
                listener.onSuccess(response.toString());
            }
        }
    }

    private class ErrorListener implements com.android.volley.Response.ErrorListener{

        @Override
        public void onErrorResponse(VolleyError error) {
            // With no listener the error is dropped, and the 504 screen is not shown either.
            if(listener != null){
                Utility.log("onFailed: "+error.getMessage());

                // A null networkResponse, as with a connection failure or a timeout, is reported
                // with status 0.
                if(error.networkResponse != null){
                    // A 504 first launches the geo-restricted screen and then still reports the
                    // failure to the listener.
                    if(error.networkResponse.statusCode==HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                        OutOfCountryBlockDialog();
                    }
                    listener.onFailed(error.networkResponse.statusCode,error.getMessage());
                }else {
                    listener.onFailed(0,error.getMessage());
                }

            }
        }
    }

    /**
     * The context is stored in a shared static before launch. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work even when context is not an Activity.
     */
    private void OutOfCountryBlockDialog(){
        Constants.OutOfCountryContext = context;
        Intent outOfCountryIntent = new Intent(context, GeoRestrictedActivity.class);
        outOfCountryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(outOfCountryIntent);

    }

    /**
     * Builds a no-network dialog that cannot be cancelled, so the user must pick Retry, which
     * re-runs executeReq, or Finish, which closes the activity. An exception while building or
     * showing it, such as a context that is not an AppCompatActivity, is reported to the listener
     * with status 0.
     */
    private void retryDialog() {
        try {
            AlertDialog.Builder builder = DialogManager.getNoNetworkDialog(context);
            builder.setCancelable(false);
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Utility.Toast(context, "Retrying...");
                    executeReq();
                }
            });

            builder.setNegativeButton("Finish", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((AppCompatActivity) context).finish();
                }
            });
            // Skips the dialog when the activity is finishing, so no dialog is attached to a
            // closing window; in that case the listener hears nothing.
            if (context != null && !((AppCompatActivity) context).isFinishing()) {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onFailed(0, e.getMessage());
        }

    }


}
