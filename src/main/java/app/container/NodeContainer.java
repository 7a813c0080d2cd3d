/*
 * A shared view of a child list for nodes and the scene. Code that walks up parents stops at the
 * first container that is not a SceneNode, which is the scene.
 */
package app.container;

import java.util.ArrayList;

import app.scene.SceneNode;

/**
 * Something that holds child nodes: a container node or the scene itself. A node's parent is one.
 */
public interface NodeContainer {
	ArrayList<SceneNode> getChildren();

	SceneNode getChildAt(int index);

	int getChildCount();

	int indexOf(SceneNode node);

	/**
	 * Takes the child out and tears it down (release, dispose, tweens killed).
	 */
	boolean removeChild(SceneNode child);
}
