/*
 * Fetches the anchor list from GoonjApi asynchronously and reports the outcome to every registered
 * Listener. fetchAnchorsAndNotify enqueues the call. On any HTTP response it logs the request URL,
 * then passes the body to onAnchorsSuccess for a successful status or the status message to
 * onAnchorsFailure otherwise. A transport error reaches onAnchorsFailure with the throwable's
 * message. Listeners live in the BaseObservableView superclass and must be registered before the
 * response arrives to hear about it.
 */
package com.zalvarel.telenor.refactor.network.usecases;

import androidx.annotation.NonNull;

import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchAnchorsListUseCase extends BaseObservableView<FetchAnchorsListUseCase.Listener> {

    private final GoonjApi mGoonjApi;

    public FetchAnchorsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchAnchorsAndNotify() {

        // enqueue returns at once and the callback runs later, on Android usually on the main
        // thread.
        mGoonjApi.fetchAnchors().enqueue(new Callback<List<Anchor>>() {
            @Override
            public void onResponse(@NonNull Call<List<Anchor>> call,
                                   @NonNull Response<List<Anchor>> response) {

                getLogger().printConsoleLog(call.request().url().toString());

                if (response.isSuccessful()) {
                    // body() can be null even for a successful status such as 204, and that null
                    // reaches listeners unchanged.
                    notifySuccess(response.body());
                } else {
                    notifyFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Anchor>> call, @NonNull Throwable t) {
                // getMessage() may return null, so listeners can receive a null failure message.
                notifyFailure(t.getMessage());
            }
        });
    }

    private void notifyFailure(String message) {
        for (FetchAnchorsListUseCase.Listener listener : getListeners()) {
            listener.onAnchorsFailure(message);
        }
    }

    private void notifySuccess(List<Anchor> anchors) {

        for (FetchAnchorsListUseCase.Listener listener : getListeners()) {
            listener.onAnchorsSuccess(anchors);
        }
    }


    public interface Listener {
        void onAnchorsSuccess(List<Anchor> anchors);

        void onAnchorsFailure(String failureMessage);
    }
}
