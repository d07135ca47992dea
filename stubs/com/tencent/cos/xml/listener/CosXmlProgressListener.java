// Stands in for com.tencent.cos.xml.listener.CosXmlProgressListener (Tencent COS Android SDK):
// bytes sent so far out of the total.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
