/*
 * Keeps overlays in the order they opened and answers the back key. register appends a node and,
 * one physics step later, adds it to the scene if it is still registered and has no parent.
 * unregister drops it. dispatchBack walks from newest to oldest, skips overlays no longer attached
 * and hands back to the first attached one. The scene's back handler is used at most once per
 * setBackHandler.
 */
package app.engine2;

import java.util.ArrayList;

import app.engine.GameContext;
import app.scene.SceneNode;
import sprite.Node;
import ui.BaseScene;

/**
 * The back stack of the scene (GameContext.getOverlay()): overlays register when they open and
 * leave when they are released. Back goes to the newest overlay still in the scene, else once to
 * the scene's back handler.
 */
public class FocusStack {
	private final ArrayList<Node> overlays = new ArrayList<Node>();
	private BaseScene backHandler;

	public FocusStack() {
	}

	/**
	 * Adds node on top. An overlay that its creator has not put anywhere by the next frame is added
	 * to the scene.
	 */
	public void register(final Node node) {
		overlays.add(node);
		GameContext.getPhysics().post(new Runnable() {
			@Override
			public void run() {
				// Skips the node if it was unregistered or placed by its creator in the meantime.
				if (node.getParent() == null && overlays.contains(node)) {
					GameContext.getScene().addChild(node);
				}
			}
		});
	}

	/**
	 * Forgets node; nodes that never registered are ignored.
	 */
	public void unregister(SceneNode node) {
		overlays.remove(node);
	}

	public void setBackHandler(BaseScene scene) {
		backHandler = scene;
	}

	public void dispatchBack() {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Node top = overlays.get(i);
			if (top.getParent() != null) {
				top.onBack();
				return;
			}
		}
		if (backHandler != null) {
			BaseScene scene = backHandler;
			// Cleared before the call, so a second back press does nothing until a handler is set
			// again.
			backHandler = null;
			scene.onBackPressed();
		}
	}
}
