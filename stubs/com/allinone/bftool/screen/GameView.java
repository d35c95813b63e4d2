/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: the view in place of
 * the toolkit's surface view. While it is attached, a loop on the main looper steps the shown
 * BaseCanvas every TICK ms: touches into touchPoints, handleInput(), update(), then draw() into a
 * 480 x 800 back buffer, which onDraw scales to the view.
 */
package com.allinone.bftool.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.allinone.bftool.resource.ImageManager;

import java.util.HashMap;
import java.util.HashSet;

public final class GameView extends View {

	public static final int TICK = 40;

	/** The screen as the last step drew it. */
	public final Bitmap buffer = Bitmap.createBitmap(BaseCanvas.screenWidth, BaseCanvas.screenHeight, Bitmap.Config.ARGB_8888);
	private final Canvas bufferCanvas = new Canvas(buffer);
	private final Paint paint = new Paint();
	private final Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<Integer, Point> down = new HashMap<>();
	// Pointers lifted since the last step: each is still passed on once.
	private final HashSet<Integer> lifted = new HashSet<>();
	private BaseCanvas shown;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			step();
			handler.postDelayed(this, TICK);
		}
	};

	public GameView(Context context) {
		super(context);
		ImageManager.assets = context.getAssets();
	}

	public void show(BaseCanvas canvas) {
		shown = canvas;
	}

	public BaseCanvas shown() {
		return shown;
	}

	private void step() {
		BaseCanvas.touchPoints.clear();
		for (Integer id : down.keySet()) {
			BaseCanvas.touchPoints.put(id, new Point(down.get(id)));
		}
		down.keySet().removeAll(lifted);
		lifted.clear();
		shown.handleInput();
		shown.update();
		shown.draw(bufferCanvas, paint);
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.postDelayed(loop, TICK);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(loop);
		shown.onStop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(buffer, null, new Rect(0, 0, getWidth(), getHeight()), scalePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				lifted.remove(id);
				down.put(id, toLayout(event, index));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					down.put(event.getPointerId(i), toLayout(event, i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				lifted.add(id);
				break;
			case MotionEvent.ACTION_CANCEL:
				lifted.addAll(down.keySet());
				break;
			default:
				break;
		}
		return true;
	}

	private Point toLayout(MotionEvent event, int index) {
		return new Point((int) (event.getX(index) * BaseCanvas.screenWidth / getWidth()),
				(int) (event.getY(index) * BaseCanvas.screenHeight / getHeight()));
	}
}
