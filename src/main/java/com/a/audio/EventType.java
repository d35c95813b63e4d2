package com.a.audio;

/**
 * SoundManager's states, the keys of the effects it loads from R.raw.au0 to au8, and the game's
 * events, each played with one of those effects.
 */
public final class EventType {

	public static final int STATE_RELEASED = 0;
	public static final int STATE_READY = 1;

	public static final int SOUND_AU0 = 0;
	public static final int SOUND_AU1 = 1;
	public static final int SOUND_AU2 = 2;
	public static final int SOUND_AU3 = 3;
	public static final int SOUND_AU4 = 4;
	public static final int SOUND_AU5 = 5;
	public static final int SOUND_AU6 = 6;
	public static final int SOUND_AU7 = 7;
	public static final int SOUND_AU8 = 8;

	public static final int CLICK = SOUND_AU0;
	public static final int PURCHASE = SOUND_AU1;
	public static final int FIRE = SOUND_AU2;
	public static final int FAIL = SOUND_AU3;
	public static final int CLEAR = SOUND_AU4;
	public static final int HIT = SOUND_AU5;
	public static final int UPGRADE = SOUND_AU6;
	public static final int COLLECT = SOUND_AU7;
	public static final int HEAL = SOUND_AU8;

	private EventType() {
	}
}
