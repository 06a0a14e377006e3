/*
 * Wraps one prepared OkHttp request so that execute runs it with the shared client from
 * OkConnectionFactory on the io scheduler and delivers the outcome to a Callback on the Android
 * main thread. The task holds only the request, and each execute call starts a new call of it.
 */
package com.belravel.common.android.network;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs one request on the io scheduler with the shared client and calls back on the main thread.
 */
public class RxAsyncNetworkTask {

    /**
     * For each execute call, exactly one of these two methods is invoked, always on the main
     * thread.
     */
    public interface Callback {
        void onResponse(Response response);

        void onFailure(IOException e);
    }

    private final Request request;

    public RxAsyncNetworkTask(Request request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                Response response = OkConnectionFactory.getCachedClient().newCall(request).execute();
                response.close();
                return response;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        callback.onResponse(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures that are not an IOException, such as a runtime exception thrown
                        // by the call, are wrapped so the callback sees a single failure type.
                        callback.onFailure(throwable instanceof IOException ? (IOException) throwable : new IOException(throwable));
                    }
                });
    }
}
