/*
 * Plays the board's rules through the Stage base class. Each test starts a level with chosen tower
 * types, lays the board by hand with board(...), then taps the turn buttons on y 770, drags pieces
 * or calls tower methods directly, and checks the results against GameConfig's tables. The
 * assertions read tower(i) with the numbers of play's (i+1)th argument, and random(n) fixes the
 * roll that decides a boost's or a pickup's chance. Coordinates are cell centres: x 90 is column 0
 * and each column adds 60.
 */
package com.joniy.c.zhym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.scene.GameConfig;
import com.cybetix.data.store.SaveData;
import com.game.board.Brick;
import com.game.board.Pickup;
import com.game.board.Tower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the game's jobs rest on, on a board set up where the random layout would hide them.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest extends Stage {

	/**
	 * Checks the first xs.length towers in order, so the list's order is the towers' order in
	 * game.towers.
	 */
	private void assertColumns(int... xs) {
		for (int i = 0; i < xs.length; i++) {
			assertEquals(xs[i], tower(i).getX());
		}
	}

	@Test
	public void towersStepOnlyIntoFreeCellsOrBehindATowerThatSteps() {
		// Starting at x 210, 270 and 330, one tap of the left button (x 90) moves the row one
		// cell. It ends at 150, 210 and 270, beside the blocker at 90.
		play(0, 0, 1, 2);
		board();
		game.pickups.add(new Pickup(90, 570, 2, 80));
		host.tap(90, 770);
		host.idle(800);
		assertColumns(150, 210, 270);
		game.pickups.clear();
		// With the blocker gone the row reaches the left column; a third tap moves nobody, since
		// the lead tower is at the edge and each tower behind steps only when the one ahead does.
		host.tap(90, 770);
		host.idle(800);
		assertColumns(90, 150, 210);
		host.tap(90, 770);
		host.idle(800);
		assertColumns(90, 150, 210);

		// A tower with no hp is in state 5 after one short idle; it is moved to 270, into the path
		// of the right step.
		tower(0).setHp(0);
		host.idle(80);
		assertEquals(5, tower(0).getState());
		tower(0).setX(270);
		// Tower 2 at 210 would step onto the dead tower's cell, so it stays, and tower 1 behind it
		// stays too.
		host.tap(390, 770);
		host.idle(600);
		assertColumns(270, 150, 210);
	}

	@Test
	public void aDroppedTowerSnapsOnlyToAFreeCellOfTheBoard() {
		play(0, 6, 0);
		board(new Brick(330, 510, 0));
		game.pickups.add(new Pickup(150, 510, 2, 80));
		// A brick's cell, a blocker's cell and the slot row at y 750 below the board are each
		// refused; the tower returns to its cell, 210, 570.
		int[][] refused = { { 330, 510 }, { 150, 510 }, { 210, 750 } };
		for (int[] drop : refused) {
			host.drag(210, 570, drop[0], drop[1]);
			assertEquals(210, tower(0).getX());
			assertEquals(570, tower(0).getY());
		}
		host.drag(210, 570, 390, 330);
		assertEquals(390, tower(0).getX());
		assertEquals(330, tower(0).getY());

		// While the towers fire, a drag moves nothing.
		game.firing = true;
		host.drag(390, 330, 390, 450);
		assertEquals(330, tower(0).getY());
	}

	@Test
	public void aTowerAttacksTheFirstCellInRangeUnlessItsTypeAttacksThemAll() {
		// Type 2 reaches 510 and 450 above x 210; type 4 reaches 510, 450 and 390 above x 270.
		play(0, 2, 4);
		Brick near = new Brick(210, 510, 5);
		Brick far = new Brick(210, 450, 5);
		Brick first = new Brick(270, 510, 5);
		Brick last = new Brick(270, 390, 5);
		board(near, far, first, last);
		// With health 40 per brick, near drops by 10 and far keeps 40, since type 2 strikes only
		// its first occupied cell. Type 4 takes 5 from both first and last.
		random(5);
		host.tap(290, 770);
		host.idle(1500);
		int health = GameConfig.BRICK_HEALTH[5];
		assertEquals(health - GameConfig.TOWER_DAMAGE[2], near.getHealth());
		assertEquals(health, far.getHealth());
		assertEquals(health - GameConfig.TOWER_DAMAGE[4], first.getHealth());
		assertEquals(health - GameConfig.TOWER_DAMAGE[4], last.getHealth());
	}

	@Test
	public void aHitBrickStepsTowardTheTowerInItsColumn() {
		// Type 6 at 210, 570 reaches up to 330, so the brick at 390 is hit; with one step it moves
		// to 450, and its shot at 510 finds no tower.
		play(0, 6);
		Brick brick = new Brick(210, 390, 0);
		board(brick);
		random(0);
		game.stepsLeft = 1;
		host.tap(290, 770);
		host.idle(1500);
		assertEquals(450, brick.getY());
		assertEquals(GameConfig.TOWER_HP[6], tower(0).getHp());
	}

	@Test
	public void shapeSixFiresOnEveryCellOtherShapesStopAtTheirFirstHit() {
		play(0, 1, 7);
		// Type 1 at 150, 690 and type 7 at 270, 690 flank the brick at 210, 690; shapes 6 and 2
		// both list the cells left and right of it.
		tower(0).setX(150);
		tower(0).setY(690);
		tower(1).setY(690);
		random(0);
		for (int shape : new int[] { 6, 2 }) {
			tower(0).setHp(tower(0).getMaxHp());
			tower(1).setHp(tower(1).getMaxHp());
			board(new Brick(210, 690, shape));
			game.stepsLeft = 1;
			host.tap(290, 770);
			host.idle(1500);
			// Tower 0 loses 10 of its 90 either way. Tower 1 loses 10 of its 60 only for shape 6,
			// because shape 2 stops at its first hit.
			assertEquals(GameConfig.TOWER_HP[1] - GameConfig.TOWER_COST[1], tower(0).getHp());
			assertEquals(GameConfig.TOWER_HP[7] - (shape == 6 ? GameConfig.TOWER_COST[7] : 0), tower(1).getHp());
		}
	}

	@Test
	public void towerTypesDamageAsTheirBoostsSay() {
		play(0, 2, 6, 4);
		board();
		Brick brick = new Brick(150, 390, 5);
		tower(0).boost();
		// A boosted type 2 hits for 20 when the roll is 1 and for 10 when it is 0: 40 falls to 20,
		// then to 10.
		random(1);
		tower(0).attack(brick);
		assertEquals(GameConfig.BRICK_HEALTH[5] - 2 * GameConfig.TOWER_DAMAGE[2], brick.getHealth());
		random(0);
		tower(0).attack(brick);
		assertEquals(GameConfig.BRICK_HEALTH[5] - 3 * GameConfig.TOWER_DAMAGE[2], brick.getHealth());

		tower(1).boost();
		random(1);
		Brick small = new Brick(150, 330, 3);
		// A boosted type 6 at roll 1 kills a shape 3 brick outright (30 hp against damage 12), but
		// takes only a fifth of a large brick: 200 to 160.
		tower(1).attack(small);
		assertEquals(0, small.getHealth());
		assertEquals(5, small.getState());
		Brick big = new Brick(210, -270, 7);
		tower(1).attack(big);
		assertEquals(GameConfig.BRICK_HEALTH[7] * 4 / 5, big.getHealth());

		tower(2).boost();
		// Each kill by a boosted type 4 adds 2 damage, capped at 10 above its base of 5. Kills one
		// to six give 7, 9, 11, 13, 15, 15.
		for (int kill = 1; kill <= 6; kill++) {
			Brick weak = new Brick(150, 330, 0);
			weak.takeDamage(weak.getHealth() - 1);
			tower(2).attack(weak);
			assertEquals(Math.min(GameConfig.TOWER_DAMAGE[4] + 2 * kill, GameConfig.TOWER_DAMAGE[4] + 10), tower(2).getDamage());
		}
	}

	@Test
	public void killsHealCopyOrPayDoubleAsTheTowerTypeSays() {
		play(0, 1, 8, 9, 0);
		board();
		random(0);
		for (int i = 0; i < 4; i++) {
			tower(i).boost();
		}
		// A boosted type 1 heals 10 per kill: 50 to 60.
		tower(0).setHp(50);
		tower(0).attack(dying(90, 330));
		assertEquals(60, tower(0).getHp());

		// A boosted type 8's kill adds a fifth tower of its own type on the dead brick's cell.
		tower(1).attack(dying(150, 330));
		assertEquals(5, game.towers.size());
		assertEquals(8, tower(4).getType());
		assertEquals(150, tower(4).getX());
		assertEquals(330, tower(4).getY());

		game.pickups.clear();
		// Type 9's kill leaves 20 coins, twice BRICK_MONEY; type 0's leaves 10, and at roll 2 it
		// leaves no pickup.
		tower(2).attack(dying(210, 330));
		tower(3).attack(dying(270, 330));
		assertEquals(2 * GameConfig.BRICK_MONEY, (int) Host.<Integer>get(game.pickups.get(0), "coins"));
		assertEquals(GameConfig.BRICK_MONEY, (int) Host.<Integer>get(game.pickups.get(1), "coins"));
		random(2);
		tower(3).attack(dying(330, 330));
		assertEquals(2, game.pickups.size());
	}

	@Test
	public void aNewTowerBelowTheLineThatCannotRiseStaysAndCanDie() {
		play(0, 8);
		board();
		random(0);
		tower(0).boost();
		// The copy is born at 330, 630 below the towers' line at 570, and the blocker above it
		// keeps it from rising.
		game.pickups.add(new Pickup(330, 570, 2, 80));
		tower(0).attack(dying(330, 630));
		Tower copy = tower(1);
		host.idle(200);
		assertEquals(630, copy.getY());
		copy.setHp(0);
		host.idle(80);
		assertEquals(5, copy.getState());
	}

	private Brick dying(int x, int y) {
		Brick brick = new Brick(x, y, 0);
		brick.takeDamage(brick.getHealth() - 1);
		return brick;
	}

	@Test
	public void upgradedAndBoostedTowersPushBricksUp() {
		play(0, 1, 7);
		board();
		// An upgraded type 1 puts the brick it hits in state 6.
		tower(0).upgrade();
		Brick brick = new Brick(150, 390, 5);
		tower(0).attack(brick);
		assertEquals(6, brick.getState());

		tower(1).boost();
		Brick other = new Brick(330, 390, 5);
		random(0);
		// A boosted type 7 does this only when the roll is 1.
		tower(1).attack(other);
		assertEquals(0, other.getState());
		random(1);
		tower(1).attack(other);
		assertEquals(6, other.getState());
	}

	@Test
	public void hitsCostHpUnlessTheTowerFallsOrStrikesBack() {
		play(0, 0, 1, 3, 9);
		Brick brick = new Brick(210, 510, 5);
		board(brick);
		for (int i = 0; i < 4; i++) {
			tower(i).setX(90 + 90 * i);
		}
		// At roll 1 a boosted type 0 goes to state 6 and keeps its hp; at roll 0 it loses 10.
		tower(0).boost();
		random(1);
		tower(0).drainHp();
		assertEquals(6, tower(0).getState());
		assertEquals(GameConfig.TOWER_HP[0], tower(0).getHp());
		random(0);
		tower(0).drainHp();
		assertEquals(GameConfig.TOWER_HP[0] - GameConfig.TOWER_COST[0], tower(0).getHp());

		random(1);
		// Type 1 does the same at roll 1 without a boost.
		tower(1).drainHp();
		assertEquals(6, tower(1).getState());
		assertEquals(GameConfig.TOWER_HP[1], tower(1).getHp());

		// A boosted type 3 under the brick at 210, 510 loses 8 and adds one effect.
		tower(2).setX(210);
		tower(2).setY(570);
		tower(2).boost();
		tower(2).drainHp();
		assertEquals(GameConfig.TOWER_HP[3] - GameConfig.TOWER_COST[3], tower(2).getHp());
		assertEquals(1, game.effects.size());

		// An upgraded type 9 at roll 0 still reaches state 6 with full hp.
		tower(3).upgrade();
		random(0);
		tower(3).drainHp();
		assertEquals(6, tower(3).getState());
		assertEquals(GameConfig.TOWER_HP[9], tower(3).getHp());
	}

	@Test
	public void healersHealTheFirstHurtTowerInRangeAndUpgradesBuffDamage() {
		play(0, 5, 0, 7);
		Brick brick = new Brick(150, 510, 0);
		board(brick);
		// The healer at 210 reaches tower 1 at 270 through its {1, 0} cell: 10 heals to 20,
		// boosted by 15 to 35, upgraded by 20 to 55; the brick outside its cells is untouched.
		tower(1).setHp(10);
		tower(0).triggerEffect();
		assertEquals(20, tower(1).getHp());
		tower(0).boost();
		tower(0).triggerEffect();
		assertEquals(35, tower(1).getHp());
		tower(0).upgrade();
		tower(0).triggerEffect();
		assertEquals(55, tower(1).getHp());
		assertEquals(GameConfig.BRICK_HEALTH[0], brick.getHealth());

		// Type 7 at 330 reaches tower 1 through its {-1, 0} cell; two triggers leave tower 1's
		// damage 10 above its base.
		tower(2).upgrade();
		tower(2).triggerEffect();
		tower(2).triggerEffect();
		assertEquals(GameConfig.TOWER_DAMAGE[0] + 10, tower(1).getDamage());
	}

	@Test
	public void towersCollectCoinsTheyStepOnAndHealsDroppedAwayGoBack() {
		play(0, 0);
		board();
		// Stepping left from 210 moves the tower onto the 10-coin pickup at 150, 570, which
		// collects it.
		game.pickups.add(new Pickup(150, 570, 0, 10));
		int coins = game.getCoins();
		host.tap(90, 770);
		host.idle(800);
		assertEquals(coins + 10, game.getCoins());
		assertTrue(game.pickups.isEmpty());

		Pickup heal = new Pickup(270, 390, 1, 10);
		game.pickups.add(heal);
		// A heal dropped where no tower stands returns to 270, 390.
		host.drag(270, 390, 330, 450);
		assertEquals(270, heal.getX());
		assertEquals(390, heal.getY());
	}

	@Test
	public void clearedTowersHeadForTheMiddleAndLeaveOnceEach() {
		play(0, 0, 1);
		// Three towers, two of type 0; after the bricks are cleared, tower 0 is in state 3 within
		// 200 ms.
		tower(0).setX(90);
		game.towers.add(new Tower(330, 570, 0));
		game.bricks.clear();
		host.idle(200);
		assertEquals(3, tower(0).getState());
		host.idle(6000);
		// Screen 1 follows the clear with two towers left. Its button saves the deck as type 1,
		// type 0, then empty places, so the second type 0 takes no place of its own.
		assertEquals(1, screen());
		assertEquals(2, game.towers.size());
		host.tap(240, 645);
		assertEquals(1, SaveData.getCardsA()[0]);
		assertEquals(0, SaveData.getCardsA()[1]);
		assertEquals(-1, SaveData.getCardsA()[2]);
		assertFalse(game.pickups.size() > 0);
	}
}
