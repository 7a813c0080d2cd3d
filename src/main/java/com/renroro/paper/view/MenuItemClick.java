/*
 * Per-item touch listener: touch-down fades the item, and selection compares the item's label with
 * each menu string to call the matching MenuListener method, then dismisses the menu. Below API
 * 33, saving to the album without write permission reports an event and stores a
 * PermissionCallback in MainPage instead of saving. menu.listener must be set before an item is
 * selected.
 */
package com.renroro.paper.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ixtafen.paperone.R;
import com.renroro.paper.MainPage;
import app.engine.GameContext;
import events.EventReporter;
import events.ReportEvent;
import imageutil.FadeEffect;
import sprite.Node;
import touch.TouchNode.Listener;

class MenuItemClick extends Listener {
	final PaperMenu menu;
	final Node item;
	final Context context;

	MenuItemClick(PaperMenu menu, Node item, Context context) {
		// TouchNode.Listener is an inner class, so menu serves as its enclosing instance.
		menu.super();
		this.menu = menu;
		this.item = item;
		this.context = context;
	}

	@Override
	public boolean onTouchDown() {
		FadeEffect.fadeOut(item);
		return false;
	}

	@Override
	public void onItemSelected() {
		if (item.getLabel().equals(context.getString(R.string.menu_continue))) {
			menu.listener.onContinue();
		}
		// Matches the literal "Set Cover" label that PaperMenu uses, not a string resource.
		if (item.getLabel().equals("Set Cover")) {
			menu.listener.onSetCover();
		}
		if (item.getLabel().equals(context.getString(R.string.menu_delete))) {
			menu.listener.onDelete();
		}
		if (item.getLabel().equals(context.getString(R.string.menu_save_to_album))) {
			int res = ContextCompat.checkSelfPermission(GameContext.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
			// From API 33 on, the permission result is ignored and the save runs at once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (res != PackageManager.PERMISSION_GRANTED)) {
				EventReporter.report(new ReportEvent("main", "requestPermissions"));
				MainPage.PermissionsResultRunnable = new PermissionCallback(this);
			} else
				menu.listener.onSaveToAlbum();
		}
		if (item.getLabel().equals(context.getString(R.string.menu_share)))
			menu.listener.onShare();
		if (item.getLabel().equals(context.getString(R.string.menu_play)))
			menu.listener.onPlay();
		if (item.getLabel().equals(context.getString(R.string.menu_move)))
			menu.listener.onMove();
		if (item.getLabel().equals(context.getString(R.string.menu_copy)))
			menu.listener.onCopy();
		// Runs for every label, so one that matches no branch, such as cancel, only closes the
		// menu.
		menu.dismiss();
	}
}
