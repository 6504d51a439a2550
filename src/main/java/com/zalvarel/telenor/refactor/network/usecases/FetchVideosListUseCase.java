/*
 * Runs three kinds of video query against GoonjApi and funnels all of them into one Listener pair.
 * The queries are category pages, a following feed built from strings read from DBHelper, and term
 * search. Every path enqueues a Retrofit call and logs the request URL on any HTTP response. A
 * successful body goes to onVideosSuccess, while a non-success status or transport error goes to
 * onVideosFailed. Since all three paths share the same listeners, a listener cannot tell which
 * query produced a result, and overlapping requests can report in either order.
 */
package com.zalvarel.telenor.refactor.network.usecases;

import androidx.annotation.NonNull;

import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.network.GoonjApi;
import com.zalvarel.telenor.storage.DBHelper;

import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchVideosListUseCase extends BaseObservableView<FetchVideosListUseCase.Listener> {

    private final GoonjApi mGoonjApi;

    public FetchVideosListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchVideosAndNotify(String category,int limit, int skip) {


        // limit and skip go straight into the query without any bounds check, so callers choose
        // the paging values.
        mGoonjApi.fetchVODs( category, limit, skip).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(@NonNull Call<List<Video>> call,
                                   @NonNull Response<List<Video>> response) {

                getLogger().printConsoleLog(call.request().url().toString());
                if (response.isSuccessful()) {
                    // body() may be null on a successful status and is passed on unchanged.
                    notifySuccess(response.body());
                } else {
                    notifyFailure( response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Video>> call, @NonNull Throwable t) {
                notifyFailure(t.getMessage());
            }
        });
    }

    /**
     * This overload adds the user's following filters by reading three strings from dbHelper at
     * indexes 1, 0 and 2.
     */
    public void fetchVideosAndNotify(DBHelper dbHelper,String category,int limit, int skip) {
        // URLEncoder.encode declares UnsupportedEncodingException, so a try is needed. It covers
        // only reading, encoding and enqueueing: a throw there is printed and reported through
        // onVideosFailed, while later network errors still arrive through onFailure.
        try {
            // The index 1 string goes to the anchor parameter as is, while indexes 0 and 2 are
            // URL-encoded as UTF-8 for topics and program. All three parameters are marked
            // encoded, so Retrofit escapes none of them further.
            mGoonjApi.fetchFollowingVODs( category, dbHelper.getUserFollowingString(1),
                    URLEncoder.encode(dbHelper.getUserFollowingString(0),"utf-8"),
                    URLEncoder.encode(dbHelper.getUserFollowingString(2),"utf-8"),
                    limit, skip).enqueue(new Callback<List<Video>>() {
                @Override
                public void onResponse(@NonNull Call<List<Video>> call,
                                       @NonNull Response<List<Video>> response) {

                    getLogger().printConsoleLog(call.request().url().toString());

                    if (response.isSuccessful()) {
                        notifySuccess(response.body());
                    } else {
                        notifyFailure( response.message());

                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<Video>> call, @NonNull Throwable t) {
                    notifyFailure(t.getMessage());
                }
            });
        }catch (Exception ex) {
            ex.printStackTrace();
            // getMessage() may be null, so listeners can receive a null failure message here as
            // well.
            notifyFailure(ex.getMessage());
        }
    }

    public void fetchSearchAndNotify(String term,int limit, int skip) {

        // term is handed over unencoded, because Retrofit escapes a plain query value itself.
        mGoonjApi.fetchSearch( term, limit, skip).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(@NonNull Call<List<Video>> call, @NonNull Response<List<Video>> response) {

                getLogger().printConsoleLog(call.request().url().toString());

                if (response.isSuccessful()) {
                    notifySuccess(response.body());
                } else {
                    notifyFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Video>> call, @NonNull Throwable t) {
                notifyFailure(t.getMessage());
            }
        });
    }

    private void notifyFailure(String message) {
        // Each registered listener receives the same message, and with none registered the failure
        // is dropped.
        for (FetchVideosListUseCase.Listener listener : getListeners()) {
            listener.onVideosFailed(message);
        }
    }

    private void notifySuccess(List<Video> videos) {

        for (FetchVideosListUseCase.Listener listener : getListeners()) {
            listener.onVideosSuccess(videos);
        }
    }

    //Interface Listener
    public interface Listener {
        void onVideosSuccess(List<Video> videos);

        void onVideosFailed(String failureMessage);
    }
}
