/*
 * Holds the fixed ids for the MMSDK report and builds the tracking URL from the advertising id, a
 * readable device name and the current time in milliseconds.
 */
package com.zalvarel.telenor.pixels;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.UnsupportedEncodingException;

class PixelsConfigurations {
    static final String MEDIA_MATH_PIXEL_ID = "YOUR_JALROTO_PIXEL_ID";
    static final String MEDIA_MATH_ADVISER_ID = "YOUR_JALROTO_ADVERTISER_ID";

    static final String getTapAdPixelUrl(String adGuid) throws UnsupportedEncodingException {
        String url = "http://tapestry.tapad.com/tapestry/1?" +
                "ta_partner_id=YOUR_TAPAD_PARTNER_ID&" +
                "ta_typed_did={\"HARDWARE_ANDROID_AD_ID\":\""+adGuid+"\"}&" +
                "ta_ua="+getDeviceName()+"&" +
                "ta_app=Goonj&" +
                "ta_ts="+System.currentTimeMillis();
        // Only spaces are encoded, so a device name of Abc X1 becomes Abc%20X1.
        return url.replaceAll(" ", "%20");
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: maker abc with model abc x1 gives Abc X1, while maker abc
        // with model z9 gives Abc z9.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter overall and the first letter after each whitespace. Null or
     * empty input returns unchanged, and leading non-letters keep the flag set, so 2nd ed becomes
     * 2Nd Ed.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : s.toCharArray()) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }
}
