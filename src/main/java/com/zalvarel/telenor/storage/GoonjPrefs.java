/*
 * Wraps one private SharedPreferences file in typed getters and setters, each bound to a fixed
 * key. Strings and booleans go through four private helpers, so a missing key reads as "" or
 * false. The exceptions are getters that pass their own default: isFirstTime, getGlobalBitrate,
 * isInterstitialOn and the location counter. Lists are stored as JSON text and read back with Gson
 * through getList; each catalogue setter stores raw JSON under the same key its list getter
 * parses. Every write uses apply.
 */
package com.zalvarel.telenor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.models.Topic;
import com.zalvarel.telenor.models.Video;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's stored settings and cached server data (SharedPreferences "goonjPrefs").
 * The JSON getters give "" when nothing is stored.
 */
public class GoonjPrefs {

    /**
     * getSharedPreferences returns the same preferences object for the same name, so separate
     * GoonjPrefs instances see each other's writes.
     */
    private final SharedPreferences prefs;

    public GoonjPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("goonjPrefs", Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // The stored JSON array as a mutable list, or null when none is stored or it can't be read
    private <T> List<T> getList(String key, Type type) {
        try {
            // Gson gives null for the "" of a missing key; malformed JSON throws and the catch
            // turns it into null, so callers must check for null.
            return new Gson().fromJson(getString(key), type);
        } catch (Exception e) {
            return null;
        }
    }

    // Catalogue: the raw responses of /anchor, /live, /topic and /program

    public String getAnchorsJson() {
        return getString("anchorsJson");
    }

    public void setAnchorsJson(String json) {
        putString("anchorsJson", json);
    }

    public String getChannelsJson() {
        return getString("channelsJson");
    }

    public void setChannelsJson(String json) {
        putString("channelsJson", json);
    }

    public String getTopicsJson() {
        return getString("topicsJson");
    }

    public void setTopicsJson(String json) {
        putString("topicsJson", json);
    }

    public String getProgramsJson() {
        return getString("programsJson");
    }

    public void setProgramsJson(String json) {
        putString("programsJson", json);
    }

    public List<Anchor> getAnchors() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Anchor objects
        // rather than generic maps.
        return getList("anchorsJson", new TypeToken<ArrayList<Anchor>>() { }.getType());
    }

    public List<Channel> getChannels() {
        return getList("channelsJson", new TypeToken<ArrayList<Channel>>() { }.getType());
    }

    public List<Topic> getTopics() {
        return getList("topicsJson", new TypeToken<ArrayList<Topic>>() { }.getType());
    }

    public List<Program> getPrograms() {
        return getList("programsJson", new TypeToken<ArrayList<Program>>() { }.getType());
    }

    // Videos

    public void setLatestVideos(String json) {
        putString("latestVideos", json);
    }

    // At most limit of the latest videos, or null when none are stored
    public List<Video> getRecentVideos(int limit) {
        List<Video> videos = getList("latestVideos", new TypeToken<ArrayList<Video>>() { }.getType());
        // limit must be zero or more. With 25 stored and a limit of 10, the first 10 are copied
        // into a new list, so changing that list leaves the parsed data alone; with 8 stored, all
        // 8 come back.
        if (videos != null && videos.size() > limit)
            return new ArrayList<>(videos.subList(0, limit));
        return videos;
    }

    public void setPremium(List<Video> videos) {
        // Stored through Gson so that getPremiumList can read it back with the same Video type.
        putString("premiumVideos", new Gson().toJson(videos));
    }

    public Collection<Video> getPremiumList() {
        List<Video> videos = getList("premiumVideos", new TypeToken<ArrayList<Video>>() { }.getType());
        // Unlike getRecentVideos, this never returns null: nothing stored and unreadable JSON both
        // give an empty list.
        return videos == null ? new ArrayList<Video>() : videos;
    }

    public void setCachedNewsJson(String json) {
        putString("cachedNewsJson", json);
    }

    public String getCachedNewsJson() {
        return getString("cachedNewsJson");
    }

    public void setCachedComedyJson(String json) {
        putString("cachedComedyJson", json);
    }

