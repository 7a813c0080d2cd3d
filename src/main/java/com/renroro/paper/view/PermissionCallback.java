/*
 * Runnable kept for a storage permission result; running it calls the menu listener's
 * onSaveToAlbum.
 */
package com.renroro.paper.view;

class PermissionCallback implements Runnable {
	final MenuItemClick itemClick;

	PermissionCallback(MenuItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public void run() {
		itemClick.menu.listener.onSaveToAlbum();
	}
}
