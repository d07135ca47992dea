/*
 * Stands in for HeaderDesign of MaterialViewPager (the app's patched fork, not served): a page's
 * header colour and image (a drawable resource in the fork).
 */
package com.github.florent37.materialviewpager.header;

public class HeaderDesign {
    private final int colorRes;
    private final int imageRes;

    private HeaderDesign(int colorRes, int imageRes) {
        this.colorRes = colorRes;
        this.imageRes = imageRes;
    }

    public static HeaderDesign fromColorResAndUrl(int colorRes, int imageRes) {
        return new HeaderDesign(colorRes, imageRes);
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
