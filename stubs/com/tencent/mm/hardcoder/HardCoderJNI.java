// Stands in for com.tencent.mm.hardcoder.HardCoderJNI (Tencent Hardcoder, a device performance
// service that no registry serves): no such service runs here, so a request is only handed an id.
package com.tencent.mm.hardcoder;

import java.util.concurrent.atomic.AtomicInteger;

public final class HardCoderJNI {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private HardCoderJNI() {
    }

    public static int startPerformance(int delay, int cpuLevel, int ioLevel, int gpuLevel, int[] bindTids,
                                       int timeout, int scene, long action, int callerTid, String tag) {
        return NEXT_ID.incrementAndGet();
    }

    public static int stopPerformance(int id) {
        return 0;
    }
}
