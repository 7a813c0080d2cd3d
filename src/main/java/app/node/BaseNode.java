/*
 * Holds what every node shares so parents and the renderer can call it. Several getters cast this
 * to SceneNode and read its fields, which is why SceneNode must be the only subclass. update
 * forwards to onUpdate. removeFromParent forwards to detachFromParent, which calls removeChild
 * only when a parent exists.
 */
package app.node;

import app.container.NodeContainer;
import app.scene.SceneNode;
import easing.Tween;

/**
 * Base of SceneNode (and only of SceneNode): the size, the per-frame hook and the parent-side
 * calls every node answers.
 */
public abstract class BaseNode {
    /**
     * Size in pixels, the same values as touchX/touchY for sized nodes.
     */
    public float width;
    public float height;

    public abstract NodeContainer getParent();

    public abstract void removeChild();

    public abstract boolean sameAs(Object other);

    public abstract void onUpdate();

    /**
     * Called by the renderer once a frame for every node in the scene.
     */
    public void update() {
        onUpdate();
    }

    public boolean sameNode(SceneNode other) {
        return sameAs(other);
    }

    /**
     * Called after the node was taken out of its parent and released.
     */
    public void onRemoved() {
    }

    /**
     * Takes the node out of its parent, which releases it. Does nothing without a parent.
     */
    public void detachFromParent() {
        if (getParent() != null) {
            // The guard keeps removeChild from running on a node that is already detached.
            removeChild();
        }
    }

    public void removeFromParent() {
        detachFromParent();
    }

    /**
     * True while a tween runs on this node.
     */
    public boolean isAnimated() {
        // Searches the running tweens for this node; -1 means none is running.
        return Tween.indexOfTween((SceneNode) this) != -1;
    }

    public float getRadius() {
        return ((SceneNode) this).radius;
    }

    public float[] getMvpMatrix() {
        return ((SceneNode) this).mvpMatrix;
    }

    public float[] getModelViewMatrix() {
        return ((SceneNode) this).modelViewMatrix;
    }

    public boolean isHighlighted() {
        return ((SceneNode) this).highlighted;
    }
}