    public String getCachedComedyJson() {
        return getString("cachedComedyJson");
    }

    public void setCachedCricketJson(String json) {
        putString("cachedCricketJson", json);
    }

    public String getCachedCricketJson() {
        return getString("cachedCricketJson");
    }

    public void setLastSyncedTime() {
        // Milliseconds since the epoch, taken from the device clock.
        prefs.edit().putLong("lastSyncedTime", System.currentTimeMillis()).apply();
    }

    // Start-up

    public boolean isFirstTime() {
        // Defaults to true, so a fresh install counts as the first start until setFirstTime(false)
        // is stored.
        return prefs.getBoolean("firstTime", true);
    }

    public void setFirstTime(boolean firstTime) {
        putBoolean("firstTime", firstTime);
    }

    public boolean isNewUpdate() {
        return getBoolean("newUpdate");
    }

    public void setNewUpdate(boolean newUpdate) {
        putBoolean("newUpdate", newUpdate);
    }

    // Starts at 4: the first start (with the terms) lowers it to 3, so the second start shows the
    // location prompt, once.
    public int getLocationPermissionCounter() {
        return prefs.getInt("locationPermissionCounter", 4);
    }

    public void increaseLocationPermissionCounter(int delta) {
        // Read, add, write: a negative delta lowers the count, e.g. -1 on the default 4 stores 3.
        prefs.edit().putInt("locationPermissionCounter", getLocationPermissionCounter() + delta).apply();
    }

    public boolean isFollowTabTipDisplayed() {
        return getBoolean("followTabTipDisplayed");
    }

    public void setFollowTabTipDisplayed(boolean displayed) {
        putBoolean("followTabTipDisplayed", displayed);
    }

    public boolean isAnchorTabTipDisplayed() {
        return getBoolean("anchorTabTipDisplayed");
    }

    public void setAnchorTabTipDisplayed(boolean displayed) {
        putBoolean("anchorTabTipDisplayed", displayed);
    }

    // Subscription

    public boolean isSubscribed() {
        return getBoolean("subscribed");
    }

    public void setSubscribed(boolean subscribed) {
        putBoolean("subscribed", subscribed);
    }

    public boolean isPaymentProcessing() {
        return getBoolean("paymentProcessing");
    }

    public void setPaymentProcessing(boolean processing) {
        // A plain flag; nothing here ties it to isSubscribed.
        putBoolean("paymentProcessing", processing);
    }

    public boolean isOtpValidated() {
        return getBoolean("otpValidated");
    }

    public void setOtpValidated(boolean validated) {
        putBoolean("otpValidated", validated);
    }

    public String getCellNumber() {
        return getString("cellNumber");
    }

    public void setUserCellNumber(String number) {
        // Utility.getSubscriptionStatus sends this number as msisdn; it is "" until set.
        putString("cellNumber", number);
    }

    public boolean isAutoRenewal() {
        return getBoolean("autoRenewal");
    }

    public void setAutoRenewal(boolean autoRenewal) {
        putBoolean("autoRenewal", autoRenewal);
    }

    public String getEnc() {
        return getString("enc");
    }

    public void setEnc(String enc) {
        putString("enc", enc);
    }

    public String getSelectedPackage() {
        return getString("selectedPackage");
    }

    public void setSelectedPackage(String selectedPackage) {
        putString("selectedPackage", selectedPackage);
    }

    // Playback and ads

    public String getGlobalBitrate() {
        // "Auto" is the label that Utility's URL builders treat as no quality suffix.
        return prefs.getString("globalBitrate", "Auto");
    }

    public void setGlobalBitrate(String bitrate) {
        putString("globalBitrate", bitrate);
    }

    public boolean isInterstitialOn() {
        // Defaults to true, so interstitials stay on until something stores false.
        return prefs.getBoolean("interstitialOn", true);
    }

    public void setInterstitialOn(boolean on) {
        putBoolean("interstitialOn", on);
    }

    // Never set: "" until something stores them
    public String getPublicIp() {
        return getString("publicIp");
    }

    public String getGoogleAdvertiserId() {
        return getString("googleAdvertiserId");
    }
}
