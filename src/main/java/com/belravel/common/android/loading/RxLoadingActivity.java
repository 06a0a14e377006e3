package com.belravel.common.android.loading;

import android.os.Bundle;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A menu screen that loads its data once: it shows the spinner, GETs the URL from
 * {@link #getFullUrlObservable()} (a path is taken under the content base URL), builds a
 * {@code T} from the XML through T's {@code (Node)} constructor and hands it to
 * {@link #onDataAvailable} on the main thread. On failure the spinner is hidden and
 * onDataAvailable gets null.
 */
public abstract class RxLoadingActivity<T> extends YinzMenuActivity {

    private Subscription subscription;

    protected abstract Observable<String> getFullUrlObservable();

    protected abstract Class<T> getClazz();

    protected abstract void onDataAvailable(T data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSpinner();
        subscription = getFullUrlObservable()
                .map(new Func1<String, T>() {
                    @Override
                    public T call(String url) {
                        String fullUrl = ConnectionFactory.addQueryParameters(ConnectionFactory.fullUrl(url), ConnectionFactory.DEFAULT_PARAMETERS);
                        DLog.v("RxLoad", "Requesting: " + fullUrl);
                        try {
                            return RxLoading.load(fullUrl, ConnectionFactory.DEFAULT_HEADERS, getClazz());
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T data) {
                        onDataAvailable(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DLog.e("Loading failed", throwable);
                        hideSpinner();
                        onDataAvailable(null);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }
}
