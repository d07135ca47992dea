/*
 * Callbacks a recycle-bin view receives as entries are restored or permanently deleted.
 */
package com.talnovex.clean.module.recycleBin;

public interface RecycleView {

    void onRecoverFinish();

    void onRecoverOne();

    void onDeleteFinish();
}
