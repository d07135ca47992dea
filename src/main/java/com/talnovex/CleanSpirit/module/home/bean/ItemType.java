/*
 * Item kinds; CleanItem passes CLEAN's ordinal to its superclass.
 */
package com.talnovex.CleanSpirit.module.home.bean;

public enum ItemType {
    TITLE,
    FEATURE,
    CLEAN,
    UPLOAD_TIP;
}
