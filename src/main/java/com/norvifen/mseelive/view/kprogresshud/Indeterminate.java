/*
 * Contract for progress views that animate with no known value, at an adjustable speed.
 */
package com.norvifen.mseelive.view.kprogresshud;

public interface Indeterminate {
	public void setAnimationSpeed(float value);
}
