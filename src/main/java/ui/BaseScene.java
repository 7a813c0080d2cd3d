/*
 * Gives scenes two hooks with empty defaults for subclasses to override: back pressed with no
 * overlay open, and the scene being hidden.
 */
package ui;

import sprite.Node;

/**
 * A full scene placed in the engine's Scene: a node that FocusStack hands the back key to when no
 * overlay is open.
 */
public class BaseScene extends Node {

	public BaseScene(float w, float h, int segX, int segY) {
		super(w, h, segX, segY);
	}

	/**
	 * Back pressed with no overlay open; FocusStack forgets the scene first, so it sets itself again
	 * to keep handling back.
	 */
	public void onBackPressed() {
	}

	public void onSceneHide() {
	}
}
