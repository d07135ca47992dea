/*
 * Holds the display state of a clean-type entry: icon resource, title, button label, animation
 * flag, progress and a numeric state taken from the constants below.
 */
package com.talnovex.clean.module.home.bean;

public class CleanItem extends BaseItem {

	/**
	 * States are plain ints from -1 to 8, and setState does not check that a value is one of them.
	 */
	public static final int NO_PERMISSION = -1;
	public static final int SCANNING = 0;
	public static final int SCAN_FINISH = 1;
	public static final int CLEANING = 2;
	public static final int CLEAN_FINISH = 3;
	public static final int CUSTOM = 4;
	public static final int CUSTOM_CLEANING = 5;
	public static final int CUSTOM_FINISH = 6;
	public static final int CUSTOM_FAIL = 7;
	public static final int CUSTOM_CLEAN_FINISH = 8;


	/**
	 * Starts at NO_PERMISSION until a caller moves it on.
	 */
	private int state = NO_PERMISSION;

	private int icon;

	private CharSequence title;

	private String buttonText;

	private boolean startAnim;

	private int progress;




	public CleanItem(int icon, CharSequence title, String buttonText) {
		// Passes the ordinal of ItemType.CLEAN, which is 2 under that enum's current order, so
		// reordering ItemType changes this value.
		super(ItemType.CLEAN.ordinal(), ContentType.CLEAN);
		this.icon = icon;
		this.title = title;
		this.buttonText = buttonText;
		startAnim = true;
		progress = 0;
	}


	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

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
