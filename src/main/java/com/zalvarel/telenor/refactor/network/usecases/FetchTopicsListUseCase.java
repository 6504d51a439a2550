/*
 * Fetches the topic list from GoonjApi asynchronously and reports the outcome to every registered
 * Listener. fetchTopicsAndNotify enqueues the call. On any HTTP response it logs the request URL,
 * then sends the body to onTopicsSuccess for a successful status or the status message to
 * onTopicsFailure. A transport error goes to onTopicsFailure with the throwable's message.
 * Listeners are kept by the BaseObservableView superclass, so a listener added after the callback
 * fires misses that result.
 */
package com.zalvarel.telenor.refactor.network.usecases;

import androidx.annotation.NonNull;

import com.zalvarel.telenor.models.Topic;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchTopicsListUseCase extends BaseObservableView<FetchTopicsListUseCase.Listener> {

    private final GoonjApi mGoonjApi;

    public FetchTopicsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchTopicsAndNotify() {

        mGoonjApi.fetchTopics().enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(@NonNull Call<List<Topic>> call,
                                   @NonNull Response<List<Topic>> response) {

                getLogger().printConsoleLog(call.request().url().toString());

                if (response.isSuccessful()) {
                    // The body may be null even on success, and listeners get that null unchanged.
                    notifySuccess(response.body());
                } else {
                    notifyFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Topic>> call, @NonNull Throwable t) {
                notifyFailure(t.getMessage());
            }
        });
    }

    private void notifyFailure(String message) {
        // With no registered listeners the result is silently dropped.
        for (FetchTopicsListUseCase.Listener listener : getListeners()) {
            listener.onTopicsFailure(message);
        }
    }

    private void notifySuccess(List<Topic> topics) {

        for (FetchTopicsListUseCase.Listener listener : getListeners()) {
            listener.onTopicsSuccess(topics);
        }
    }


    //Interface Listener
    public interface Listener {
        void onTopicsSuccess(List<Topic> topics);

        void onTopicsFailure(String failureMessage);
    }
}
