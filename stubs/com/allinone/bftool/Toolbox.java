/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: the shared drawing
 * helpers, the clock and random numbers, only as far as this game calls them.
 */
package com.allinone.bftool;

import android.os.SystemClock;

import com.allinone.bftool.graphics.Painter;
import com.allinone.bftool.graphics.TextDrawer;

import java.util.Random;

public final class Toolbox {

	public static final Painter painter = new Painter();
	public static final TextDrawer textDrawer = new TextDrawer();
	private static Random random = new Random();

	private Toolbox() {
	}

	/** Milliseconds of the device's uptime clock, the one the game loop runs on. */
	public static long now() {
		return SystemClock.uptimeMillis();
	}

	/** 0 to n - 1. */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/** a to b - 1. */
	public static int randomRange(int a, int b) {
		return a + random.nextInt(b - a);
	}
}
