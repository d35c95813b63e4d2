package com.joniy.c.zhym;

import com.a.scene.GameConfig;
import com.allinone.bftool.Toolbox;
import com.cybetix.data.store.SaveData;
import com.cybetix.game.GameCanvas;
import com.game.board.Brick;
import com.game.board.Tower;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Random;

/**
 * A stage of the game under Robolectric, started from the menu's level list, for the game's
 * tests.
 */
abstract class Stage {

	final Host host = new Host();
	final GameCanvas game = host.activity.gameCanvas;

	/** Plays the level from the level list of slot A, played before, with this deck and 1000 coins. */
	void play(int level, int... types) {
		int[] cards = { -1, -1, -1, -1, -1, -1 };
		System.arraycopy(types, 0, cards, 0, types.length);
		SaveData.setStatsA(new int[] { 1, level, 1000, 0 });
		SaveData.setCardsA(cards);
		host.tap(240, 660);
		host.tap(240, 250);
		host.tap(110, 640);
		host.tap(100, 720);
		host.tap(GameConfig.gridPositions[level][0], GameConfig.gridPositions[level][1]);
		host.idle(1500);
	}

	Tower tower(int i) {
		return (Tower) game.towers.get(i);
	}

	/** Only these bricks on the board, and a brick out of reach above it, so the stage goes on. */
	void board(Brick... bricks) {
		game.bricks.clear();
		game.pickups.clear();
		game.bricks.add(new Brick(390, -270, 0));
		Collections.addAll(game.bricks, bricks);
	}

	int screen() {
		return Host.<Integer>get(game, "screen");
	}

	int menuScreen() {
		return Host.<Integer>get(host.activity.menu, "screenState");
	}

	/** From now on every random number is value, or the largest below its bound. */
	static void random(int value) {
		setRandom(new Random() {
			@Override
			public int nextInt(int bound) {
				return Math.min(value, bound - 1);
			}
		});
	}

	@After
	public void randomAgain() {
		setRandom(new Random());
	}

	private static void setRandom(Random random) {
		try {
			Field field = Toolbox.class.getDeclaredField("random");
			field.setAccessible(true);
			field.set(null, random);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
