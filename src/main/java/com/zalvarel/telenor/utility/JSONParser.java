/*
 * Turns JSON text from server responses into the app's model objects: lists of follow items,
 * anchors, topics, live channels, tabs and feed videos, plus single live and VOD detail records.
 * Each method starts an empty result, parses the text with org.json and reads fixed keys from each
 * element, building thumbnail and stream addresses through Constants. Errors are caught inside
 * each method, so callers get a result rather than an exception. List methods return what was
 * added before the failure; getLiveChannels and getFeed instead skip only the bad element. The two
 * detail methods return null.
 */
package com.zalvarel.telenor.utility;

import com.zalvarel.telenor.models.AnchorsModel;
import com.zalvarel.telenor.models.HomeModel;
import com.zalvarel.telenor.models.LiveModel;
import com.zalvarel.telenor.models.LocalPrefsModel;
import com.zalvarel.telenor.models.Model;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.TopicModel;
import com.zalvarel.telenor.models.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser
{
    /**
     * Builds one Model per array element. returnTag is stored on each item and is also passed,
     * with the name, to the icon lookup, so one response shape can yield items of different kinds.
     * Every item starts unselected.
     */
    public static ArrayList<Model> getFollowList(String response, int returnTag)
    {
        ArrayList<Model> items = new ArrayList<Model>();
        // A single try covers the whole loop. If element 3 of 5 lacks "name", elements 0 to 2 are
        // returned and the rest are dropped.
        try
        {
            JSONArray data = new JSONArray(response);
            for(int i=0; i<data.length(); i++)
            {
                Model item = new Model();
                item.setId(data.getJSONObject(i).getString("_id"));
                item.setTitle(data.getJSONObject(i).getString("name"));
                item.setImage(Constants.ThumbnailManager.getIconThumbs(data.getJSONObject(i).getString("name"), returnTag));
                item.setTag(returnTag);
                item.setSelected(false);
                items.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Anchors for the filter grid, selected when the filter selections hold their name.
     */
    public static ArrayList<AnchorsModel> getAnchorsList(String response, ArrayList<LocalPrefsModel> selections)
    {
        ArrayList<AnchorsModel> items = new ArrayList<>();
        try
        {
            JSONArray data = new JSONArray(response);
            for(int i=0; i<data.length(); i++)
            {
                AnchorsModel item = new AnchorsModel();
                item.setId(data.getJSONObject(i).getString("_id"));
                item.setTitle(data.getJSONObject(i).getString("name"));
                // The icon lookup for anchors always uses tag 1, whatever the caller passes
                // elsewhere.
                item.setImage(Constants.ThumbnailManager.getIconThumbs(item.getTitle(), 1));
                // Compares the anchor's getFirstName() with each selection's title. A match sets
                // the flag, and later selections never clear it. selections must be non-null;
                // otherwise the loop throws at the first element and an empty list is returned.
                for(LocalPrefsModel selection : selections)
                {
                    if(item.getFirstName().equals(selection.getTitle()))
                        item.setSelected(true);
                }
                items.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Topics for the filter chips, selected when the filter selections hold their id.
     */
    public static ArrayList<TopicModel> getTopicsForFilters(String response, ArrayList<LocalPrefsModel> selections)
    {
        ArrayList<TopicModel> items = new ArrayList<>();
        try
        {
            JSONArray data = new JSONArray(response);
            for(int i=0; i<data.length(); i++)
            {
                TopicModel item = new TopicModel();
                item.setId(data.getJSONObject(i).getString("_id"));
                item.setTitle(data.getJSONObject(i).getString("name"));
                // Here the match is on the id against getPrefsId(), not on the name. A null
                // selections list again ends the parse with whatever was added so far.
                for(LocalPrefsModel selection : selections)
                {
                    if(item.getId().equals(selection.getPrefsId()))
                        item.setSelected(true);
                }
                items.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    public static ArrayList<LiveModel> getLiveChannels(String response)
    {
        ArrayList<LiveModel> items = new ArrayList<>();

        try
        {
            JSONArray data = new JSONArray(response);

            for(int i=0; i<data.length(); i++)
            {
                // The per-element try means a channel missing any of the seven keys is skipped,
                // while the channels after it are still parsed.
                try
                {
                    LiveModel liveChannels = new LiveModel();
                    liveChannels.setId(data.getJSONObject(i).getString("_id"));
                    liveChannels.setTitle(data.getJSONObject(i).getString("name"));
                    // Thumbnail and logo are built from the same "thumbnail" field.
                    liveChannels.setThumbnail(Constants.ThumbnailManager.getLiveThumbnail(data.getJSONObject(i).getString("thumbnail")));
                    liveChannels.setLogo(Constants.ThumbnailManager.getLiveThumbnail(data.getJSONObject(i).getString("thumbnail")));
                    // The stream link is plain concatenation with no separator added, so hls_link
                    // must already fit the form of LIVE_BASE_URL_TO_USE.
                    liveChannels.setStreamingLink(Constants.LIVE_BASE_URL_TO_USE+data.getJSONObject(i).getString("hls_link"));
                    liveChannels.setSlug(data.getJSONObject(i).getString("slug"));
                    liveChannels.setAdTagSource(data.getJSONObject(i).getString("ad_tag"));

                    items.add(liveChannels);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Keeps only id and name. Other keys in the elements are ignored.
     */
    public static ArrayList<Model> getTopicsList(String response)
    {
        ArrayList<Model> items = new ArrayList<>();

        try
        {
            JSONArray data = new JSONArray(response);
            for(int i=0; i<data.length(); i++)
            {
                Model item = new Model();
                item.setId(data.getJSONObject(i).getString("_id"));
                item.setTitle(data.getJSONObject(i).getString("name"));
                items.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Reads one JSON object rather than an array and marks the result as live. If either key is
     * missing, the caller gets null, not a half-filled model.
     */
    public static HomeModel getLiveDetailsModel(String response)
    {
        HomeModel homeModel = new HomeModel();

        try
        {
            JSONObject data = new JSONObject(response);
            homeModel.setId(data.getString("_id"));
            homeModel.setHlsLink(data.getString("hls_link"));
            homeModel.setLive(true);
        }
        catch (Exception e)
        {
            homeModel = null;
            e.printStackTrace();
        }

        return homeModel;
    }

    /**
     * Reads a single video object. The thumbnail goes through getVodThumbnail, and the topics
     * array is converted by Utility.getStringList. If any of the twelve fields is missing or of
     * the wrong type, null is returned.
     */
    public static Video getVodDetailsModel(String response)
    {
        Video item = new Video();

        try
        {
            JSONObject data = new JSONObject(response);
            item.setId(data.getString("_id"));
            item.setCategory(data.getString("category"));
            item.setProgram(data.getString("program"));
            item.setTitle(data.getString("title"));
            item.setAnchor(data.getString("anchor"));
            item.setPublishDtm(data.getString("publish_dtm"));
            item.setDuration(data.getInt("duration"));
            item.setThumbnail(Constants.ThumbnailManager.getVodThumbnail(data.getString("thumbnail")));
            item.setFileName(data.getString("file_name"));
            item.setSource(data.getString("source"));
            item.setDescription(data.getString("description"));
            item.setTopics(Utility.getStringList(data.getJSONArray("topics")));
        }
        catch (Exception e)
        {
            item = null;
            e.printStackTrace();
        }

        return item;
    }

    public static ArrayList<TabsModel> getTabsList(String response)
    {
        ArrayList<TabsModel> items = new ArrayList<>();
        try
        {
            JSONArray data = new JSONArray(response);
            for (int i=0; i<data.length(); i++)
            {
                // Constructor arguments are in the order tabName, carousel, category. A missing
                // key stops the loop, keeping the tabs already added.
                TabsModel item = new TabsModel(data.getJSONObject(i).getString("tabName"), data.getJSONObject(i).getString("carousel"), data.getJSONObject(i).getString("category"));
                items.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Parses a feed array element by element. Each bad video is logged and skipped, and the outer
     * catch only fires when the response itself is not a JSON array, in which case the list comes
     * back empty.
     */
    public static List<Video> getFeed(String response)
    {
        List<Video> items = new ArrayList<>();

        try
        {
            JSONArray data = new JSONArray(response);
            for(int i=0; i<data.length(); i++)
            {
                try
                {
                    Video video = new Video();
                    video.setId(data.getJSONObject(i).getString("_id"));
                    video.setCategory(data.getJSONObject(i).getString("category"));
                    video.setProgram(data.getJSONObject(i).getString("program"));
                    video.setTitle(data.getJSONObject(i).getString("title"));
                    video.setAnchor(data.getJSONObject(i).getString("anchor"));
                    video.setPublishDtm(data.getJSONObject(i).getString("publish_dtm"));
                    video.setDuration(data.getJSONObject(i).getInt("duration"));
                    // The thumbnail is stored exactly as it appears in the feed, without the
                    // ThumbnailManager step used in getVodDetailsModel.
                    video.setThumbnail(data.getJSONObject(i).getString("thumbnail"));
                    video.setFileName(data.getJSONObject(i).getString("file_name"));
                    video.setSource(data.getJSONObject(i).getString("source"));
                    video.setDescription(data.getJSONObject(i).getString("description"));
                    video.setTopics(Utility.getStringList(data.getJSONObject(i).getJSONArray("topics")));
                    items.add(video);
                }
                catch (Exception e)
                {
                    Utility.log("Exception Message: " + e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Utility.log("Reason: " + e.getMessage());
            e.printStackTrace();
        }

        return items;
    }
}
