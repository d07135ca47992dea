/*
 * Holds the state of the clean entry in the home list: an icon, a title, button text, a progress
 * value, an animation flag and a state code taken from the constants below. The superclass
 * receives the CLEAN ItemType ordinal and the CLEAN ContentType.
 */
package com.talnovex.CleanSpirit.module.home.bean;

public class CleanItem extends BaseItem {
    public static final int SCANNING = 0;             //扫描中
    public static final int SCAN_FINISH = 1;          //扫描完成
    public static final int CLEANING = 2;             //清理中
    public static final int CLEAN_FINISH = 3;         //清理完成
    public static final int CUSTOM = 4;               //自定义清理
    public static final int CUSTOM_CLEANING = 5;     //自定义清理中
    public static final int CUSTOM_FINISH = 6;       //自定义完成
    public static final int CUSTOM_FAIL =7;          //自定义清理失败
    public static final int CUSTOM_CLEAN_FINISH = 8;  //自定义清理完成

    /**
     * A plain int meant to hold one of the constants above; setState stores any value without
     * checking it.
     */
    private int state = SCANNING;
    private int icon;
    private CharSequence title;
    private String buttonText;
    private boolean startAnim;
    private int progress;

    public CleanItem(int icon, CharSequence title, String buttonText) {
        // The ordinal depends on ItemType's declaration order, so reordering that enum changes the
        // value passed here.
        super(ItemType.CLEAN.ordinal(), ContentType.CLEAN);
        this.icon = icon;
        this.title = title;
        this.buttonText = buttonText;
        // A new item starts with its animation on and its progress at zero.
        this.startAnim = true;
        this.progress = 0;
    }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isStartAnim() {
        return startAnim;
    }

    public void setStartAnim(boolean startAnim) {
        this.startAnim = startAnim;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
