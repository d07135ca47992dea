package com.talnovex.clean.sqlite.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shares one fixed pool of three threads, created on the first getThread call.
 */
public final class ThreadPoolUtils {
    private static class Holder {
        private static ExecutorService pool = Executors.newFixedThreadPool(3);
    }
    public static ExecutorService getThread() {
        return Holder.pool;
    }
}
