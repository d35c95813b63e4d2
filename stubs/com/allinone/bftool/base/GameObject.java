/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: a piece on a screen,
 * stepped, touched and drawn by its screen.
 */
package com.allinone.bftool.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.screen.BaseCanvas;

import java.util.HashMap;

public abstract class GameObject {

	/** The screens' touches: pointer id to where it touches. */
	protected static final HashMap<Integer, Point> touchPoints = BaseCanvas.touchPoints;

	public abstract void advance();

	public abstract void onTouch();

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract void release();

	/** Every piece is shown. */
	public boolean isVisible() {
		return true;
	}
}
