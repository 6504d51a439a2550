/*
 * Declares the Retrofit endpoints the use cases call: paged video listings by category, a
 * following feed with extra filters, a paged search, and four unpaged lists of anchors, programs,
 * topics and live channels. Each method only returns a Call, and nothing is sent until that Call
 * is executed or enqueued.
 */
package com.zalvarel.telenor.refactor.network;

import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.models.Topic;
import com.zalvarel.telenor.models.Video;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoonjApi {

    @GET("/video")
    Call<List<Video>> fetchVODs(

            @Query("category") String category,
            @Query("limit") int limitVodCat,
            @Query("skip") int skip
    );

    /**
     * anchor, topics and program are marked encoded, so Retrofit sends their values as given
     * without escaping them again. Callers must encode them beforehand where needed.
     */
    @GET("/video")
    Call<List<Video>> fetchFollowingVODs(

            @Query("category") String category,
            @Query(encoded = true, value = "anchor") String anchor,
            @Query(encoded = true, value = "topics") String topic,
            @Query(encoded = true, value = "program") String program,
            @Query("limit") int limitVodCat,
            @Query("skip") int skip
    );

    @GET("/anchor")
    Call<List<Anchor>> fetchAnchors();

    @GET("/program")
    Call<List<Program>> fetchPrograms();

    @GET("/topic")
    Call<List<Topic>> fetchTopics();

    @GET("/live")
    Call<List<Channel>> fetchChannels();

    @GET("/search")
    Call<List<Video>> fetchSearch(

            @Query("term") String term,
            @Query("limit") int limitVodCat,
            @Query("skip") int skip
    );
}
