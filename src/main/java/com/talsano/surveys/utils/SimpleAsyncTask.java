/*
 * Runs a Callable on AsyncTask's shared thread pool and passes its outcome to optional callbacks.
 * Create it with fromCallable, then call a run overload; each run stores its callbacks, then
 * builds and starts a new AsyncTask whose handle cancel uses.
 */
package com.talsano.surveys.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.util.concurrent.Callable;

public class SimpleAsyncTask<T> {
    @Nullable private Callable<? extends T> mainFunctionBlock;
    @Nullable private Consumer<? super T> successCallback;
    @Nullable private Consumer<? super Throwable> errorHandler;
    /**
     * Null until the first run call, which is why cancel checks it.
     */
    private AsyncTask<Void, Void, T> wrappedAsyncTask;


    private SimpleAsyncTask(@Nullable Callable<? extends T> mainFunctionBlock) {
        this.mainFunctionBlock = mainFunctionBlock;
    }

    public static <T> SimpleAsyncTask<T> fromCallable(Callable<? extends T> callable) {
        return new SimpleAsyncTask(callable);
    }

    @SuppressLint("StaticFieldLeak")
    public SimpleAsyncTask<T> run() {
        // With no callbacks, the callable still runs, but its result is dropped and its exceptions
        // are discarded.
        wrappedAsyncTask = buildAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public SimpleAsyncTask<T> run(Consumer<? super T> successCallback) {
        this.successCallback = successCallback;
        wrappedAsyncTask = buildAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public SimpleAsyncTask<T> run(Consumer<? super T> successCallback,
                                  Consumer<? super Throwable> errorHandler) {
        this.successCallback = successCallback;
        this.errorHandler = errorHandler;
        wrappedAsyncTask = buildAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public void cancel() {
        if (wrappedAsyncTask != null) {
            // Passing true interrupts the worker thread, and a cancelled AsyncTask skips
            // onPostExecute.
            wrappedAsyncTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, T> buildAsyncTask() {
        return new AsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                try {
                    return mainFunctionBlock.call();
                } catch (Exception e) {
                    // Runs on the worker thread, whereas the success callback runs on the main
                    // thread.
                    if (errorHandler != null) {
                        errorHandler.accept(e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(T result) {
                // A callable that returns null and one that threw both reach here with null, so
                // neither calls the success callback.
                if (successCallback != null && result != null) {
                    successCallback.accept(result);
                }
            }
        };
    }
}
