package com.talnovex.clean.utils;

import java.util.concurrent.ExecutorService;

/**
 * The app's shared background pool (the same pool as the database helper's); every getter gives
 * the same ExecutorService.
 */
public final class ThreadPoolUtils {

    private ThreadPoolUtils() {
    }

    public static ExecutorService getThread() {
        return com.talnovex.clean.sqlite.utils.ThreadPoolUtils.getThread();
    }

    public static ExecutorService get() {
        return getThread();
    }

    public static ExecutorService getExecutor() {
        return getThread();
    }

    public static ExecutorService executor() {
        return getThread();
    }
}
