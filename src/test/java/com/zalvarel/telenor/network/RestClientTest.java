/*
 * Drives RestClient under Robolectric against local servers and records each listener callback as
 * one line of text in a shared list, so every test checks the whole outcome in a single assertion.
 * The tests cover a missing connection, where a retry dialog either resends the request or
 * finishes the screen, a 504 answer that opens GeoRestrictedActivity in a new task, and a TLS
 * handshake refused by a plain http server. Tests that reach a server poll the result list with
 * waitFor before asserting, because the callback does not arrive by the time executeReq returns.
 */
package com.zalvarel.telenor.network;

import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalvarel.telenor.activities.GeoRestrictedActivity;
import com.zalvarel.telenor.utility.Constants;

import com.sun.net.httpserver.HttpServer;
import com.zalvarel.telenor.TestApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Its request log is read in the first test to show that nothing reached the server while the
     * phone was offline.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Each callback adds exactly one entry, so "[failed 404]" means one failure callback with
     * status 404 and no other callback.
     */
    private final List<String> results = new ArrayList<>();

    private final NetworkOperationListener listener = new NetworkOperationListener() {
        @Override
        public void onSuccess(String response) {
            results.add("success " + response);
        }

        @Override
        public void onFailed(int statusCode, String error) {
            // Only the status is kept and the error text is dropped, so no assertion here can
            // check the message.
            results.add("failed " + statusCode);
        }
    };

    @Test
    public void withNoConnectionTheRetryDialogSendsTheRequestOnceTheNetworkIsBack() throws Exception {
        // The request URL below is built from this base, so the 404 comes from whatever answers
        // /missing on that port once the network is back.
        Constants.API_BASE_URL = "http://127.0.0.1:18080";
        GeoRestrictedActivity activity = Robolectric.buildActivity(GeoRestrictedActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept here so that it can be restored before the retry is
        // clicked.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // A disconnected wifi network as the active one makes RestClient treat the phone as
        // offline.
        shadowOf(manager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        new RestClient(activity, Constants.API_BASE_URL + "/missing", "GET", null, listener).executeReq();
        // Runs the main-thread work that executeReq posted, so the retry dialog is showing before
        // it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Weak or no internet connection. Please try again later", shadowOf(dialog).getMessage().toString());
        // While offline, the request must not be sent and the listener must not be called yet.
        assertFalse(server.get().requests().contains("GET /missing"));
        assertTrue(results.isEmpty());

        // The network must be restored before the click, or the retry would find the phone still
        // offline.
        shadowOf(manager).setActiveNetworkInfo(connected);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("[failed 404]", results.toString());
    }

    @Test
    public void finishOnTheRetryDialogClosesTheScreen() {
        GeoRestrictedActivity activity = Robolectric.buildActivity(GeoRestrictedActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the second way to look offline, besides a disconnected network
        // info.
        shadowOf(manager).setActiveNetworkInfo(null);

        new RestClient(activity, "http://127.0.0.1:18080/anchor", "GET", null, listener).executeReq();
        // The negative button of the retry dialog has to finish the activity without calling the
        // listener.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aGatewayTimeoutOpensTheGeoRestrictedScreenAndReportsTheFailure() throws Exception {
        // Stopped in the finally block so that its port is freed even when an assertion fails.
        HttpServer blocked = TestApp.gatewayTimeoutServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The application context is used rather than an activity, so starting
            // GeoRestrictedActivity needs FLAG_ACTIVITY_NEW_TASK, which is checked below.
            new RestClient(app, "http://127.0.0.1:" + blocked.getAddress().getPort() + "/anchor", "GET", null, listener).executeReq();
            waitFor(() -> !results.isEmpty());

            assertEquals("[failed 504]", results.toString());
            // The 504 failure also has to start GeoRestrictedActivity, as well as reporting the
            // failure to the listener.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(GeoRestrictedActivity.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            blocked.stop(0);
        }
    }

    @Test
    public void aFailedTlsHandshakeIsReportedAndNotRetriedOverHttp() throws Exception {
        // A server that answers plain http and hangs up on a TLS handshake (record type 0x16).
        try (ServerSocket plain = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection at a time until the ServerSocket is closed by the
            // try-with-resources; accept then throws an IOException, which ends the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket socket = plain.accept()) {
                            // The first byte is read before the BufferedReader wraps the stream;
                            // for an http request it is only part of the request line, which is
                            // skipped anyway.
                            if (socket.getInputStream().read() == 0x16) {
                                // Drains up to 8192 bytes of the handshake, then closes the socket
                                // without sending any answer.
                                socket.getInputStream().read(new byte[8192]);
                                continue;
                            }
                            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // Skips the request line and headers up to the blank line that ends
                            // them.
                            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) ;
                            // A fixed 200 answer with body "ok", so any retry over http would show
                            // up in the results as "success ok".
                            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                        }
                    }
                } catch (IOException closed) {
                }
            }).start();

            // An https URL aimed at the plain port makes the handshake fail on the first record.
            new RestClient(RuntimeEnvironment.getApplication(), "https://127.0.0.1:" + plain.getLocalPort() + "/anchor", "GET", null, listener).executeReq();
            waitFor(() -> !results.isEmpty());

            // Exactly one failure with status 0, and no success entry, so the request was not
            // retried over plain http.
            assertEquals("[failed 0]", results.toString());
        }
    }
}
