package com.joniy.c.zhym;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.allinone.bftool.screen.GameView;
import com.cybetix.data.store.SaveData;
import com.cybetix.game.GameCanvas;
import com.cybetix.game.GameMenuCanvas;

import billing.PurchaseService;

/**
 * The game's activity: one full-screen view that shows the menu or the game.
 */
public final class BFFAActivity extends Activity {

	public static BFFAActivity instance;

	public GameCanvas gameCanvas;
	public GameMenuCanvas menu;
	/** The view that runs the loop. */
	public GameView gameView;
	/** Set while a purchase request is out. */
	public boolean busy;

	/**
	 * Message 100 shows its text as a toast. Messages 1 to 10 are the coin shop's purchase
	 * requests: a paid one adds its coins.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Toast.makeText(BFFAActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what >= 1 && msg.what <= 10) {
				if (PurchaseService.purchase(msg.what)) {
					menu.buyCoins(msg.what);
				}
				busy = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SaveData.load();
		gameCanvas = new GameCanvas();
		menu = new GameMenuCanvas();
		gameView = new GameView(this);
		setContentView(gameView);
		showMenu();
	}

	/** Leaving the foreground opens the pause menu of a game in play. */
	@Override
	protected void onPause() {
		super.onPause();
		if (gameView.shown() == gameCanvas) {
			gameCanvas.showStartMenu();
		}
	}

	public void startGame() {
		menu.unload();
		gameCanvas.resetStage();
		gameView.show(gameCanvas);
	}

	public void showMenu() {
		gameCanvas.releaseBuffers();
		menu.load();
		gameView.show(menu);
	}
}
