/*
 * Plays whole stages the way a player would, through the Stage base class. Levels are started with
 * chosen tower types, and the turn buttons at x 90, 190, 290 and 390 on y 770 step the towers
 * left, advance the board, fire, and step right. Tests then idle the loop and read the game's
 * fields, either directly or through Host.get. They check the stage layout, the end screens and
 * what they save into SaveData, the pause menu's sound and help, and the HUD.
 */
package com.joniy.c.zhym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;

import com.a.audio.SoundManager;
import com.a.scene.GameConfig;
import com.a.scene.Levels;
import com.cybetix.data.store.SaveData;
import com.cybetix.game.GameCanvas;
import com.game.board.Brick;
import com.game.board.Pickup;
import com.game.board.Tower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The game's jobs: a stage started from the menu's level list and played by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends Stage {

	@Test
	public void stageLaysBricksBlockersAndTowersThatRise() {
		// Level 4 lays brickCounts[4] = 12 pieces plus one large brick, shape 7, first in the
		// list, and two blockers. Each piece's "x,y" goes into a set, so a shared cell would
		// shrink the set.
		play(4, 0, 1);
		assertEquals(Levels.brickCounts[4] + 1, game.bricks.size());
		assertEquals(7, ((Brick) game.bricks.get(0)).getShape());
		assertEquals(Levels.pickupCounts[4], game.pickups.size());
		HashSet<String> cells = new HashSet<>();
		for (Object piece : game.bricks) {
			cells.add(((Brick) piece).getX() + "," + ((Brick) piece).getY());
		}
		for (Object piece : game.pickups) {
			assertEquals(2, ((Pickup) piece).getKind());
			cells.add(((Pickup) piece).getX() + "," + ((Pickup) piece).getY());
		}
		assertEquals(game.bricks.size() + game.pickups.size(), cells.size());
		// The two towers rise from the slot row to row 570, at x 210 and 270.
		for (int i = 0; i < 2; i++) {
			assertEquals(210 + 60 * i, tower(i).getX());
			assertEquals(570, tower(i).getY());
			assertEquals(0, tower(i).getState());
		}
	}

	@Test
	public void firstPlayShowsTheIntroThenTheTutorial() {
		// x 100, y 170 is the first level button of gridPositions; a new slot's first play shows
		// the intro, screen 5, whose close button at 415, 740 starts the game.
		host.startNewSlot(250, 350);
		host.tap(100, 170);
		assertEquals(5, screen());
		host.tap(415, 740);
		assertEquals(-1, screen());
		host.idle(1500);
		// Each tap at 240, 400 turns one tutorial page; after the third the tutorial ends.
		for (int page = 0; page < Levels.tutorialImages.length; page++) {
			assertTrue(game.showTutorial);
			host.tap(240, 400);
		}
		assertFalse(game.showTutorial);
	}

	@Test
	public void turnButtonsStepTheTowersAdvanceTheBoardOrFire() {
		play(0, 0, 1);
		board();
		// Left: 210, 270 become 150, 210. Right: they become 210, 270. Advance: scrollY becomes
		// 60, one cell, while the tower's y plus scrollY stays 570. Fire is the fourth turn
		// counted.
		host.tap(90, 770);
		host.idle(800);
		assertEquals(150, tower(0).getX());
		assertEquals(210, tower(1).getX());
		host.tap(390, 770);
		host.idle(800);
		assertEquals(210, tower(0).getX());
		assertEquals(270, tower(1).getX());
		host.tap(190, 770);
		host.idle(800);
		assertEquals(60, game.scrollY);
		assertEquals(570, tower(0).getY() + game.scrollY);
		host.tap(290, 770);
		host.idle(800);
		assertEquals(4, (int) Host.<Integer>get(game, "turnCount"));
	}

	@Test
	public void blockedAdvanceShowsTheMessageAndTheLimitTheWipe() {
		play(0, 0);
		// The shape 3 brick at 210, 630 sits above the tower at 210, 690, so the advance is
		// refused: scrollY stays 0 and the message fades in.
		board(new Brick(210, 630, 3));
		tower(0).setY(690);
		host.tap(190, 770);
		assertEquals(0, game.scrollY);
		assertTrue(Host.<Boolean>get(game, "fadeActive"));

		host.idle(3000);
		board();
		// At a scroll of 540, nine rows, an advance starts the wipe and leaves scrollY at 540.
		game.scrollY = 540;
		tower(0).setY(510 - 540);
		host.tap(190, 770);
		assertTrue(Host.<Boolean>get(game, "wipeActive"));
		assertEquals(540, game.scrollY);
	}

	@Test
	public void volleyHitsBricksThatFireBackInTheirPhase() {
		play(0, 0);
		Brick brick = new Brick(210, 510, 0);
		board(brick);
		host.tap(290, 770);
		// Each banner image seen while a banner is up is recorded once, in order: 121, then 120.
		ArrayList<Integer> banners = new ArrayList<>();
		for (int t = 0; t < 100; t++) {
			host.idle(40);
			int banner = Host.<Integer>get(game, "bannerImage");
			if (Host.<Boolean>get(game, "bannerActive") && !banners.contains(banner)) {
				banners.add(banner);
			}
		}
		// Health 20 drops by 10 from the volley; tower hp 80 drops by 10 from the return fire.
		assertEquals(GameConfig.BRICK_HEALTH[0] - GameConfig.TOWER_DAMAGE[0], brick.getHealth());
		assertEquals(GameConfig.TOWER_HP[0] - GameConfig.TOWER_COST[0], tower(0).getHp());
		assertEquals(java.util.Arrays.asList(121, 120), banners);
	}

	@Test
	public void draggedTowerSnapsToAFreeCellAndFiresFromThere() {
		play(0, 0, 1);
		Brick brick = new Brick(330, 450, 0);
		board(brick);
		// The tower dropped on 330, 510 fires at the brick right above it, 330, 450, within 500
		// ms.
		host.drag(210, 570, 330, 510);
		assertEquals(330, tower(0).getX());
		assertEquals(510, tower(0).getY());
		host.idle(500);
		assertEquals(GameConfig.BRICK_HEALTH[0] - GameConfig.TOWER_DAMAGE[0], brick.getHealth());

		// Drops onto tower 1's cell, past the board's right edge at x 420, or onto the brick's
		// cell are each refused.
		host.drag(330, 510, 270, 570);
		assertEquals(330, tower(0).getX());
		assertEquals(510, tower(0).getY());
		host.drag(330, 510, 450, 510);
		assertEquals(330, tower(0).getX());
		host.drag(330, 510, 330, 450);
		assertEquals(510, tower(0).getY());
		assertFalse(game.touchLatched);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aHeldBrickShowsTheCellsItFiresOn() {
		play(0, 0);
		board(new Brick(210, 390, 0));
		host.idle(80);
		// Pixel 230, 470 lies in the cell 210, 450 that shape 0 fires on, one below the brick;
		// holding the brick raises its blue by more than 20, and lifting restores it.
		Bitmap screen = host.activity.gameView.buffer;
		int before = screen.getPixel(230, 470);
		host.down(210, 390);
		assertTrue(Color.blue(screen.getPixel(230, 470)) > Color.blue(before) + 20);
		host.up(210, 390);
		assertEquals(before, screen.getPixel(230, 470));
	}

	@Test
	public void pickupsGiveCoinsOrHealAndBlockersTakeTenHits() {
		play(0, 0);
		board();
		// Tapping a coin adds its 10 coins at once; a heal dragged onto tower 0 at 210, 570 fills
		// it to max hp.
		Pickup coin = new Pickup(150, 390, 0, 10);
		game.pickups.add(coin);
		int coins = game.getCoins();
		host.tap(150, 390);
		assertEquals(coins + 10, game.getCoins());
		assertFalse(game.pickups.contains(coin));

		tower(0).setHp(20);
		game.pickups.add(new Pickup(150, 390, 1, 10));
		host.drag(150, 390, 210, 570);
		assertEquals(tower(0).getMaxHp(), tower(0).getHp());
		assertTrue(game.pickups.isEmpty());

		// The blocker at 210, 510 is tower 0's first cell; each fire turn takes one from
		// countdown, and at 0 it is removed.
		Pickup blocker = new Pickup(210, 510, 2, 80);
		game.pickups.add(blocker);
		for (int hit = 1; hit <= 10; hit++) {
			assertTrue(game.pickups.contains(blocker));
			host.tap(290, 770);
			host.idle(1500);
			assertEquals(10 - hit, blocker.countdown);
		}
		assertFalse(game.pickups.contains(blocker));
	}

	@Test
	public void clearedStageSavesTheNextLevelAndOpensDeckBuilding() {
		// Clearing level 2 shows screen 1; its button saves 3 levels completed and the deck 0, 1,
		// then opens deck building, menu screen 7.
		play(2, 0, 1);
		game.bricks.clear();
		host.idle(3000);
		assertEquals(1, screen());
		host.tap(240, 645);
		assertEquals(3, SaveData.getStatsA()[1]);
		assertEquals(0, SaveData.getCardsA()[0]);
		assertEquals(1, SaveData.getCardsA()[1]);
		assertEquals(7, menuScreen());
		assertSame(host.activity.menu, host.activity.gameView.shown());
	}

	@Test
	public void lastLevelClearedSavesAndOpensTheMainMenu() {
		// The last level's clear shows screen 3 instead; the completed count stays 14 and the menu
		// opens on its main screen.
		play(14, 0);
		game.bricks.clear();
		host.idle(3000);
		assertEquals(3, screen());
		host.tap(240, 715);
		assertEquals(14, SaveData.getStatsA()[1]);
		assertEquals(-1, menuScreen());
		assertEquals(-1, (int) Host.<Integer>get(host.activity.menu, "subState"));
	}

	@Test
	public void failedStageContinuesOrLeavesForContinueCost() {
		play(0, 0);
		// A stage with no live tower shows screen 2. The assertions take 1000 coins as the stage's
		// count: the left button at 110, 730 leaves 980 in the game, records 1000 in slot A and
		// opens deck building.
		tower(0).setHp(0);
		host.idle(2500);
		assertEquals(2, screen());
		host.tap(110, 730);
		assertEquals(1000 - GameConfig.continueCost, game.getCoins());
		assertEquals(1000, SaveData.getStatsA()[2]);
		assertEquals(7, menuScreen());

		host.activity.showMenu();
		SaveData.setCardsA(new int[] { 0, -1, -1, -1, -1, -1 });
		play(0, 0);
		// With exactly continueCost coins, the right button at 370, 730 keeps the game's 20,
		// records 40 and returns to the main menu.
		game.setCoins(GameConfig.continueCost);
		tower(0).setHp(0);
		host.idle(2500);
		host.tap(370, 730);
		assertEquals(GameConfig.continueCost, game.getCoins());
		assertEquals(2 * GameConfig.continueCost, SaveData.getStatsA()[2]);
		assertEquals(-1, menuScreen());
	}

	@Test
	public void pauseMenuResumesSetsSoundShowsHelpAndLeaves() {
		play(0, 0);
		// Pausing the activity opens the pause menu, screen 0; 240, 300 resumes and 400, 40
		// reopens it.
		host.controller.pause();
		assertEquals(0, screen());
		host.controller.resume();
		host.tap(240, 300);
		assertEquals(-1, screen());
		host.tap(400, 40);
		assertEquals(0, screen());
		host.tap(240, 300);
		assertEquals(-1, screen());

		host.tap(400, 40);
		// 240, 390 opens the sound dialog; 60, 680 turns sound on (state 1) and 420, 680 turns it
		// off (state 0).
		host.tap(240, 390);
		host.tap(60, 680);
		assertEquals(-1, (int) Host.<Integer>get(game, "subState"));
		assertEquals(1, (int) Host.<Integer>get(SoundManager.instance, "state"));
		host.tap(240, 390);
		host.tap(420, 680);
		assertEquals(0, (int) Host.<Integer>get(SoundManager.instance, "state"));

		// Help, subState 2, scrolls SceneAnimator within 400 ms; its close at 415, 740 returns to
		// the pause menu.
		host.tap(240, 480);
		assertEquals(2, (int) Host.<Integer>get(game, "subState"));
		int scroll = Host.get(com.a.scene.SceneAnimator.instance, "scrollY");
		host.idle(400);
		assertNotEquals(scroll, (int) Host.<Integer>get(com.a.scene.SceneAnimator.instance, "scrollY"));
		host.tap(415, 740);
		assertEquals(-1, (int) Host.<Integer>get(game, "subState"));

		// Leave at 395, 700 asks first: 420, 680 stays on screen 0, and 60, 680 marks slot A
		// played and opens the main menu.
		host.tap(395, 700);
		host.tap(420, 680);
		assertEquals(0, screen());
		host.tap(395, 700);
		host.tap(60, 680);
		assertEquals(1, SaveData.getStatsA()[0]);
		assertEquals(-1, menuScreen());
	}

	@Test
	public void hudCountsCoinsUpAndSoundsPlayWhileSoundIsOn() {
		play(0, 0);
		board();
		// The HUD's coin count catches up with 30 added coins within 2000 ms.
		game.setCoins(game.getCoins() + 30);
		host.idle(2000);
		assertEquals(game.getCoins(), (int) Host.<Integer>get(game, "displayedCoins"));

		host.tap(400, 40);
		host.tap(240, 390);
		host.tap(60, 680);
		host.tap(240, 300);
		// With sound on, fire plays au2, the FIRE effect; releasing the pool afterwards stops the
		// shared SoundManager from carrying it into other tests.
		host.tap(290, 770);
		SoundPool pool = Host.get(SoundManager.instance, "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.au2));
		SoundManager.instance.release();
	}
}
