/*
 * Fetches the program list from GoonjApi asynchronously and tells every registered Listener how it
 * went. fetchProgramsAndNotify enqueues the call and returns. On any HTTP response the request URL
 * is logged first; a successful status then sends the body to onProgramsSuccess, and any other
 * status sends the response message to onProgramsFailure. A transport failure also lands in
 * onProgramsFailure with the throwable's message. Listeners come from the BaseObservableView
 * superclass and must be registered before the callback runs.
 */
package com.zalvarel.telenor.refactor.network.usecases;

import androidx.annotation.NonNull;

import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.network.GoonjApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchProgramsListUseCase extends BaseObservableView<FetchProgramsListUseCase.Listener> {

    private final GoonjApi mGoonjApi;

    public FetchProgramsListUseCase(GoonjApi goonjApi) {
        mGoonjApi = goonjApi;
    }

    public void fetchProgramsAndNotify() {

        mGoonjApi.fetchPrograms().enqueue(new Callback<List<Program>>() {
            @Override
            public void onResponse(@NonNull Call<List<Program>> call,
                                   @NonNull Response<List<Program>> response) {

                getLogger().printConsoleLog(call.request().url().toString());

                if (response.isSuccessful()) {
                    notifySuccess(response.body());
                } else {
                    // message() is the HTTP reason phrase and may be empty, for example on HTTP/2
                    // responses.
                    notifyFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Program>> call, @NonNull Throwable t) {
                // The throwable's message may be null, which listeners then receive as the failure
                // text.
                notifyFailure(t.getMessage());
            }
        });
    }

    private void notifyFailure(String message) {
        for (FetchProgramsListUseCase.Listener listener : getListeners()) {
            listener.onProgramsFailure(message);
        }
    }

    private void notifySuccess(List<Program> programs) {

        for (FetchProgramsListUseCase.Listener listener : getListeners()) {
            listener.onProgramsSuccess(programs);
        }
    }


    //Interface Listener
    public interface Listener {
        void onProgramsSuccess(List<Program> programs);

        void onProgramsFailure(String failureMessage);
    }
}
