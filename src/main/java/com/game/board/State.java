package com.game.board;

/**
 * The sprite action rows of towers and bricks.
 */
public final class State {

	public static final int IDLE = 0;
	public static final int HIT = 1;
	public static final int DIE = 2;
	public static final int ATTACK_UP = 3;
	public static final int ATTACK_DOWN = 4;
	public static final int ATTACK_LEFT = 5;
	public static final int ATTACK_RIGHT = 6;

	private State() {
	}
}
