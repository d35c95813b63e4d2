/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: writes text wrapped
 * into a box.
 */
package com.allinone.bftool.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class TextDrawer {

	/**
	 * Writes the title, then the text, in white at text size format, line by line inside the box
	 * of top left x, y and size w, h; a line breaks at its last space that fits, or where the box
	 * ends, and at each '\n'. Lines that would pass the bottom are left out.
	 */
	public void drawTextBox(Canvas c, Paint p, String title, int x, int y, int w, int h, String text, int format) {
		int color = p.getColor();
		float size = p.getTextSize();
		p.setColor(Color.WHITE);
		p.setTextSize(format);
		float lineHeight = format * 1.4f;
		float baseline = y + format;
		for (String paragraph : (title.isEmpty() ? text : title + "\n" + text).split("\n", -1)) {
			String rest = paragraph;
			do {
				int end = 1;
				while (end < rest.length() && p.measureText(rest, 0, end + 1) <= w) {
					end++;
				}
				int space = rest.lastIndexOf(' ', end);
				if (end < rest.length() && space > 0) {
					end = space + 1;
				}
				if (baseline > y + h) {
					break;
				}
				c.drawText(rest.substring(0, Math.min(end, rest.length())).trim(), x, baseline, p);
				baseline += lineHeight;
				rest = rest.substring(Math.min(end, rest.length()));
			} while (!rest.isEmpty());
		}
		p.setColor(color);
		p.setTextSize(size);
	}
}
