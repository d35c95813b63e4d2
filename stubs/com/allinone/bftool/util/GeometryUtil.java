/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: box overlap and
 * straight-line paths.
 */
package com.allinone.bftool.util;

public final class GeometryUtil {

	private GeometryUtil() {
	}

	/** True when the boxes x, y, w, h share area; boxes that only touch do not. */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** The points of the straight line from x0, y0 to x1, y1, one per pixel step, first to last. */
	public static int[][] linePath(int x0, int y0, int x1, int y1) {
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		int[][] path = new int[steps + 1][2];
		for (int i = 0; i <= steps; i++) {
			// A one-point line divides 0 by 0: Math.round of NaN is 0.
			path[i][0] = x0 + Math.round((float) (x1 - x0) * i / steps);
			path[i][1] = y0 + Math.round((float) (y1 - y0) * i / steps);
		}
		return path;
	}
}
