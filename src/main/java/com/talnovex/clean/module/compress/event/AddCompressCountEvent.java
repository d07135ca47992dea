/*
 * Immutable event carrying a count, a type code and a long total size. The constructor takes type
 * before sumSize, which is not the order the fields are declared in.
 */
package com.talnovex.clean.module.compress.event;

public final class AddCompressCountEvent {
    private final int num;
    private final long sumSize;
    private final int type;

    public AddCompressCountEvent(int num, int type, long sumSize) {
        this.num = num;
        this.type = type;
        this.sumSize = sumSize;
    }

    public final int getNum() {
        return this.num;
    }

    public final long getSumSize() {
        return this.sumSize;
    }

    public final int getType() {
        return this.type;
    }
}
