/*
 * Immutable value: the percent and its label are set together in the constructor and only read
 * back.
 */
package com.talnovex.clean.module.home.bean;

/** A gauge of the home header: the used share in percent and its text. */
public class ProgressInfo {
	private final int progress;
	private final String info;

	public ProgressInfo(int progress, String info) {
		this.progress = progress;
		this.info = info;
	}

	public int getProgress() {
		return progress;
	}

	public String getInfo() {
		return info;
	}
}
