/*
 * Receives a request's response text, or its status code and error message.
 */
package com.zalvarel.telenor.network;

public interface NetworkOperationListener {
    void onSuccess(String response);
    void onFailed(int statusCode, String error);
}
