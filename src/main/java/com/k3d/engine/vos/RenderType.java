/*
 * Has a single value, TRIANGLES.
 */
package com.k3d.engine.vos;

/**
 * How a node's vertices are drawn.
 */
public enum RenderType {
	TRIANGLES
}
