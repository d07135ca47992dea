/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package com.vivo.vturbo;

import android.os.Bundle;

/** Receives the system's turbo callbacks that VturboManager registers: an action and its data. */
public interface CallBack {
    void onCallBack(int action, Bundle bundle);
}
