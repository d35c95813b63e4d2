/*
 * Each test drives the menu as a user would: it taps points of the 480 x 800 layout through Host,
 * and Host idles the main looper after each press and lift so the game loop takes the touch. The
 * test then reads or writes the menu's private fields by reflection to check its state. Some tests
 * seed slot A in SaveData before the taps that open it. The order of taps matters, because each
 * tap moves the menu's state that the next tap lands in.
 */
package com.joniy.c.zhym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.a.audio.EventType;
import com.a.audio.SoundManager;
import com.a.scene.GameConfig;
import com.cybetix.data.store.SaveData;
import com.cybetix.game.GameMenuCanvas;
import com.game.board.Tower;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import billing.PurchaseService;

/**
 * The menu's jobs, tapped through the game view as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * JUnit makes a new MenuTest for each test, so each test starts its own activity, idled 200 ms
	 * before the first tap.
	 */
	private final Host host = new Host();
	private final GameMenuCanvas menu = host.activity.menu;

	/**
	 * PurchaseService keeps its answer in a static field, so a test that sets it to paid would
	 * otherwise leave later tests in the same run answering paid.
	 */
	@After
	public void unpaid() {
		PurchaseService.setPaid(false);
	}

	/**
	 * getDeclaredField looks only at the menu's own class, so a missing or inherited name fails
	 * with an AssertionError. A null or non-Integer field fails when it is unboxed.
	 */
	private int field(String name) {
		return Host.<Integer>get(menu, name);
	}

	/**
	 * Returns the menu's own list, so a later call sees the cards that later taps add or remove.
	 */
	private ArrayList<Tower> cards() {
		return Host.get(menu, "cards");
	}

	/** Main menu, slot A, start it, levels mode: deck building of a slot never played. */
	private void openDeckOfNewSlot() {
		host.tap(240, 660);
		host.tap(240, 250);
		host.tap(65, 630);
		// Marking slot A as played before the mode tap is what lets that tap land straight on
		// state 7. On a fresh slot, the mode choice first shows the help pages seen in
		// modeChoiceShowsHelpPagesToASlotNotYetPlayed.
		SaveData.getStatsA()[0] = 1;
		host.tap(240, 350);
		assertEquals(7, field("screenState"));
	}

	/**
	 * Tapping right from 0 gives 3, 4, 5, 6, then wraps to 0, and tapping left from 0 gives 6. Two
	 * rights from 0 reach 4, and lefts go from 4 to 3 and from 3 to 0, skipping 1 and 2.
	 */
	@Test
	public void tabSelectorCyclesOverTabsSkippingOneAndTwo() {
		assertEquals(0, field("tabIndex"));
		int[] right = { 3, 4, 5, 6, 0 };
		for (int tab : right) {
			host.tap(370, 660);
			assertEquals(tab, field("tabIndex"));
		}
		host.tap(110, 660);
		assertEquals(6, field("tabIndex"));
		host.tap(370, 660);
		host.tap(370, 660);
		host.tap(110, 660);
		assertEquals(0, field("tabIndex"));
	}

	@Test
	public void centreOpensTheTabAndItsPagesClose() {
		host.tap(240, 660);
		assertEquals(1, field("screenState"));
		host.tap(408, 750);
		assertEquals(-1, field("screenState"));
		// Starting at tab 0, the first pass goes right to 3 and then 4, opens and closes page 4,
		// then steps left to 3. The second pass repeats this one tab later and ends on 4. The two
		// rights after the loop reach 6, whose centre tap finishes the activity.
		for (int tab = 4; tab <= 5; tab++) {
			host.tap(370, 660);
			host.tap(370, 660);
			host.tap(240, 660);
			assertEquals(tab, field("subState"));
			host.tap(415, 740);
			assertEquals(-1, field("subState"));
			host.tap(110, 660);
		}
		host.tap(370, 660);
		host.tap(370, 660);
		assertFalse(host.activity.isFinishing());
		host.tap(240, 660);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void soundPromptTurnsSoundOnAndOff() {
		host.tap(370, 660);
		host.tap(240, 660);
		assertEquals(3, field("subState"));
		host.tap(60, 680);
		assertEquals(-1, field("subState"));
		assertEquals(EventType.STATE_READY, (int) Host.<Integer>get(SoundManager.instance, "state"));
		MediaPlayer player = Host.get(SoundManager.instance, "musicPlayer");
		assertTrue(player.isPlaying());
		// With ASSERT, the shadow player throws on any call that is illegal in its current state,
		// so the stop and play below must be valid moves.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		SoundManager.instance.stopMusic();
		assertFalse(player.isPlaying());
		SoundManager.instance.playMusic();
		assertTrue(player.isPlaying());
		// The tab selector is still on 3, so the centre tap opens the sound prompt again and its
		// right button releases the player.
		host.tap(240, 660);
		host.tap(420, 680);
		assertEquals(EventType.STATE_RELEASED, (int) Host.<Integer>get(SoundManager.instance, "state"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void emptySlotAsksToStart() {
		host.tap(240, 660);
		host.tap(240, 550);
		assertEquals(3, field("screenState"));
		host.tap(415, 630);
		assertEquals(-1, field("screenState"));
		host.tap(240, 660);
		host.tap(240, 550);
		host.tap(65, 630);
		assertEquals(6, field("screenState"));
		assertEquals(1, field("gameType"));
		assertEquals(GameConfig.startCoins, field("coins"));
	}

	@Test
	public void savedSlotContinuesWithItsCoinsOrRestarts() {
		// Index 2 holds the coins, as the 777 read back and the coin shop test show; each -1 in
		// the cards array is an empty place, so two cards load.
		SaveData.setStatsA(new int[] { 1, 3, 777, 1 });
		SaveData.setCardsA(new int[] { 2, 5, -1, -1, -1, -1 });
		host.tap(240, 660);
		host.tap(240, 250);
		assertEquals(5, field("screenState"));
		host.tap(110, 640);
		assertEquals(7, field("screenState"));
		assertEquals(777, field("coins"));
		assertEquals(1, field("selectedMode"));
		assertEquals(2, cards().size());
		assertEquals(5, cards().get(1).getType());

		// Leaving to the main menu and opening the slot again, the right button asks for a
		// restart, and confirming wipes the slot's stats to zeros and its cards to -1.
		host.tap(380, 720);
		host.tap(240, 660);
		host.tap(240, 250);
		host.tap(370, 640);
		assertEquals(2, field("screenState"));
		host.tap(65, 630);
		assertEquals(6, field("screenState"));
		assertArrayEquals(new int[4], SaveData.getStatsA());
		assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1 }, SaveData.getCardsA());
		assertEquals(GameConfig.startCoins, field("coins"));
	}

	@Test
	public void modeChoiceShowsHelpPagesToASlotNotYetPlayed() {
		host.tap(240, 660);
		host.tap(240, 250);
		host.tap(65, 630);
		host.tap(240, 450);
		assertEquals(12, field("screenState"));
		assertEquals(1, field("selectedMode"));
		host.tap(100, 100);
		host.tap(100, 100);
		assertEquals(12, field("screenState"));
		// The first two taps keep state 12 and the third moves on to 7.
		host.tap(100, 100);
		assertEquals(7, field("screenState"));
	}

	@Test
	public void deckPageArrowsSlideTheGrid() {
		openDeckOfNewSlot();
		// Left on the first page leaves the target at 0. Each right moves the target 375 lower but
		// stops at -1125, three pages on, so four rights give -1125 and one left gives -750.
		host.tap(30, 355);
		assertEquals(0, field("targetOffset"));
		for (int page = 1; page <= 4; page++) {
			host.tap(450, 355);
		}
		assertEquals(-1125, field("targetOffset"));
		// horizontalOffset only follows targetOffset over frames, so it is checked after a second
		// of idling.
		host.idle(1000);
		assertEquals(-1125, field("horizontalOffset"));
		host.tap(30, 355);
		assertEquals(-750, field("targetOffset"));
	}

	@Test
	public void buyingACardCostsItsPriceOrOpensTheShop() {
		openDeckOfNewSlot();
		host.tap(117, 388);
		assertEquals(11, field("screenState"));
		host.tap(240, 180);
		assertEquals(7, field("screenState"));
		assertEquals(GameConfig.startCoins - GameConfig.cardCosts[0], field("coins"));
		assertEquals(0, cards().get(0).getType());
		assertEquals(0, (int) Host.<ArrayList<Integer>>get(menu, "availableCards").get(0));

		// Coins one short of the second card's price turn the confirm into the coin shop, and no
		// card is added.
		Host.set(menu, "coins", GameConfig.cardCosts[1] - 1);
		host.tap(242, 388);
		host.tap(240, 180);
		assertEquals(1, cards().size());
		assertEquals(13, field("screenState"));
		assertEquals("\u91d1\u5e01\u4e0d\u8db3!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeIsChargedOnceAndSellRefundsHalf() {
		openDeckOfNewSlot();
		host.tap(117, 388);
		host.tap(240, 180);
		int coins = field("coins");
		host.tap(65, 610);
		assertEquals(9, field("screenState"));
		host.tap(105, 560);
		// A second confirm must not charge again, so coins drop by one upgrade cost only.
		host.tap(240, 180);
		host.tap(240, 180);
		assertEquals(GameConfig.damageValues[0], cards().get(0).getDamage());
		assertEquals(coins - GameConfig.upgradeCosts[0][0], field("coins"));

		host.tap(195, 560);
		host.tap(240, 180);
		assertEquals(GameConfig.hpValues[0], cards().get(0).getMaxHp());
		coins = field("coins");
		host.tap(395, 180);
		assertEquals(7, field("screenState"));
		assertEquals(0, cards().size());
		// Integer division: a card costing 15 would refund 7.
		assertEquals(coins + GameConfig.cardCosts[0] / 2, field("coins"));
		assertEquals(1, (int) Host.<ArrayList<Integer>>get(menu, "availableCards").get(0));
	}

	@Test
	public void upgradeShortOfCoinsOpensTheShop() {
		openDeckOfNewSlot();
		host.tap(117, 388);
		host.tap(240, 180);
		host.tap(65, 610);
		Host.set(menu, "coins", 0);
		host.tap(375, 560);
		host.tap(240, 180);
		assertFalse(cards().get(0).isUpgraded());
		assertEquals(13, field("screenState"));
		host.tap(400, 735);
		host.tap(65, 610);
		host.tap(85, 180);
		assertEquals(7, field("screenState"));
	}

	@Test
	public void startLeadsToTheLevelListOrTheEndlessGame() {
		openDeckOfNewSlot();
		host.tap(100, 720);
		assertEquals(7, field("screenState"));
		host.tap(117, 388);
		host.tap(240, 180);
		host.tap(100, 720);
		assertEquals(8, field("screenState"));
		// The game is given the menu's own list rather than a copy.
		assertSame(cards(), host.activity.gameCanvas.towers);
		host.tap(430, 765);
		assertEquals(7, field("screenState"));
		host.tap(380, 720);
		assertEquals(-1, field("screenState"));

		// Slot at 550 with the mode at 450 starts the endless game directly at level 10, round 1.
		host.startNewSlot(550, 450);
		assertSame(host.activity.gameCanvas, host.activity.gameView.shown());
		assertEquals(10, (int) Host.<Integer>get(host.activity.gameCanvas, "level"));
		assertEquals(1, (int) Host.<Integer>get(host.activity.gameCanvas, "round"));
	}

	@Test
	public void levelListPlaysCompletedAndCurrentLevelsOnly() {
		SaveData.setStatsA(new int[] { 1, 2, 300, 0 });
		SaveData.setCardsA(new int[] { 0, -1, -1, -1, -1, -1 });
		host.tap(240, 660);
		host.tap(240, 250);
		host.tap(110, 640);
		host.tap(100, 720);
		assertEquals(8, field("screenState"));
		// Level 2 is the slot's current level, so it plays. The point tapped before it leaves the
		// list open.
		host.tap(100, 290);
		assertEquals(8, field("screenState"));
		host.tap(380, 170);
		assertEquals(2, (int) Host.<Integer>get(host.activity.gameCanvas, "level"));
		assertEquals(-1, (int) Host.<Integer>get(host.activity.gameCanvas, "screen"));

		host.activity.showMenu();
		host.tap(240, 660);
		host.tap(240, 250);
		host.tap(110, 640);
		host.tap(100, 720);
		// Setting level 0 by hand before tapping shows that the button at 50, 765 starts the
		// slot's current level, 2, rather than the game's last level.
		Host.set(host.activity.gameCanvas, "level", 0);
		host.tap(50, 765);
		assertEquals(2, (int) Host.<Integer>get(host.activity.gameCanvas, "level"));
	}

	@Test
	public void coinShopRequestsUnpaidAddNothingPaidAddThePack() {
		openDeckOfNewSlot();
		host.tap(445, 150);
		assertEquals(13, field("screenState"));
		// Two rights stop at page 1.
		host.tap(470, 390);
		host.tap(470, 390);
		assertEquals(1, field("pageIndex"));
		host.tap(20, 390);
		assertEquals(0, field("pageIndex"));

		int coins = field("coins");
		host.tap(74, 377);
		assertFalse(host.activity.busy);
		assertEquals(coins, field("coins"));

		PurchaseService.setPaid(true);
		host.tap(74, 377);
		assertEquals(coins + 500, field("coins"));
		assertEquals(coins + 500, SaveData.getStatsA()[2]);
		// A paid pack saves at once: coins to index 2, and index 0 goes from 1 to 2.
		assertEquals(2, SaveData.getStatsA()[0]);
		assertEquals("\u6210\u529f\u8d2d\u4e70500\u91d1\u5e01!", ShadowToast.getTextOfLatestToast());
		host.tap(60, 740);
		assertEquals(coins + 510, field("coins"));
		host.tap(400, 735);
		assertEquals(7, field("screenState"));
	}

	@Test
	public void savesAreReadBackWhenTheActivityStartsAgain() {
		openDeckOfNewSlot();
		host.tap(445, 150);
		PurchaseService.setPaid(true);
		host.tap(74, 377);
		int coins = field("coins");

		// A second Host starts a fresh activity in the same run, so it sees only what SaveData
		// kept: stats of 2, 0 and the coins after the pack.
		Host again = new Host();
		assertArrayEquals(new int[] { 2, 0, coins, 0 }, SaveData.getStatsA());
		again.tap(240, 660);
		again.tap(240, 250);
		assertEquals(5, (int) Host.<Integer>get(again.activity.menu, "screenState"));
		again.tap(110, 640);
		assertEquals(coins, (int) Host.<Integer>get(again.activity.menu, "coins"));
	}
}
