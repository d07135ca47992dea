// Stands in for SimpleCropView (com.isseiaoki:simplecropview): told when CropImageView has loaded
// (and shows) the image, or why it could not.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {
    void onSuccess();
}
