/*
 * Holds one uploaded bitmap: the constructors read its size, hand the bitmap to TextureManager for
 * a generated name, and keep that name. After that it exposes only the name and the size.
 */
package com.k3d.engine.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.engine.GameContext;

/**
 * A GL texture made from a drawable or a bitmap, shared by the nodes that draw it. Its handle is
 * the texture name that nodes take in setTexture. release (or recycle) deletes it.
 */
public class Texture {
	private final String name;
	private final int width;
	private final int height;

	/**
	 * The decoded drawable is freed once uploaded when recycle is set.
	 */
	public Texture(int drawableRes, boolean recycle) {
		this(BitmapFactory.decodeResource(GameContext.getContext().getResources(), drawableRes), recycle);
	}

	/**
	 * recycle frees the bitmap once uploaded.
	 */
	public Texture(Bitmap bitmap, boolean recycle) {
		// The size is read before the upload because, with recycle set, the bitmap is freed inside
		// addTexture.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		name = GameContext.getTextures().addTexture(bitmap, recycle);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getTexture() {
		return name;
	}

	/**
	 * Same value as getTexture.
	 */
	public String getTextureId() {
		return name;
	}

	public void release() {
		GameContext.getTextures().delete(name);
	}

	public void recycle() {
		release();
	}
}
