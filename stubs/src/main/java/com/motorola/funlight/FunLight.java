/*
 * Stand-in for Motorola's FunLight device API (the phone's coloured lights), which no registry
 * serves and MicroEmulator lacks. There are no lights here: each region only keeps its colour.
 */
package com.motorola.funlight;

public class FunLight {

	private static final Region[] regions = new Region[8];

	public static synchronized Region getRegion(int id) {
		if (regions[id] == null) {
			regions[id] = new Region();
		}
		return regions[id];
	}

	public static int getControl() {
		return 0;
	}

	public static int releaseControl() {
		return 0;
	}
}
