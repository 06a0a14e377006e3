/*
 * Each resume subscribes a stream of ticks, either one tick or a timer, and each tick becomes a
 * load; loads run one after another, a failing load is logged and skipped, and results reach the
 * main thread until pause unsubscribes. A load zips the four hook observables, merges their values
 * over the defaults and fetches on the io scheduler.
 */
package com.belravel.common.android.loading;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

/**
 * A fragment that loads its data while resumed. The URL is the content base URL + the loading
 * path + the default parameters + the additional ones (+ "latitude"/"longitude" of the last known
 * location when geo parameters are asked for and location is permitted); the headers are the
 * default ones + the additional ones. The XML is built into a {@code T} through T's
 * {@code (Node)} constructor and handed to {@link #onDataAvailable} on the main thread. While
 * {@link #shouldAutoUpdate()} it reloads every {@link #AUTO_UPDATE_SECONDS} seconds.
 */
public abstract class RxLoadingFragment<T> extends YinzSupportFragment {

    public static final long AUTO_UPDATE_SECONDS = 60;

    private Subscription subscription;

    protected abstract Observable<String> getLoadingPathObservable();

    protected abstract Class<T> getClazz();

    protected abstract void onDataAvailable(T data);

    /**
     * The hooks are zipped, so each load uses only the first value of each one, and a hook that
     * completes without emitting makes that load produce nothing.
     */
    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        return Observable.just(Collections.<String, String>emptyMap());
    }

    protected Observable<Boolean> getShouldAddGeoParametersObservable() {
        return Observable.just(false);
    }

    protected Observable<Map<String, String>> getAdditionalHeadersObservable() {
        return Observable.just(Collections.<String, String>emptyMap());
    }

    public boolean shouldAutoUpdate() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Observable<Long> ticks = shouldAutoUpdate()
                ? Observable.interval(0, AUTO_UPDATE_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                : Observable.just(0L);
        // concatMap runs one load at a time: a tick that arrives while a load is in flight waits
        // behind it instead of overlapping it.
        subscription = ticks
                .concatMap(new Func1<Long, Observable<T>>() {
                    @Override
                    public Observable<T> call(Long tick) {
                        // Turning the error into an empty stream keeps the ticks going. The
                        // subscribe below has no error action, so an error that reached it would
                        // end the stream and be raised as unhandled.
                        return loadOnce().onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
                            @Override
                            public Observable<T> call(Throwable throwable) {
                                DLog.e("Loading failed", throwable);
                                return Observable.empty();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T data) {
                        // The fragment may have been detached between the load finishing and this
                        // main-thread delivery; such a result is dropped.
                        if (isAdded()) onDataAvailable(data);
                    }
                });
    }

    @Override
    public void onPause() {
        // Unsubscribing stops the timer and drops any pending result; onResume assigns a new
        // subscription on the next resume.
        if (subscription != null) subscription.unsubscribe();
        super.onPause();
    }

    private Observable<T> loadOnce() {
        // Captured each time a load is built; it is null when the fragment has no activity, and
        // the location parameters are then skipped.
        final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
        return Observable.zip(getLoadingPathObservable(), getAdditionalParametersMapObservable(),
                getShouldAddGeoParametersObservable(), getAdditionalHeadersObservable(),
                new Func4<String, Map<String, String>, Boolean, Map<String, String>, T>() {
                    @Override
                    public T call(String path, Map<String, String> parameters, Boolean geo, Map<String, String> headers) {
                        Map<String, String> allParameters = new HashMap<>(ConnectionFactory.DEFAULT_PARAMETERS);
                        // Later puts win: additional parameters replace defaults with the same
                        // key, and a found location then replaces any latitude or longitude that
                        // either of them gave.
                        allParameters.putAll(parameters);
                        if (geo && context != null) addLocation(context, allParameters);
                        Map<String, String> allHeaders = new HashMap<>(ConnectionFactory.DEFAULT_HEADERS);
                        allHeaders.putAll(headers);
                        String url = ConnectionFactory.addQueryParameters(ConnectionFactory.fullUrl(path), allParameters);
                        DLog.v("RxLoad", "Requesting: " + url);
                        try {
                            return RxLoading.load(url, allHeaders, getClazz());
                        } catch (Exception e) {
                            // Wrapped so the checked failure travels as an Rx error to the
                            // onErrorResumeNext in onResume, where it is logged and that tick is
                            // skipped.
                            throw new RuntimeException(e);
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    private static void addLocation(Context context, Map<String, String> parameters) {
        // Without coarse location permission the parameters are left as they are and the load goes
        // ahead.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the cached network-provider fix is read and no new fix is requested, so when
        // nothing is cached no coordinates are added.
        Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            parameters.put("latitude", String.valueOf(location.getLatitude()));
            parameters.put("longitude", String.valueOf(location.getLongitude()));
        }
    }
}
