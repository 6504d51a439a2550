/*
 * Prepares video lists for a recycler view by inserting ad tiles into the feed in place, and holds
 * one footer tile that the same instance returns on every call.
 */
package com.zalvarel.telenor.utility;

import com.zalvarel.telenor.models.Video;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewDataManager
{
    private Video footer;

    public RecyclerViewDataManager()
    {
        footer = new Video();
        footer.setTileType(Video.TileType.TILE_TYPE_FOOTER);
    }

    public Video getFooter()
    {
        return footer;
    }

    /**
     * For example, with a frequency of 5 and 12 videos, adCount is 2, and ads are inserted at
     * index 5 and then at index 11. Each ad therefore follows every 5 original videos, with the
     * last 2 videos after the second ad. A list no longer than the frequency is returned
     * unchanged; null yields a new empty list.
     */
    public List<Video> processDataSet(List<Video> dataSet)
    {
        if(dataSet!=null){
            if(dataSet.size() > Constants.IN_FEED_AD_FREQ)
            {
                // Number of ads is based on the size before any ad is inserted
                int adCount = dataSet.size()/Constants.IN_FEED_AD_FREQ;
                // counter equals i minus 1, which is the number of ads already inserted, and this
                // shifts each later index past them.
                int counter = -1;

                for(int i=1; i<=adCount; i++){
                    counter = counter + 1;

                    try
                    {
                        Video adVideo = new Video();
                        adVideo.setTileType(Video.TileType.TILE_TYPE_AD);
                        dataSet.add(Constants.IN_FEED_AD_FREQ*i + counter, adVideo);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            return dataSet;
        }
        return new ArrayList<>();
    }
}
