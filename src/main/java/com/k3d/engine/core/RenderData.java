/*
 * Holds a node's texture name list; with only these mutators it holds zero or one name.
 */
package com.k3d.engine.core;

import java.util.ArrayList;

/**
 * The texture names a node is drawn with. Clones of a node share it.
 */
public class RenderData {
	private final ArrayList<String> textures = new ArrayList<String>();

	public RenderData() {
	}

	/**
	 * Makes name the only texture.
	 */
	public void setTexture(String name) {
		textures.clear();
		textures.add(name);
	}

	public void release() {
		textures.clear();
	}
}
