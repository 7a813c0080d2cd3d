/*
 * Shows a cover bitmap decoded off the main thread from a file in the app files directory, a named
 * png through BitmapUtil, or an entry of zipFile. startLoad posts to the main looper, which
 * creates an AsyncTask; its result is handed to GameContext.getPhysics() to be wrapped in a Node,
 * scaled and faded in while the spinner is hidden. The loading, taskRunning and stamp fields let
 * cancelLoad stop or undo a load at any stage. spinner, and zipFile when fromCustomFile is false,
 * must be assigned before a load reaches them.
 */
package com.renroro.paper.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import easing.Tween;
import easing.TweenValue;
import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.GameState;
import ixtafen.drawboard.LogUtil;
import sprite.Node;
import text.TextFactory;
import util2.StreamUtil;

public class CoverImageView extends Node {
	protected Node coverView;
	TextFactory labelHolder;
	ZipFile zipFile;
	String coverName;
	String customCoverPath;
	/**
	 * Stays true after a load finishes, so a new startLoad proceeds only once cancelLoad clears
	 * it; setCoverName therefore cancels before starting.
	 */
	boolean loading = false;
	boolean taskRunning = false;
	public Node spinner;
	private AsyncTask loadTask;
	/**
	 * Incremented by each startLoad so the posted runnable can tell whether it still belongs to
	 * the latest load.
	 */
	long stamp = -1;
	public String coverPath;
	boolean fromCustomFile;

	public CoverImageView() {
	}

	public CoverImageView(String coverPath, String customCoverPath, boolean fromCustomFile) {
		this.coverName = coverPath;
		this.fromCustomFile = fromCustomFile;
		this.customCoverPath = customCoverPath;
		LogUtil.logError("customcoverPath:"+this.customCoverPath);
	}

	public Node getCoverView() {
		return coverView;
	}

	public void setCoverName(String name) {
		this.coverName = name;
		cancelLoad();
		startLoad();
	}

	public void setCoverPath(String path) {
		this.customCoverPath = path;
		setCoverName(coverName);
	}

	public void cancelLoad() {
		if (loading) {
			// While the task runs it is cancelled, so AsyncTask skips onPostExecute and no cover
			// is added.
			if (taskRunning) {
				if (loadTask != null)
					loadTask.cancel(true);
			} else {
				// After a finished load the shown cover is removed and the spinner shown again,
				// restoring the waiting state.
				if (coverView != null) {
					coverView.detachFromParent();
					coverView = null;
				}
				try {
					spinner.setVisible(true);
				} catch (Exception e) {
					return;
				}
			}
			loading = false;
		}
	}

	public void setCustomCoverPath(String path) {
		this.customCoverPath = path;
	}

	public void setLabelView(TextFactory label) {
		labelHolder = label;
	}

	public void startLoad() {
		if (loading || coverName == null)
			return;
		loading = true;
		taskRunning = true;
		final long loadStamp = ++stamp;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Skips a load that was cancelled or replaced before its task was created.
				if (!loading || stamp != loadStamp)
					return;
				loadTask = new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... voids) {
						try {
							Bitmap b = null;
							if (fromCustomFile) {
								if(customCoverPath!=null){
									// The decoded file is copied into a mutable ARGB_8888 bitmap.
									b = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + customCoverPath)
											.copy(Bitmap.Config.ARGB_8888, true);
								}else {
									b = BitmapUtil.loadBitmap(
											GameContext.getContext(), coverName + ".png");
								}
							} else {
								try {
									// Reads the zip entry named by coverName; an IOException
									// leaves b null.
									InputStream inputStream = zipFile.getInputStream(zipFile.getEntry(coverName));
									b = BitmapFactory.decodeStream(inputStream);
									StreamUtil.close(inputStream);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							return b;
						}catch (Exception exception){
							return BitmapUtil.loadBitmap(GameContext.getContext(), coverName + ".png");
						}
					}

					@Override
					protected void onPostExecute(final Bitmap b) {
						// Cleared before the scene work is posted, so from here cancelLoad takes
						// the remove-cover path.
						taskRunning = false;
						GameContext.getPhysics().post(new Runnable() {
							@Override
							public void run() {
								try {
									spinner.setVisible(false);
								} catch (Exception e) {
									// If the spinner cannot be hidden, the bitmap is dropped
									// without a Node.
									return;
								}
								coverView = new Node(b);
								// Fixes the drawn width at 662 * GameState.scale; with scale 1 and
								// a 331-pixel-wide bitmap, scale is 2.
								float scale = 662f * GameState.scale / b.getWidth();
								coverView.setScaleXY(scale, scale);
								addChild(coverView);
								coverView.opacity = 0;
								Tween.create(coverView, 0.5f, new TweenValue("alpha", 1));
							}
						});
						GameContext.getGlView().requestRender();
					}
				}.execute();
			}
		});
	}

	/**
	 * Draws the text at font size 55 in off-white into labelHolder, which must be set through
	 * setLabelView first, then offsets its first child by half the text width plus that child's
	 * touchX.
	 */
	public void showTitle(String str) {
		Bitmap b = TextFactory.createText(BitmapUtil.getFont(55), "sans", str, Color.rgb(244, 243, 239));
		labelHolder.updateBitmap(b, true);
		labelHolder.getChildAt(0).setX(b.getWidth() / 2 + labelHolder.getChildAt(0).touchX);
	}
}
