/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: the sprite sheets by
 * sprite type, read from the assets as sprite/<type>.png.
 */
package com.allinone.bftool.sprite;

import android.graphics.Bitmap;

import com.allinone.bftool.resource.ImageManager;

import java.util.HashMap;

public final class SpriteCache {

	public static final SpriteCache shared = new SpriteCache();

	private final HashMap<Integer, Bitmap> sheets = new HashMap<>();

	public void load(int[] types) {
		for (int type : types) {
			getSheet(type);
		}
	}

	public void clear() {
		sheets.clear();
	}

	/** The sheet, read now if no load has read it. */
	Bitmap getSheet(int type) {
		Bitmap sheet = sheets.get(type);
		if (sheet == null) {
			sheet = ImageManager.read("sprite/" + type + ".png");
			sheets.put(type, sheet);
		}
		return sheet;
	}
}
