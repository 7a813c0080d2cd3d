/*
 * Node placed at the given y that adds one empty child, contentView, for panel content; its
 * listener interface declares no methods.
 */
package com.renroro.paper.view;

import sprite.Node;

public class PaperPanel extends Node {
	public boolean scrollable = false;
	Node contentView;
	PanelListener listener;

	public PaperPanel(float bottom) {
		setY(bottom);
		contentView = new Node();
		addChild(contentView);
	}

	public void setPanelListener(PanelListener listener) {
		this.listener = listener;
	}

	public static interface PanelListener {

	}
}
