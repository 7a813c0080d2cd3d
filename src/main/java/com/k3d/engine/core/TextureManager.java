/*
 * Keeps a map from texture name to TextureInfo, which holds the GL id, the last uploaded size and
 * a reference count. addTexture makes a GL id the first time a name is seen and uploads into that
 * same id afterwards, so an id stays fixed while its name is mapped. acquire and release move the
 * count, and delete drops the map entry and the GL texture together.
 */
package com.k3d.engine.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;

/**
 * The texture manager (GameContext.getTextures()): bitmaps uploaded to GL textures under a name.
 * Each node that sets a texture holds a reference, taken through FrameBufferManager.loadTexture;
 * the texture is deleted when the last node releases it, or at once by its owner
 * (Texture.release). Uploads need the GL context current on the calling thread.
 */
public class TextureManager {

	public static class TextureInfo {
		/**
		 * GL texture id; 0 for a name that holds no texture.
		 */
		public int index;
		public int width;
		public int height;
		/**
		 * Starts at 0, and only acquire raises it. Two acquires give 2: one release leaves 1 and
		 * keeps the texture, and a second release deletes it.
		 */
		int refs;
	}

	private final HashMap<String, TextureInfo> textures = new HashMap<String, TextureInfo>();
	private int nameCount;

	/**
	 * Uploads bmp under a new name and returns the name.
	 */
	public String addTexture(Bitmap bmp, boolean recycle) {
		// Pre-increment, so the first generated name is texture1.
		String name = "texture" + (++nameCount);
		addTexture(bmp, name, recycle);
		return name;
	}

	/**
	 * Uploads bmp under name, replacing what the name held. recycle frees the bitmap afterwards.
	 */
	public void addTexture(Bitmap bmp, String name, boolean recycle) {
		TextureInfo info = textures.get(name);
		if (info == null) {
			info = new TextureInfo();
			int[] ids = new int[1];
			// A known name keeps its id, so nodes that already hold it draw the new pixels.
			GLES20.glGenTextures(1, ids, 0);
			info.index = ids[0];
			textures.put(name, info);
		}
		upload(info, bmp, recycle);
	}

	public void updateTexture(Bitmap bmp, String name, boolean recycle) {
		addTexture(bmp, name, recycle);
	}

	public int getTextureCount() {
		return textures.size();
	}

	/**
	 * A font's glyphs are a texture named by the font path.
	 */
	public void releaseFont(String path) {
		release(path);
	}

	/**
	 * Takes a reference on the texture. An unknown name gives an empty info (index 0).
	 */
	public TextureInfo acquire(String name) {
		TextureInfo info = textures.get(name);
		if (info == null) {
			// The empty info is never put in the map and counts no reference.
			return new TextureInfo();
		}
		info.refs++;
		return info;
	}

	/**
	 * Drops a reference; the last one deletes the texture.
	 */
	public void release(String name) {
		TextureInfo info = textures.get(name);
		// A name never acquired has 0 refs, so one release takes it to -1 and deletes it.
		if (info != null && --info.refs <= 0) {
			delete(name);
		}
	}

	/**
	 * Deletes the texture whatever references remain.
	 */
	public void delete(String name) {
		TextureInfo info = textures.remove(name);
		if (info != null) {
			GLES20.glDeleteTextures(1, new int[]{info.index}, 0);
		}
	}

	private static void upload(TextureInfo info, Bitmap bmp, boolean recycle) {
		info.width = bmp.getWidth();
		info.height = bmp.getHeight();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, info.index);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// texImage2D copies the pixels into GL, so the bitmap can be recycled right after it; the
		// texture stays bound afterwards.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		if (recycle) {
			bmp.recycle();
		}
	}
}
