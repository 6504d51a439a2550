/*
 * Sends a tracking pixel request carrying a pixel id, an advertiser id, the device advertising id
 * and optional extra query parameters. report() builds the base parameters, then on a new thread
 * fetches the advertising id, sets it as a cookie header on one shared static AsyncHttpClient,
 * merges parsed extra parameters and issues an asynchronous GET whose callbacks only log. Static
 * flags, set before reporting, choose debug logging, a loopback target and http or https for the
 * server URL, which lives in a mutable StringBuilder so setSSL can rewrite its scheme in place.
 */
package com.jalroto;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;

public abstract class MMSDK {

	/**
	 * Messages are dropped unless setToDebugMode() has been called first.
	 */
	public static void mmLog(String msg) {
		if (debugMode) {
			Log.d("MM-SDK", msg);
		}
	}

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static boolean debugMode = false;
	private static boolean localMode = false;
	private static StringBuilder pixelServer = new StringBuilder("https://pixel.mathtag.com/event/mob");

	// Redirection between http and https
	public static void setSSL(boolean SSL) {
		if (SSL && pixelServer.toString().startsWith("http://")) {
			mmLog("Using HTTPS instead of HTTP");
			pixelServer.replace(0, 4, "https");
		} else if (!SSL && pixelServer.toString().contains("https")) {
			mmLog("Using HTTP instead of HTTPS");
			pixelServer.replace(0, 5, "http");
		}
	}


	public static void setToDebugMode() {
		debugMode = true;
		mmLog("DEBUG MODE ENABLED");
	}


	public static void setToLocalMode() {
		mmLog("LOCAL MODE ENABLED");
		localMode = true;
	}

	public static String sha1(String str) throws NoSuchAlgorithmException {
		MessageDigest MD = MessageDigest.getInstance("SHA1");

		/* Turns the string into a hex encoded SHA1 version */

		byte[] mdbytesHash = MD.digest(str.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mdbytesHash.length; i++) {
			// Adding 0x100 makes each byte a three-digit hex number, so substring(1) keeps two
			// zero-padded digits: byte 0x0a gives 266, "10a", then "0a".
			sb.append(Integer.toString((mdbytesHash[i] & 0xff) + 0x100, 16).substring(1));
		}

		return sb.toString();
	}

	/* Overloading report function  : report() with no optional parameters */
	public static void report(Context context, String pixelId, String advertiserId) {
		report(context, pixelId, advertiserId, "");
	}

	/*
	 * Sends the pixel request with the pixel id, the advertiser id and the optional
	 * additional parameters; the advertising id is sent as a cookie.
	 */

	public static void report(final Context context, final String pixelId, final String advertiserId, final String additionalParameters) {

		final RequestParams params = new RequestParams();

		mmLog("Function report() with parameters : pixelID = " + pixelId + " advertiserID = " + advertiserId + " additionalParameters = \"" + additionalParameters + "\"");

		params.put("mt_id", pixelId);
		params.put("mt_adid", advertiserId);
		params.put("mt_idt", "aaid");

		// The advertising id lookup blocks, so the request is built and sent from a new thread
		// rather than the caller's.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String aaid = getAdvertisingId(context);
					client.addHeader("Cookie", "uuid=" + aaid);
					mmLog("AAID from GooglePlayServices is : " + aaid);
				} catch (Exception e) {
					// Without an advertising id the report is abandoned and no request is sent.
					mmLog("Exception catched : " + e);
					return;
				}

				if (additionalParameters != null && !additionalParameters.equals("")) {
					HashMap<String, String> result = parseQuery(additionalParameters);
					for (String key : result.keySet()) {
						params.put(key, result.get(key));
					}
				}

				/*** Set hard limit (both on retries and timeout) ***/
				client.setMaxRetriesAndTimeout(3, 10000);

				try {
					if (localMode) {
						mmLog("localMode = " + localMode);
					}

					mmLog("Pixel url = " + (localMode ?
							("http://" + InetAddress.getLocalHost().getHostAddress() + ":8080/event/mob") :
							pixelServer.toString()) + "?" + params.toString());

					// Local mode targets port 8080 on the loopback address, while the logged URL
					// above shows the host's resolved address instead.
					client.get(
							localMode ?
									("http://127.0.0.1:8080/event/mob") :
									pixelServer.toString(),
							params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] response) {
									mmLog("Request completed with status " + statusCode);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
									mmLog("Request failed with status = " + statusCode + " headers = " + headers + " errorResponse = " + errorResponse + " e = " + e);
								}

								public void onRetry(int retryNo) {
									mmLog("Request failed, we'll try again. " + retryNo);
								}

							}
					);
				} catch (UnknownHostException e) {
					mmLog("Unable to send the request, error is : " + "UnknownHostException");
				} catch (Exception e) {
					mmLog("Unable to send the request, unknown error is : " + e);
				}
			}

		}
		).

				start();

	}

	/*
	 * Returns the advertising id from Google Play Services, or a random UUID when ad tracking is limited
	 */

	private static String getAdvertisingId(Context context) throws IOException, GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

			// With ad tracking limited, each call returns a fresh random UUID, so successive
			// reports do not share an id.
			if (adInfo.isLimitAdTrackingEnabled()) {
				return UUID.randomUUID().toString();
			} else {
				return adInfo.getId();
			}

		} catch (IOException exception) {
			throw exception;
		} catch (GooglePlayServicesRepairableException repairableException) {
			throw repairableException;
		} catch (GooglePlayServicesNotAvailableException notAvailableException) {
			throw notAvailableException;
		}
	}


	/* Parses parameters of the form key1=value1&key2=value2 and returns them in a HashMap */
	public static HashMap<String, String> parseQuery(String query) {
		// Each piece is split on its first "=", so "b=2=3" gives b "2=3". A piece without "=" is
		// appended, with its "&", to the previous key's value: "a=1&&b=2" gives a "1&" and b "2".
		HashMap<String, String> result = new HashMap<>();
		String lastKey = null;
		try {
			String[] params = query.split("&");
			for (String param : params) {
				if (param.contains("=")) {
					String[] aux = param.split("=", 2);
					lastKey = aux[0];
					result.put(aux[0], (aux.length == 2) ? aux[1] : "");
				} else if (lastKey != null) {
					String value = result.get(lastKey);
					value += "&" + param;
					result.put(lastKey, value);
				}
			}

			// split() drops trailing empty strings, so trailing ampersands are restored here, one
			// per character: "a=1&&" gives a "1&&".
			if (query.endsWith("&")) {
				String value = result.get(lastKey);
				for (int i = query.length() - 1; i >= 0; i--) {
					if (query.charAt(i) == '&') {
						value += "&";
					} else {
						break;
					}
				}
				result.put(lastKey, value);
			}
		} catch (Exception e) {
			mmLog("Exception while parsing the query : " + e);
		}

		return result;
	}
}
