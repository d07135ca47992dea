/*
 * Immutable result of one upload pass: whether cloud space sufficed, and how many bytes were
 * queued before it stopped.
 */
package com.talnovex.clean.module.home.bean;

public class AutoUploadBean{
	private final boolean enoughSpace;
	private final long uploadSize;

	public AutoUploadBean(boolean enoughSpace, long uploadSize) {
		this.enoughSpace = enoughSpace;
		this.uploadSize = uploadSize;
	}

	public boolean isEnoughSpace() {
		return enoughSpace;
	}

	public long getUploadSize() {
		return uploadSize;
	}
}
