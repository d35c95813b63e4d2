/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: a screen of the game,
 * stepped and drawn by GameView on a 480 x 800 layout.
 */
package com.allinone.bftool.screen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.HashMap;

public abstract class BaseCanvas {

	/** The layout every coordinate of the game is written for. */
	public static final int screenWidth = 480;
	public static final int screenHeight = 800;

	/** Pointer id to where it touches, in layout coordinates; no entry while nothing touches. */
	public static final HashMap<Integer, Point> touchPoints = new HashMap<>();

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract void handleInput();

	public abstract void update();

	public abstract void onStop();
}
