package com.a.scene;

/**
 * The game's fixed numbers: the board, the towers and bricks, the menu layouts and the prices.
 * Tower and card arrays are indexed by tower type 0 to 9, brick arrays by brick shape 0 to 9;
 * cells are given as {dx, dy} in cells from the piece, negative dy toward the top of the board.
 */
public final class GameConfig {

	/** Side of a board cell in px. */
	public static final int CELL_SIZE = 60;
	public static final int gridRows = 12;
	public static final int gridColumns = 6;
	/** Top left of the board: six columns from x 60. */
	public static final int[] boardOrigin = { 60, 0 };
	/** Left, top, right and bottom of the board on screen. */
	public static final int[] BOUNDS = { 60, 0, 420, 720 };
	/** Px a shift of the board moves per frame; it divides the cell. */
	public static final int scrollStep = 10;
	/** Where the deck's towers start, below the board, from which they rise onto it. */
	public static final int[][] slotPositions = { { 90, 750 }, { 150, 750 }, { 210, 750 }, { 270, 750 }, { 330, 750 }, { 390, 750 } };

	public static final int TOWER_SPEED = 10;
	public static final int[] TOWER_HP = { 80, 90, 70, 100, 70, 60, 60, 80, 70, 80 };
	public static final int[] TOWER_DAMAGE = { 10, 8, 10, 9, 5, 0, 12, 6, 9, 10 };
	/** Hp a tower loses to a brick's shot. */
	public static final int[] TOWER_COST = { 10, 10, 12, 8, 12, 10, 15, 10, 12, 10 };
	/** The cells a tower attacks (type 5 heals them), nearest first. */
	public static final int[][][] TOWER_GRID = {
			{ { 0, -1 } },
			{ { 0, -1 }, { -1, 0 }, { 1, 0 } },
			{ { 0, -1 }, { 0, -2 } },
			{ { -1, -1 }, { 0, -1 }, { 1, -1 } },
			{ { 0, -1 }, { 0, -2 }, { 0, -3 } },
			{ { 0, -1 }, { -1, 0 }, { 1, 0 }, { 0, 1 } },
			{ { 0, -1 }, { 0, -2 }, { 0, -3 }, { 0, -4 } },
			{ { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } },
			{ { 0, -1 }, { -1, -1 }, { 1, -1 } },
			{ { 0, -1 }, { 0, -2 }, { -1, -2 }, { 1, -2 } } };

	public static final int BRICK_SPEED = 10;
	/** Shapes 7 to 9 are the large bricks, three cells wide. */
	public static final int[] BRICK_HEALTH = { 20, 25, 30, 30, 35, 40, 50, 200, 300, 400 };
	/** The cells a brick fires on. */
	public static final int[][][] SHAPES = {
			{ { 0, 1 } },
			{ { 0, 1 }, { 0, 2 } },
			{ { -1, 0 }, { 1, 0 }, { 0, 1 } },
			{ { -1, 1 }, { 1, 1 } },
			{ { 0, 1 }, { -1, 1 }, { 1, 1 } },
			{ { 0, 1 }, { 0, 2 }, { 0, 3 } },
			{ { -1, 0 }, { 1, 0 }, { 0, 1 }, { 0, -1 } },
			{ { 0, 2 }, { -1, 2 }, { 1, 2 } },
			{ { 0, 2 }, { -2, 0 }, { 2, 0 } },
			{ { 0, 2 }, { -1, 2 }, { 1, 2 }, { -2, 1 }, { 2, 1 } } };
	/** Coins in the pickup a destroyed brick may leave. */
	public static final int BRICK_MONEY = 10;
	/** Images of the pickup kinds: 0 coins, 1 heal, 2 blocker. */
	public static final int[] PICKUP_ICONS = { 85, 86, 97 };

	public static final int startCoins = 500;
	/** Coins a continue or a leave takes. */
	public static final int continueCost = 20;
	public static final int[] cardCosts = { 100, 150, 150, 200, 250, 300, 300, 350, 400, 450 };
	/** Damage and hp of a tower after their upgrade. */
	public static final int[] damageValues = { 15, 13, 15, 14, 10, 5, 17, 11, 14, 15 };
	public static final int[] hpValues = { 110, 120, 100, 130, 100, 90, 90, 110, 100, 110 };
	/** Price of the four upgrades per tower type: damage, hp, boost, upgrade. */
	public static final int[][] upgradeCosts = {
			{ 50, 50, 100, 150 }, { 60, 60, 120, 180 }, { 60, 60, 120, 180 }, { 70, 70, 140, 200 },
			{ 80, 80, 160, 220 }, { 90, 90, 180, 240 }, { 90, 90, 180, 240 }, { 100, 100, 200, 260 },
			{ 110, 110, 220, 280 }, { 120, 120, 240, 300 } };

	/** Deck building: the ten cards in one row over four pages of 375 px, then the six deck places. */
	public static final int[][] shopPositions = { { 117, 388 }, { 242, 388 }, { 367, 388 }, { 492, 388 }, { 617, 388 },
			{ 742, 388 }, { 867, 388 }, { 992, 388 }, { 1117, 388 }, { 1242, 388 } };
	public static final int[][] boardPositions = { { 65, 610 }, { 135, 610 }, { 205, 610 }, { 275, 610 }, { 345, 610 }, { 415, 610 } };
	/** The four option boxes of the buy and upgrade dialogs. */
	public static final int[][] optionPositions = { { 105, 560 }, { 195, 560 }, { 285, 560 }, { 375, 560 } };
	/** The fifteen level buttons, five rows of three. */
	public static final int[][] gridPositions = { { 100, 170 }, { 240, 170 }, { 380, 170 }, { 100, 290 }, { 240, 290 },
			{ 380, 290 }, { 100, 410 }, { 240, 410 }, { 380, 410 }, { 100, 530 }, { 240, 530 }, { 380, 530 },
			{ 100, 650 }, { 240, 650 }, { 380, 650 } };

	/** Title and close button images of SceneAnimator's scroll modes. */
	public static final int[] titleImageIds = { 16, 15, 16 };
	public static final int[] buttonImageIds = { 18, 18, 18 };
	/** The about page's text and its size. */
	public static final String textBoxContent = "Build a deck of up to six towers and bring it onto the board. "
			+ "Each turn, step the towers left or right, advance the board a row or fire in place: "
			+ "the towers attack the cells in their range, then the bricks they hit move in and fire back.\n"
			+ "Drag a tower onto a free cell to place it. Tap coins to collect them, drag a heal onto a tower.\n"
			+ "Clear every brick to win the level.";
	public static final int textBoxFormat = 24;

	private GameConfig() {
	}
}
