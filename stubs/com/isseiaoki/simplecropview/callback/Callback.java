// Stands in for SimpleCropView (com.isseiaoki:simplecropview): base of the load and crop callbacks.
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    void onError(Throwable e);
}
