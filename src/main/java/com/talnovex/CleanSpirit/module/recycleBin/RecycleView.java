/*
 * Callbacks the recycle presenter uses to report restore and delete progress to its screen.
 */
package com.talnovex.CleanSpirit.module.recycleBin;

public interface RecycleView {
    /**
     * 删除清理结束
     */
    void onDeleteFinish();

    /**
     * 恢复结束
     */
    void onRecoverFinish();

    /**
     * 恢复一个
     */
    void onRecoverOne();
}
