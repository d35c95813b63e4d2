/*
 * Global switches for sound and music, both off at start, and six level ids.
 */
package com.a.state;

public final class GameFlags {

	public static boolean soundOn = false;
	public static boolean musicOn = false;

	public static final String[] noNames = {};
	public static int[] levelIds = { 1, 2, 3, 4, 5, 6 };

	public static void reset() {
	}
}
