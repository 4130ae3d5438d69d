/*
 * Stand-in for a light region of Motorola's FunLight device API (see FunLight): it keeps the colour
 * set on it.
 */
package com.motorola.funlight;

public class Region {

	private int color;

	public int setColor(int rgb) {
		color = rgb;
		return 0;
	}

	public int getControl() {
		return 0;
	}
}
