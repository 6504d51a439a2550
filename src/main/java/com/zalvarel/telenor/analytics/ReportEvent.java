/*
 * Wraps Firebase Analytics in a lazily created singleton so screens can record user actions. Each
 * public method either logs a fixed event name with no parameters (passing null) or first fills a
 * Bundle with details such as an integer value, video title, category, channel, tag or quality
 * level. Several event names are built at run time from caller strings, so that text becomes part
 * of the name itself. getInstance must be called before any logging, and the Context passed on
 * that first call decides which FirebaseAnalytics instance serves the rest of the process.
 */
package com.zalvarel.telenor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.zalvarel.telenor.utility.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ReportEvent {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the one shared instance; being static, it lives for as long as the class stays loaded.
     */
    private static  ReportEvent reportEvent;

    /**
     * Private so that instances can only come from getInstance.
     */
    private ReportEvent(Context context){
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(context);
    }

    /**
     * Creates the instance only when none exists yet; later calls return it and ignore their
     * argument, so a second call from another Activity still logs through the Firebase instance
     * obtained with the first context.
     */
    public static ReportEvent getInstance(Context context){
          if (reportEvent == null)
              reportEvent = new ReportEvent(context);

          return reportEvent;
    }


    /**
     * Sends the caller's integer under the key "value" with the Splash_Screen event.
     */
    public void splashLoadingTime(int value){
        Bundle bundle = new Bundle();
        bundle.putInt("value",value);

        mFirebaseAnalytics.logEvent("Splash_Screen",bundle);
    }


    public void agree(){
        mFirebaseAnalytics.logEvent("Agree",null);
    }

    public void disagree(){
        mFirebaseAnalytics.logEvent("Disagree",null);
    }

    public void newsTabView(){
        mFirebaseAnalytics.logEvent("News_Tab_View",null);
    }

    public void liveTabView(){
        mFirebaseAnalytics.logEvent("Live_Tab_View",null);
    }

    public void goonjPlusView(){
        mFirebaseAnalytics.logEvent("Goonj_Plus_View",null);
    }

    public void followTabView(){
        mFirebaseAnalytics.logEvent("Follow_Tab_View",null);
    }

    public void settingsTabView(){
        mFirebaseAnalytics.logEvent("Settings_Tab_View",null);
    }

    public  void myFeedFollowMoreClick(){
        mFirebaseAnalytics.logEvent("Myfeed_Follow_More_Click",null);
    }



    /**
     * Pairs an integer "value" with the video title so autoplay events can be told apart per
     * video.
     */
    public void videoAutoplay(int value,String videoName){

        Bundle bundle = new Bundle();
        bundle.putInt("value",value);
        bundle.putString("Video_Title",videoName);
        mFirebaseAnalytics.logEvent("Video_Autoplay",bundle);
    }


    /**
     * Always logs Video_Click with title and category, then may log a second, category-named
     * event.
     */
    public void videoClick(String videoName,String category){

        Bundle bundle=new Bundle();
        bundle.putString("Video_Title",videoName);
        bundle.putString("Video_Category",category);
        mFirebaseAnalytics.logEvent("Video_Click",bundle);

        // The test ignores case but the name keeps the caller's spelling, so "MyFeed" yields
        // "MyFeed_Video_Click" and "myfeed" yields "myfeed_Video_Click". A null category fails
        // here, after the first event has already been sent.
        if (category.equalsIgnoreCase("myfeed"))
           mFirebaseAnalytics.logEvent(category+ "_Video_Click", null);

    }

    /**
     * The event name is built from category as given, with no space replacement, so "News" yields
     * "News_Scroll_Down".
     */
    public void scrollDown(int value,String category){
        Bundle bundle = new Bundle();
        bundle.putInt("value",value);

        mFirebaseAnalytics.logEvent(category+"_Scroll_Down",bundle);
    }

    /**
     * Same naming as scrollDown: "Sports" yields "Sports_Category_View".
     */
    public void categoryView(String category){
        mFirebaseAnalytics.logEvent(category+ "_Category_View",null);
    }

    public void viewTermsAndConditions(){
        mFirebaseAnalytics.logEvent("View_Term_And_Conditions",null);
    }

    public void viewPrivacyPolicy(){
        mFirebaseAnalytics.logEvent("View_Privacy",null);
    }


    /**
     * Sends the level unchanged, unlike liveQualityChanged, which turns spaces into underscores
     * under the same parameter key.
     */
    public void globalBitrateChange(String level) {
        Bundle bundle = new Bundle();
        bundle.putString("Video_Quality", level);
        mFirebaseAnalytics.logEvent("Video_Quality_Setting_Changed", bundle);
    }



    /**
     * The carousel string forms the whole event name prefix, e.g. "Trending" yields
     * "Trending_Click".
     */
    public void carouselClick(String carousel){
        mFirebaseAnalytics.logEvent(carousel + "_Click" , null);
    }

    public void carouselScroll(String carousel){
        mFirebaseAnalytics.logEvent(carousel + "_Scroll" , null);
    }


    public void livePause(){
        mFirebaseAnalytics.logEvent("Live_Pause" , null);
    }

    public void liveFullScreen(){
        mFirebaseAnalytics.logEvent("Live_Tab_Fullscreen", null);
    }

    /**
     * Logs two events for one play: a generic one, then a per-channel one.
     */
    public void liveTabVideoPlay(String channelName){
        mFirebaseAnalytics.logEvent("Live_Tab_Video_Play", null);

        // Spaces become underscores so the channel can sit inside an event name, e.g. "Channel
        // One" yields "Live_Tab_Channel_One_Play".
        String channel=channelName.replace(" ","_");

        mFirebaseAnalytics.logEvent("Live_Tab_"+channel+"_Play", null);
    }


    public void liveTabChannelSelect(String channelName){

        // The parameter value gets the same underscore form used in liveTabVideoPlay, so both
        // events name a channel identically.
        channelName=channelName.replace(" ","_");

        Bundle bundle= new Bundle();
        bundle.putString("Channel_Name", channelName);

        mFirebaseAnalytics.logEvent("Live_Tab_Channel_Select", bundle);
    }


    public void liveQualityChanged(String level){

        // "High Quality" is sent as "High_Quality".
        level=level.replace(" ","_");
        Bundle bundle = new Bundle();
        bundle.putString("Video_Quality", level);
        mFirebaseAnalytics.logEvent("Live_Quality_Changed", bundle);
    }

    /**
     * The load time travels as a double under "value", alongside the underscored channel name.
     */
    public void channelLoaded(String channelName, double time){

        channelName=channelName.replace(" ","_");

        Bundle bundle=new Bundle();
        bundle.putString("Channel_Name", channelName);
        bundle.putDouble("value", time);
        mFirebaseAnalytics.logEvent("Channel_Loaded", bundle);
    }


    public void shootFollowAnchorView(){
        mFirebaseAnalytics.logEvent("Anchors_Follow_View",null);
    }

    public void shootFollowTopicView(){
        mFirebaseAnalytics.logEvent("Topics_Follow_View",null);
    }

    public void shootFollowProgramView(){
        mFirebaseAnalytics.logEvent("Programs_Follow_View",null);
    }

    public void shootAnchorFollowSelect(String anchorName){
        Bundle bundle=new Bundle();
        bundle.putString("Anchor_Name",anchorName);
        mFirebaseAnalytics.logEvent("Anchor_Follow_Select",bundle);
    }

    public void shootTopicFollowSelect(String topicName){
        Bundle bundle=new Bundle();
        bundle.putString("Topic_Name",topicName);
        mFirebaseAnalytics.logEvent("Topic_Follow_Select",bundle);
    }

    public void shootProgramsFollowSelect(String programName){
        Bundle bundle=new Bundle();
        bundle.putString("Program_Name",programName);
        mFirebaseAnalytics.logEvent("Programs_Follow_Select",bundle);

    }


    public void shootAnchorUnFollowSelect(String anchorName){
        Bundle bundle=new Bundle();
        bundle.putString("Anchor_Name",anchorName);
        mFirebaseAnalytics.logEvent("Anchors_Unfollow_Select",bundle);
    }


    public void shootProgramUnFollowSelect(String programName){
        Bundle bundle=new Bundle();
        bundle.putString("Program_Name",programName);
        mFirebaseAnalytics.logEvent("Programs_Unfollow_Select",bundle);
    }

    public void shootTopicUnFollowSelect(String topicName){
        Bundle bundle=new Bundle();
        bundle.putString("Topic_Name",topicName);
        mFirebaseAnalytics.logEvent("Topic_Unfollow_Select",bundle);
    }

    public void shootMoreVideosFollow(String from){
        Bundle bundle=new Bundle();
        bundle.putString("Tab",from);
        mFirebaseAnalytics.logEvent("More_Videos_Follow",bundle);
    }

    public void shootMoreVideosUnfollow(String from){
        Bundle bundle=new Bundle();
        bundle.putString("Tab",from);
        mFirebaseAnalytics.logEvent("More_Videos_Unfollow",bundle);
    }




    /**
     * Logs the generic Play event carrying the caller's integer and the video title.
     */
    public void shootLandingPagePlayEvent(int value ,String videoName){
        Bundle bundle=new Bundle();
        bundle.putInt("value",value);
        bundle.putString("Video_Title",videoName);
        mFirebaseAnalytics.logEvent("Play", bundle);
    }


    public void shootLandingPageChannelWisePlay(String channelName , String videoName){
        Bundle bundle=new Bundle();
        bundle.putString("Video_Title",videoName);

        // replaceAll removes spaces instead of turning them into underscores, so "Channel One"
        // yields "ChannelOne_Play", unlike the Live_Tab names.
        channelName=channelName.replaceAll(" ","");

        mFirebaseAnalytics.logEvent(channelName+"_Play", bundle);
    }

    /**
     * The event name comes from EventNames.EVENT_CATEGORY_PLAY applied to the category; no
     * parameters are attached.
     */
    public void shootLandingPageCategoryPlay(String category){
        category = EventNames.EVENT_CATEGORY_PLAY(category);
        mFirebaseAnalytics.logEvent(category,null);
    }

    /**
     * Uses the same derived name as shootLandingPageCategoryPlay but attaches the program name,
     * and writes that name to the app log first through Utility.log.
     */
    public void shootLandingPageProgramsPlay(String category,String programName){
        Utility.log("Program_Name: "+programName);

        Bundle bundle=new Bundle();
        bundle.putString("Program_Name", programName);

        category = EventNames.EVENT_CATEGORY_PLAY(category);
        mFirebaseAnalytics.logEvent(category,bundle);
    }

    public void shootLandingPageView(){
        mFirebaseAnalytics.logEvent("Landing_Page_View",null);
    }


    /**
     * Each landing-page action with a video attaches its title under the shared "Video_Title" key.
     */
    public void shootLandingPageLike(String videoName) {
        Bundle bundle=new Bundle();
        bundle.putString("Video_Title",videoName);
        mFirebaseAnalytics.logEvent("Landing_Page_Like",bundle);
    }

    public void shootLandingPageExpand() {
        mFirebaseAnalytics.logEvent("Landing_Page_Info_Expand",null);
    }
    public void shootLandingPageShare(String videoName) {
        Bundle bundle=new Bundle();
        bundle.putString("Video_Title",videoName);
        mFirebaseAnalytics.logEvent("Landing_Page_Share",bundle);
    }

    public void shootLandingPageBack(){
        mFirebaseAnalytics.logEvent("Landing_Page_Back",null);
    }

    public void shootLandingPageFullscreen(){
        mFirebaseAnalytics.logEvent("Landing_Page_Fullscreen",null);
    }

    public void shootLandingPageRelatedVideo(String videoName){
        Bundle bundle=new Bundle();
        bundle.putString("Video_Title",videoName);
        mFirebaseAnalytics.logEvent("Landing_Page_Related_Video_Click",bundle);
    }

    public void shootLandingPagePause(){
        mFirebaseAnalytics.logEvent("Landing_Page_Pause",null);
    }

    public void shootLandingPagePrevious(){
        mFirebaseAnalytics.logEvent("Landing_Page_Previous_Video",null);
    }

    public void shootLandingPageNext(){
        mFirebaseAnalytics.logEvent("Landing_Page_Next_Video",null);
    }

    /**
     * The caller's string is sent unchanged under "Tag".
     */
    public void shootLandingPageTopicClicked(String tags){
        Bundle bundle=new Bundle();
        bundle.putString("Tag",tags);
        mFirebaseAnalytics.logEvent("Landing_Page_Video_Topic_Click",bundle);
    }

    /**
     * Uses the same "Tag" key as the topic click, so only the event name separates channel clicks
     * from topic clicks.
     */
    public void shootLandingPageChannelClicked(String tags){
        Bundle bundle=new Bundle();
        bundle.putString("Tag",tags);
        mFirebaseAnalytics.logEvent("Landing_Page_Channel_Click",bundle);
    }
    /**
     * Shares the "Video_Quality" key with globalBitrateChange but logs under a different event
     * name, so the two can be counted separately.
     */
    public void shootLandingPageVideoQualityChange(String level) {
        Bundle bundle = new Bundle();
        bundle.putString("Video_Quality", level);
        mFirebaseAnalytics.logEvent("Video_Quality_Changed", bundle);
    }

    public void searchScreenView() {
        mFirebaseAnalytics.logEvent("Search_Screen_View",null);
    }

    public void searchSuggestedAnchorsScroll() {
        mFirebaseAnalytics.logEvent("Search_Suggested_Anchors_Scroll",null);
    }
    public void searchSuggestedTopicsClick() {
        mFirebaseAnalytics.logEvent("Search_Suggested_Topics_Click",null);
    }


    /**
     * Only the parameter value is altered, e.g. "cricket score" is sent as "cricket_score"; the
     * event name stays fixed.
     */
    public void textualSearchResults(String searchString) {
        Bundle bundle=new Bundle();
        bundle.putString("Search_Text", searchString.replace(" ","_"));
        mFirebaseAnalytics.logEvent("Textual_Search_Results", bundle);
    }


    public void searchResultsVideoClick() {
        mFirebaseAnalytics.logEvent("Search_Results_Video_Click", null);

    }


    public void agreeToShareLocation() {
        mFirebaseAnalytics.logEvent("Location_Agree", null);
    }


    public void disagreeToShareLocation() {
        mFirebaseAnalytics.logEvent("Location_Disagree", null);

    }

    public void shootLivePlusVodPlay() {
        mFirebaseAnalytics.logEvent("Live_and_Vod_Play", null);
    }

    /**
     * The caller supplies the whole event name, which is logged without parameters and without any
     * change.
     */
    public void shootGoonjPlusEvent(String eventName){
        mFirebaseAnalytics.logEvent(eventName, null);
    }

}
