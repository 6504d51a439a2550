/*
 * Picks the pre-roll ad tag URL to play, or none. One shared instance, made by getDefault, stores
 * the VOD frequency, the live frequency and a default tag in the "goonjPrefs" preferences when it
 * is built, taking them from Constants. For VOD, getAdTag returns a tag only when the watch
 * counter is a multiple of the VOD frequency; increaseWatchCounterByOne advances that counter. For
 * live, it always returns the lookup result. The channel overload finds a tag by source name in
 * Constants.adTagModels, and the other returns the stored default.
 */
package com.zalvarel.telenor.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvarel.telenor.models.AdTagModel;
import com.zalvarel.telenor.utility.Constants;

import org.jetbrains.annotations.Nullable;

public class PreRollAdsManager {

    /**
     * videoWatchCounter is for prerolls
     * it is increased by 1 through increaseWatchCounterByOne()
     * a VOD ad tag is returned only when the counter is a multiple of the stored VOD ad frequency
     */
    private int videoWatchCounter = 0;

    /**
     * Created by the first getDefault call; later calls reuse it and ignore their context.
     */
    private static PreRollAdsManager preRollAdsManager;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PreRollAdsManager(Context context) {
        // With a null context nothing is stored, and prefs and editor stay null.
        if(context != null){
            this.context = context;
            prefs = context.getSharedPreferences("goonjPrefs", Context.MODE_PRIVATE);
            editor = prefs.edit();
            setVodAdFrequency(Constants.PREROLL_VOD_FREQ);
            setLiveAdFrequency(Constants.PREROLL_LIVE_FREQ);
            // The first model's tag becomes the default, and an empty list stores null.
            if(Constants.adTagModels.size() > 0)
                setTagUrl(Constants.adTagModels.get(0).getTag());
            else
                setTagUrl(null);
        }
    }

    public String getAdTag(boolean showLiveAds, @Nullable String channelName){
        if(!showLiveAds)
            return (videoWatchCounter % getVodAdFrequency()  == 0) ? getDefaultTagUrl(channelName) : null;
        return getDefaultTagUrl(channelName);
    }

    public String getAdTag(boolean showLiveAds){
        if(!showLiveAds)
            return (videoWatchCounter % getVodAdFrequency()  == 0) ? getDefaultTagUrl() : null;
        return getDefaultTagUrl();
    }

    public void increaseWatchCounterByOne(){
        videoWatchCounter += 1;
    }

    public static PreRollAdsManager getDefault(Context  context){
        if(preRollAdsManager == null)
            preRollAdsManager = new PreRollAdsManager(context);

        return preRollAdsManager;
    }

    public void setVodAdFrequency(int vodAdFrequency){
        // commit writes synchronously, so the value can be read straight after.
        editor.putInt("preRollFreqVod", vodAdFrequency).commit();
    }

    private int getVodAdFrequency(){
        return prefs.getInt("preRollFreqVod", 0);
    }

    public void setLiveAdFrequency(int liveAdFrequency){
        editor.putInt("preRollFreqLive", liveAdFrequency).commit();
    }

    public int getLiveAdFrequency(){
        return prefs.getInt("preRollFreqLive", 0);
    }

    public void setTagUrl(String tagUrl){
        editor.putString("adTag", tagUrl).commit();
    }

    private String getDefaultTagUrl(@Nullable String channelName){
        if(channelName != null){
            // The first model whose source equals the name wins. A null name or no match returns
            // null, not the stored default.
            for(AdTagModel adTagModel : Constants.adTagModels){
                if(adTagModel.getSource().equals(channelName))
                    return adTagModel.getTag();
            }
        }

        return null;
    }

    public String getDefaultTagUrl() {
        // Returns null when no tag was stored.
        return prefs.getString("adTag", null);
    }
}
