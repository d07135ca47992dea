/*
 * Constants naming the UI parts an item can show, such as progress.
 */
package com.talnovex.CleanSpirit.module.home.bean;

public enum ItemUI {
    ICON,
    TITLE1,
    TITLE2,
    PROGRESS,
    BUTTON
}
