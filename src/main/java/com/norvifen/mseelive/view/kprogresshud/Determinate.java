/*
 * Contract for progress views that report a value against a settable maximum.
 */
package com.norvifen.mseelive.view.kprogresshud;

public interface Determinate {
	public void setProgress(int value);
	public void setMax(int value);
}
