/*
 * Plays a cover-selection intro: a frame strip holding a prompt text slides in from beyond one
 * scene edge, while a thumbnail of the current picture drops in, tilted, from beyond the opposite
 * edge. playExitAnimation moves the thumbnail onto a CoverImageView and pulses that view's scale,
 * then calls the completion listener and fades this node out before detaching it. dismiss skips
 * the motion and runs the same ending. setOnCompleteListener must be called before either ending
 * runs, because both call completeListener directly.
 */
package com.renroro.paper.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixtafen.paperone.R;
import com.k3d.engine.core.Scene;
import com.k3d.engine.core.Texture;
import animation.AnimationListener;
import easing.Tween;
import easing.TweenValue;
import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.GameState;
import ixtafen.drawboard.AppState;
import sprite.Node;
import text.TextFactory;
import shape.BitmapLoader;

public class CoverEntryView extends Node {
	Node coverImage;
	Texture frameSprite;

	public CoverEntryView() {
		GameContext.getOverlay().register(this);
		frameSprite = new Texture(R.drawable.movelayer_top_bg, true);
		Node frameSprite2 = new Node(Scene.width, frameSprite.getHeight(), 1, 1);
		frameSprite2.shaderProgram(frameSprite.getTexture());
		// The center starts half the strip's height past -Scene.height/2, so the whole strip
		// begins off-scene; the tween moves it by one height so its edge lands on the scene edge.
		frameSprite2.setY(-Scene.height / 2f - frameSprite2.height / 2f);
		addChild(frameSprite2);
		Tween.create(frameSprite2, 0.5f, new TweenValue("y", -Scene.height / 2f + frameSprite2.height / 2f));
		Bitmap textBitmap = TextFactory.createDefaultText((int) (GameState.scale * 52), "",
				GameContext.getContext().getString(R.string.select_space));
		frameSprite2.addChild(new TextFactory(textBitmap, true));

		// With no small path stored, the thumbnail name is derived from the picture's path and
		// read from the app files directory; otherwise the stored small path is decoded directly.
		if (AppState.pictureEntity.getSmallpath() == null)
			coverImage = new Node(BitmapFactory.decodeFile(
					GameContext.getContext().getFilesDir() + "/" + resolveSmallPath(AppState.pictureEntity.getPath())));
		else
			coverImage = new Node(BitmapLoader.decodeBitmap(AppState.pictureEntity.getSmallpath()));

		addChild(coverImage);
		// Starts one full image height past +Scene.height/2 at -30 degrees; after a 0.2s delay the
		// tween brings it to a quarter-height inside that edge, turned to 15 degrees.
		coverImage.setY(Scene.height / 2f + coverImage.height);
		coverImage.setRotationZ(-30f);
		Tween.create(coverImage, 0.5f, new TweenValue("y", Scene.height / 2f - coverImage.height / 4f),
				new TweenValue("rotationZ", 15f), new TweenValue("delay", 0.2f));
	}

	// The path is either JSON holding the small image name or a plain name to prefix with "small_".
	private String resolveSmallPath(String path) {
		String str = null;
		try {
			str = new JSONObject(path).getString("small");
		} catch (JSONException e) {
			// A path that is not a JSON object, or one without "small", lands here; for example
			// "p1.png" becomes "small_p1.png".
			str = "small_" + path;
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fades alpha to 0 over 0.5s and only then detaches, so the node stays in the tree until the
	 * fade ends.
	 */
	private void fadeOutAndFinish() {
		Tween.create(this, 0.5f, new TweenValue("alpha", 0)).setOnComplete(new AnimationListener() {
			@Override
			public void onComplete() {
				detachFromParent();
			}
		});
	}

	public void setOnCompleteListener(CompleteListener listener) {
		completeListener = listener;
	}

	CompleteListener completeListener;

	public static interface CompleteListener {
		public void onComplete();
	}

	/**
	 * The thumbnail slides to the target's x from BitmapUtil.computeX, y 0 and no rotation, over
	 * 0.5s, alongside the target's scale pulse.
	 */
	public void playExitAnimation(CoverImageView targetView) {
		Tween.create(coverImage, 0.5f, new TweenValue("x", BitmapUtil.computeX(targetView)), new TweenValue("y", 0),
				new TweenValue("rotationZ", 0));

		// The target grows to 1.2 over 0.3s after 0.1s, then shrinks back to 1 over 0.5s; only
		// after the shrink do the listener and fade run, about 0.9s in.
		final Tween tween = Tween.create(targetView, 0.3f, new TweenValue("delay", 0.1f), new TweenValue("scaleX", 1.2f),
				new TweenValue("scaleY", 1.2f));
		tween.setOnComplete(new AnimationListener() {
			@Override
			public void onComplete() {
				Tween.create(tween.target, 0.5f, new TweenValue("scaleX", 1), new TweenValue("scaleY", 1))
						.setOnComplete(new AnimationListener() {
							@Override
							public void onComplete() {
								completeListener.onComplete();
								fadeOutAndFinish();
							}
						});
			}
		});
	}

	@Override
	public void dismiss() {
		completeListener.onComplete();
		fadeOutAndFinish();
	}

	/**
	 * Releases the frame texture; the thumbnail bitmap is not released here.
	 */
	@Override
	public void onRelease() {
		frameSprite.release();
	}
}
