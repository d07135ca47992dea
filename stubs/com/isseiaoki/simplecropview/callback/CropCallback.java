// Stands in for SimpleCropView (com.isseiaoki:simplecropview): receives the cropped bitmap, or
// why cropping failed.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback extends Callback {
    void onSuccess(Bitmap cropped);
}
