package com.a.scene;

/**
 * The fifteen levels' images and counts, and the menu's help pages.
 */
public final class Levels {

	/** Left half of each level's background; the right half is drawn flipped. */
	public static final int[] backgrounds = { 64, 64, 64, 64, 64, 65, 65, 65, 65, 65, 66, 66, 66, 66, 66 };
	/** Drawn above the board's top row, where the board ends. */
	public static final int[] topImages = { 79, 79, 79, 79, 79, 80, 80, 80, 80, 80, 81, 81, 81, 81, 81 };
	/** Bricks and blockers laid on a level; together at most the 66 free cells. */
	public static final int[] brickCounts = { 6, 8, 10, 12, 12, 14, 16, 18, 20, 20, 22, 24, 26, 28, 28 };
	public static final int[] pickupCounts = { 0, 1, 1, 2, 2, 2, 3, 3, 4, 4, 4, 5, 5, 6, 6 };
	/** The tutorial a slot's first play shows, a tap a page. */
	public static final int[] tutorialImages = { 111, 112, 113 };
	/** The menu's help pages. */
	public static final int[] ids = { 132, 133, 134 };

	private Levels() {
	}
}
