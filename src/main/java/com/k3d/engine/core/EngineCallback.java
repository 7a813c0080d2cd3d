/*
 * Releases the texture registered under a material's name when the engine frees that material.
 */
package com.k3d.engine.core;

import app.engine.GameContext;

/**
 * Frees what a node loaded besides its geometry. A material is drawn from the texture of the same
 * name.
 */
public class EngineCallback {
	public void releaseMaterial(String name) {
		GameContext.getTextures().release(name);
	}
}
