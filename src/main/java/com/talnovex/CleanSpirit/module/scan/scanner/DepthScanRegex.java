/*
 * Pairs a regular expression for folder paths with an integer rank. ScanHelper compiles the regex
 * on each lookup and reports the rank of the first pattern that matches. Both fields stay mutable.
 */
package com.talnovex.CleanSpirit.module.scan.scanner;

public class DepthScanRegex {

    private String regex;
    private int orderValue;

    public DepthScanRegex(String r){
        this.regex = r;
        this.orderValue = 0;
    }

    public DepthScanRegex(String r,int v){
        this.regex = r;
        this.orderValue = v;
    }

    public String getRegex(){
        return regex;
    }

    public void setRegex(String r){
        regex = r;
    }

    public int getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }
}
