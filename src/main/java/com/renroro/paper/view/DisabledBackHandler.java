/*
 * Touch listener for the menu body whose onTouchDown always returns false.
 */
package com.renroro.paper.view;

import touch.TouchNode.Listener;

class DisabledBackHandler extends Listener {
	final PaperMenu menu;

	DisabledBackHandler(PaperMenu menu) {
		menu.super();
		this.menu = menu;
	}

	@Override
	public boolean onTouchDown() {
		return false;
	}
}
