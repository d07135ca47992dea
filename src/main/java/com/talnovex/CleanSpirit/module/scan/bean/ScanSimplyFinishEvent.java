/*
 * Carries an elapsed scan time, set once in the constructor and read back unchanged.
 */
package com.talnovex.CleanSpirit.module.scan.bean;

public class ScanSimplyFinishEvent {

    private long coastTime;

    public ScanSimplyFinishEvent(long t){
        coastTime = t;
    }

    public long getCoastTime() {
        return coastTime;
    }

}
