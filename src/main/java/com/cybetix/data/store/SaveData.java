package com.cybetix.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.joniy.c.zhym.BFFAActivity;

/**
 * The two save slots, A and B, kept in the activity's SharedPreferences. A slot's stats are {0
 * empty / 1 played / 2 coins bought, levels completed, coins, mode}; its cards are the six tower
 * types of its deck, -1 for an empty place. The getters hand out the arrays themselves.
 */
public final class SaveData {

	private static int[] statsA = new int[4];
	private static int[] statsB = new int[4];
	private static int[] cardsA = emptyCards();
	private static int[] cardsB = emptyCards();

	private SaveData() {
	}

	public static int[] getStatsA() {
		return statsA;
	}

	public static int[] getStatsB() {
		return statsB;
	}

	public static int[] getCardsA() {
		return cardsA;
	}

	public static int[] getCardsB() {
		return cardsB;
	}

	public static void setStatsA(int[] stats) {
		statsA = stats;
	}

	public static void setStatsB(int[] stats) {
		statsB = stats;
	}

	public static void setCardsA(int[] cards) {
		cardsA = cards;
	}

	public static void setCardsB(int[] cards) {
		cardsB = cards;
	}

	/** Empties slot A and saves. */
	public static void resetA() {
		statsA = new int[4];
		cardsA = emptyCards();
		save();
	}

	public static void resetB() {
		statsB = new int[4];
		cardsB = emptyCards();
		save();
	}

	/** Reads both slots back; a slot never saved stays empty. */
	public static void load() {
		SharedPreferences prefs = prefs();
		statsA = read(prefs, "statsA", new int[4]);
		statsB = read(prefs, "statsB", new int[4]);
		cardsA = read(prefs, "cardsA", emptyCards());
		cardsB = read(prefs, "cardsB", emptyCards());
	}

	public static void save() {
		prefs().edit()
				.putString("statsA", write(statsA))
				.putString("statsB", write(statsB))
				.putString("cardsA", write(cardsA))
				.putString("cardsB", write(cardsB))
				.apply();
	}

	private static SharedPreferences prefs() {
		return BFFAActivity.instance.getSharedPreferences("save", Context.MODE_PRIVATE);
	}

	private static int[] emptyCards() {
		return new int[] { -1, -1, -1, -1, -1, -1 };
	}

	private static int[] read(SharedPreferences prefs, String key, int[] empty) {
		String saved = prefs.getString(key, null);
		if (saved == null) {
			return empty;
		}
		String[] parts = saved.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	private static String write(int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			text.append(i > 0 ? "," : "").append(values[i]);
		}
		return text.toString();
	}
}
