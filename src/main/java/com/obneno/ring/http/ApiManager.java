package com.obneno.ring.http;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Runs request Observables (e.g. from ApiService) off the main thread and hands the results to a
 * callback on the main thread.
 */
public class ApiManager {

    private static ApiManager instance;
    /**
     * Posts each result to the main looper's Handler, so callbacks run on the main thread.
     */
    private final Scheduler mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    private ApiManager() {
    }

    /**
     * Lazily built once; synchronized so two threads cannot both create an instance.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Unsubscribing the returned Subscription drops a result that has not been delivered yet.
     */
    public <T> Subscription execute(Observable<T> observable, final HttpCallback<T> callback) {
        // The request runs on the io pool. Only onNext and onError reach the callback; completion
        // is ignored.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(callback::onSuccess, callback::onError);
    }

    public interface HttpCallback<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }
}
