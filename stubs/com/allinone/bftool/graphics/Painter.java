/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: draws images, frames
 * of image strips and numbers from digit strips, placed by an anchor.
 *
 * Anchors: 0 centre, 1 top centre, 2 bottom centre, 3 left edge centred vertically, 4 right edge
 * centred vertically, 5 top left, 6 top right. Transforms add up: 1 turns a quarter clockwise,
 * 2 mirrors left to right, 4 flips top to bottom.
 */
package com.allinone.bftool.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class Painter {

	public void drawImage(Canvas c, Paint p, Bitmap img, int x, int y, int anchor) {
		drawRegion(c, p, img, 0, img.getWidth(), x, y, anchor, 0);
	}

	public void drawImageTransformed(Canvas c, Paint p, Bitmap img, int x, int y, int anchor, int transform) {
		drawRegion(c, p, img, 0, img.getWidth(), x, y, anchor, transform);
	}

	/** Cuts the image into frames equal columns and centres column frame on x, y. */
	public void drawFrame(Canvas c, Paint p, Bitmap img, int x, int y, int frame, int frames) {
		drawFrameShifted(c, p, img, x, y, frame, frames, 0, 0);
	}

	public void drawFrameShifted(Canvas c, Paint p, Bitmap img, int x, int y, int frame, int frames, int anchor, int transform) {
		int w = img.getWidth() / frames;
		drawRegion(c, p, img, frame * w, w, x, y, anchor, transform);
	}

	/** Draws value with a strip of the ten digits 0 to 9. */
	public void drawNumber(Canvas c, Paint p, Bitmap digits, int value, int x, int y, int anchor) {
		drawDigits(c, p, digits, Integer.toString(value), x, y, anchor);
	}

	/** As drawNumber, with leading zeros up to the given count of digits. */
	public void drawNumberAligned(Canvas c, Paint p, Bitmap digits, int value, int x, int y, int count, int anchor) {
		drawDigits(c, p, digits, String.format("%0" + count + "d", value), x, y, anchor);
	}

	/** Turns the image by angle degrees about its point px, py, which lands on x, y. */
	public void drawRotated(Canvas c, Paint p, Bitmap img, int px, int py, int angle, int x, int y) {
		c.save();
		c.translate(x, y);
		c.rotate(angle);
		c.drawBitmap(img, -px, -py, p);
		c.restore();
	}

	/** Stretches the image over the box of top left x, y and size w, h. */
	public void drawScaled(Canvas c, Paint p, Bitmap img, int x, int y, int w, int h) {
		c.drawBitmap(img, null, new Rect(x, y, x + w, y + h), p);
	}

	private void drawDigits(Canvas c, Paint p, Bitmap digits, String text, int x, int y, int anchor) {
		int w = digits.getWidth() / 10;
		int h = digits.getHeight();
		int left = left(x, w * text.length(), anchor);
		int top = top(y, h, anchor);
		for (int i = 0; i < text.length(); i++) {
			int d = text.charAt(i) - '0';
			c.drawBitmap(digits, new Rect(d * w, 0, d * w + w, h), new Rect(left + i * w, top, left + i * w + w, top + h), p);
		}
	}

	private void drawRegion(Canvas c, Paint p, Bitmap img, int sx, int sw, int x, int y, int anchor, int transform) {
		int sh = img.getHeight();
		int dw = (transform & 1) != 0 ? sh : sw;
		int dh = (transform & 1) != 0 ? sw : sh;
		c.save();
		c.translate(left(x, dw, anchor) + dw / 2f, top(y, dh, anchor) + dh / 2f);
		c.scale((transform & 2) != 0 ? -1 : 1, (transform & 4) != 0 ? -1 : 1);
		if ((transform & 1) != 0) {
			c.rotate(90);
		}
		c.drawBitmap(img, new Rect(sx, 0, sx + sw, sh), new RectF(-sw / 2f, -sh / 2f, sw / 2f, sh / 2f), p);
		c.restore();
	}

	private static int left(int x, int w, int anchor) {
		switch (anchor) {
			case 3:
			case 5:
				return x;
			case 4:
			case 6:
				return x - w;
			default:
				return x - w / 2;
		}
	}

	private static int top(int y, int h, int anchor) {
		switch (anchor) {
			case 1:
			case 5:
			case 6:
				return y;
			case 2:
				return y - h;
			default:
				return y - h / 2;
		}
	}
}
