/*
 * Stand-in for the game toolkit com.allinone.bftool, which can't be had: the images by number,
 * read from the assets as img/<id>.png.
 */
package com.allinone.bftool.resource;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;

public final class ImageManager {

	/** Set by the game view when it is made. */
	public static AssetManager assets;
	private static final HashMap<Integer, Bitmap> images = new HashMap<>();

	private ImageManager() {
	}

	public static void load(List ids, List extraIds) {
		for (Object id : ids) {
			getImage((Integer) id);
		}
		for (Object id : extraIds) {
			getImage((Integer) id);
		}
	}

	public static void release(List ids, List extraIds) {
		images.keySet().removeAll(ids);
		images.keySet().removeAll(extraIds);
	}

	/** The image, read now if no load has read it. */
	public static Bitmap getImage(int id) {
		Bitmap image = images.get(id);
		if (image == null) {
			image = read("img/" + id + ".png");
			images.put(id, image);
		}
		return image;
	}

	public static Bitmap read(String path) {
		try (InputStream in = assets.open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
