/*
 * Full-screen pop-up that registers itself as the active menu and overlay, starts transparent at y
 * 100 and tweens to y 0 and full alpha over 0.55s. It builds one textured item per label, stacked
 * and centered vertically, each with a MenuItemClick that routes selection to listener by
 * comparing label text. A picture whose name is exactly 8 characters gets a Play entry after
 * Continue and loses Copy. setListener must be called before an item is selected.
 */
package com.renroro.paper.view;

import android.content.Context;
import android.graphics.Color;

import com.ixtafen.paperone.R;
import com.k3d.engine.core.Scene;
import com.k3d.engine.core.Texture;
import easing.Tween;
import easing.TweenValue;
import app.engine.BitmapUtil;
import app.engine.GameContext;
import ixtafen.drawboard.AppState;
import sprite.Node;
import text.TextFactory;

/**
 * Pop-up menu of textured items. The constructor's paperSettings.showBlurBackground is paired with
 * hideBlurBackground in dismiss.
 */
public class PaperMenu extends Node {
	Texture itemSprite;
	PaperSpaceView pageInfo;

	public PaperMenu(PaperSpaceView pageinfo) {
		this.pageInfo = pageinfo;
		AppState.paperSettings.showBlurBackground();
		AppState.paperSettings.setActiveMenu(this);
		GameContext.getOverlay().register(this);
		inverted = true;
		setTouchListener(new DisabledBackHandler(this));
		opacity = 0;
		setY(100);
		Tween.create(this, 0.55f, new TweenValue("y", 0), new TweenValue("alpha", 1));
		buildMenuItems();

		Node maker = new Node();
		maker.inverted = true;
		addChild(maker);
	}

	private void buildMenuItems() {
		Context context = GameContext.getContext();
		String[] menuItemLabels = {
				context.getString(R.string.menu_continue),
				context.getString(R.string.menu_share),
				context.getString(R.string.menu_save_to_album),
				context.getString(R.string.menu_move),
				context.getString(R.string.menu_copy),
				"Set Cover",
				context.getString(R.string.menu_delete),
				context.getString(com.ixtafen.lib.sdk.R.string.cancel),
		};
		// Both lists have 8 entries, so the layout below is the same either way.
		if (pageInfo.currentPicture.getName() != null && pageInfo.currentPicture.getName().length() == 8) {
			menuItemLabels = new String[]{
					context.getString(R.string.menu_continue),
					context.getString(R.string.menu_play),
					context.getString(R.string.menu_share),
					context.getString(R.string.menu_save_to_album),
					context.getString(R.string.menu_move),
					"Set Cover",
					context.getString(R.string.menu_delete),
					context.getString(com.ixtafen.lib.sdk.R.string.cancel),
			};
		}
		itemSprite = new Texture(R.drawable.menu_item, true);
		// n items of height h at a pitch of 1.5h span 1.5nh, and this centers that span; for 8
		// items, h 100 and Scene.height 2000 it gives (2000 - 1200) / 2 = 400.
		final float initialY = (Scene.height - itemSprite.getHeight() * menuItemLabels.length
				- itemSprite.getHeight() * 0.5f * menuItemLabels.length) / 2;
		for (int i = 0; i < menuItemLabels.length; i++) {
			final Node item = new Node(itemSprite.getWidth(), itemSprite.getHeight(), 1, 1);
			item.autoRelease = false;
			// All items draw the one itemSprite texture, released once in onRelease.
			item.shaderProgram(itemSprite.getTexture());
			addChild(item);
			setItemLabel(item, menuItemLabels[i]);
			// The stored label is the exact text MenuItemClick compares, so displayed text and
			// routing always agree.
			item.setLabel(menuItemLabels[i]);
			// With the numbers above, item i sits at -1000 + 400 + 150i, from -600 for the first
			// to 450 for the last.
			item.setY(-Scene.height / 2f + initialY + itemSprite.getHeight() * i * 1.5f);
			item.inverted = true;
			item.setTouchListener(new MenuItemClick(this, item, context));
		}
	}

	MenuListener listener;

	private void setItemLabel(final Node item, String str) {
		item.addChild(new TextFactory(TextFactory.createText(BitmapUtil.getFont(48), "sans", str, Color.rgb(93, 89, 88))));
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	public static interface MenuListener {
		public void onContinue();

		public void onMove();

		public void onShare();

		public void onPlay();

		public void onCopy();

		public void onSaveToAlbum();

		public void onSetCover();

		public void onDelete();
	}

	@Override
	public void dismiss() {
		// Undoes the blur set up in the constructor after leaving the tree.
		detachFromParent();
		AppState.paperSettings.hideBlurBackground();
	}

	@Override
	public void onRelease() {
		itemSprite.release();
	}
}
