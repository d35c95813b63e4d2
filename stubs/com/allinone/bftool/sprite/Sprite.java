/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: an animated figure
 * drawn from its type's sprite sheet. A sheet holds one row of COLUMNS frames per action, in the
 * order idle, hit, die, attack up, attack down, attack left, attack right.
 */
package com.allinone.bftool.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.allinone.bftool.Toolbox;

public class Sprite {

	public static final int ROWS = 7;
	public static final int COLUMNS = 4;
	/** The dying row: its frame counts on past the last column, which stays shown. */
	private static final int DIE = 2;

	public int x;
	public int y;
	public int frame;
	public int action;
	public int spriteType;
	public int frameDelay;
	public int frameStep;
	/** The action a finished hit or attack goes back to. */
	public int lastAction;
	public boolean looping;
	private long frameTime;

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Starts the action from its first frame. */
	public void setAction(int action) {
		this.action = action;
		frame = 0;
		frameTime = Toolbox.now();
	}

	/** Steps the frames the clock has passed, then draws the frame centred on x, y. */
	public void draw(Canvas canvas, Paint p) {
		if (frameTime == 0) {
			frameTime = Toolbox.now();
		}
		while (Toolbox.now() - frameTime >= frameDelay) {
			frameTime += frameDelay;
			frame += frameStep;
			if (frame >= COLUMNS && action != DIE) {
				if (action != lastAction) {
					action = lastAction;
					frame = 0;
				} else {
					frame = looping ? 0 : COLUMNS - 1;
				}
			}
		}
		Bitmap sheet = SpriteCache.shared.getSheet(spriteType);
		int w = sheet.getWidth() / COLUMNS;
		int h = sheet.getHeight() / ROWS;
		int column = Math.min(frame, COLUMNS - 1);
		canvas.drawBitmap(sheet, new Rect(column * w, action * h, column * w + w, action * h + h),
				new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2), p);
	}
}
