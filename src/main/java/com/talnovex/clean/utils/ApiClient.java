/*
 * Wraps HttpClient.execute in Observable.create, so each subscription performs one fresh request.
 * The public methods only pick GET or POST and pass the url, body and target class to call.
 */
package com.talnovex.clean.utils;

import io.reactivex.Observable;

/**
 * The requests of {@link HttpClient} for Java callers, as cold Rx Observables: the request runs
 * when the Observable is subscribed, on the subscribing thread (callers pick it with
 * subscribeOn), emits the parsed bean once and completes; a failed request is delivered to
 * onError.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /** POSTs {@code json} to {@code url} and emits the parsed answer. */
    public static <T> Observable<T> post(String url, String json, Class<T> clazz) {
        return call("POST", url, json, clazz);
    }

    /** Same request as {@link #post}; the name used by some callers. */
    public static <T> Observable<T> postJson(String url, String json, Class<T> clazz) {
        return call("POST", url, json, clazz);
    }

    /** GETs {@code url} and emits the parsed answer. */
    public static <T> Observable<T> request(String url, Class<T> clazz) {
        return call("GET", url, null, clazz);
    }

    /** POSTs {@code json} to {@code url} and emits the parsed answer. */
    public static <T> Observable<T> request(String url, String json, Class<T> clazz) {
        return call("POST", url, json, clazz);
    }

    private static <T> Observable<T> call(String method, String url, String json, Class<T> clazz) {
        return Observable.create(emitter -> {
            // A null json sends no body and no media type; otherwise the body goes out as
            // JSON_TYPE. execute blocks this thread until the answer is parsed.
            T result = HttpClient.execute(method, url, json, json == null ? null : HttpClient.JSON_TYPE, clazz);
            // If the subscriber disposed while the request ran, the result is dropped and nothing
            // is emitted.
            if (!emitter.isDisposed()) {
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }
}
