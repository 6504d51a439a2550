/*
 * Fetches the live channel list from GoonjApi asynchronously and reports the result to every
 * registered Listener. fetchChannelsAndNotify enqueues the call. When any HTTP response arrives it
 * logs the request URL and sends the body to onChannelsSuccess on a successful status, or the
 * status message to onChannelsFailure. A network-level error goes to onChannelsFailure with the
 * throwable's message. Listeners are held by the BaseObservableView superclass, so only those
 * registered before the callback fires are notified.
 */
package com.zalvarel.telenor.refactor.network.usecases;

import androidx.annotation.NonNull;

import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchChannelsListUseCase extends BaseObservableView<FetchChannelsListUseCase.Listener> {

    private final GoonjApi mGoonjApi;

    public FetchChannelsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchChannelsAndNotify() {

        mGoonjApi.fetchChannels().enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(@NonNull Call<List<Channel>> call,
                                   @NonNull Response<List<Channel>> response) {

                getLogger().printConsoleLog(call.request().url().toString());

                if (response.isSuccessful()) {
                    // A successful response may still carry a null body, such as for 204, which is
                    // passed on as is.
                    notifySuccess(response.body());
                } else {
                    notifyFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Channel>> call, @NonNull Throwable t) {
                notifyFailure(t.getMessage());
            }
        });
    }

    private void notifyFailure(String message) {
        // Listeners are called in the order the superclass yields them; with none registered the
        // failure is dropped.
        for (FetchChannelsListUseCase.Listener listener : getListeners()) {
            listener.onChannelsFailure(message);
        }
    }

    private void notifySuccess(List<Channel> channels) {

        for (FetchChannelsListUseCase.Listener listener : getListeners()) {
            listener.onChannelsSuccess(channels);
        }
    }


    public interface Listener {
        void onChannelsSuccess(List<Channel> channels);

        void onChannelsFailure(String failureMessage);
    }
}
