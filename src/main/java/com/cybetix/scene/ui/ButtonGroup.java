package com.cybetix.scene.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Map;

/**
 * The seven buttons the screens share. Each screen sets a button's box before it updates it with
 * the touches of the frame.
 */
public final class ButtonGroup {

	public static final Button BackButton = new Button();
	public static final Button ButtonRetry = new Button();
	public static final Button ButtonMenu = new Button();
	public static final Button ButtonShop = new Button();
	public static final Button ButtonNext = new Button();
	public static final Button ButtonSelect = new Button();
	public static final Button ButtonHelp = new Button();

	private static final Button[] buttons = { BackButton, ButtonRetry, ButtonMenu, ButtonShop, ButtonNext, ButtonSelect, ButtonHelp };

	private ButtonGroup() {
	}

	/** Forgets every touch and press. */
	public static void reset() {
		for (Button button : buttons) {
			button.tracking = false;
			button.held = false;
			button.pressed = false;
		}
	}

	public static final class Button {

		private int left;
		private int top;
		private int width;
		private int height;
		// tracking: a touch is down and this button has seen it; held: that touch went down inside.
		private boolean tracking;
		private boolean held;
		private boolean pressed;

		/** The box centred on cx, cy. */
		public void setBounds(int cx, int cy, int w, int h) {
			left = cx - w / 2;
			top = cy - h / 2;
			width = w;
			height = h;
		}

		public void update(Map<Integer, Point> touchPoints) {
			Point touch = touchPoints.get(0);
			if (touch != null) {
				if (!tracking) {
					tracking = true;
					held = touch.x >= left && touch.x < left + width && touch.y >= top && touch.y < top + height;
				}
			} else {
				pressed = held;
				tracking = false;
				held = false;
			}
		}

		/** True once after a touch that went down inside the box is lifted. */
		public boolean isPressed() {
			boolean wasPressed = pressed;
			pressed = false;
			return wasPressed;
		}

		/** Marks the button while a touch holds it. */
		public void draw(Canvas canvas, Paint paint) {
			if (held) {
				int color = paint.getColor();
				paint.setColor(Color.argb(90, 255, 255, 255));
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(left, top, left + width, top + height, paint);
				paint.setColor(color);
			}
		}
	}
}
