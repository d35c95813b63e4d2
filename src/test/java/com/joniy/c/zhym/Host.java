package com.joniy.c.zhym;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.a.scene.Levels;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part under Robolectric: starts BFFAActivity on a device that can play sound, touches
 * its view at points of the 480 x 800 layout and runs the clock.
 */
final class Host {

	final ActivityController<BFFAActivity> controller;
	final BFFAActivity activity;

	Host() {
		// An hour long: Robolectric's looping player piles up completion messages at each end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		controller = Robolectric.buildActivity(BFFAActivity.class).setup();
		activity = controller.get();
		idle(200);
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Holds a touch a few frames, lifts it, and lets the game take it. */
	void tap(int x, int y) {
		down(x, y);
		up(x, y);
	}

	void down(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(120);
	}

	void up(int x, int y) {
		touch(MotionEvent.ACTION_UP, x, y);
		idle(120);
	}

	/**
	 * Main menu, the slot at slotY, started anew, the mode at modeY, its help pages, the first card
	 * bought, then start.
	 */
	void startNewSlot(int slotY, int modeY) {
		tap(240, 660);
		tap(240, slotY);
		tap(65, 630);
		tap(240, modeY);
		for (int page = 0; page < Levels.ids.length; page++) {
			tap(240, 400);
		}
		tap(117, 388);
		tap(240, 180);
		tap(100, 720);
	}

	void drag(int x0, int y0, int x1, int y1) {
		down(x0, y0);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			idle(80);
		}
		up(x1, y1);
	}

	private void touch(int action, int x, int y) {
		View view = activity.gameView;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 480f, y * view.getHeight() / 800f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void saveScreen(String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			activity.gameView.buffer.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A field of the program's own, private ones included. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
