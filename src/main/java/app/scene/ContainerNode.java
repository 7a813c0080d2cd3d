/*
 * Scene node that owns an ordered child list and keeps each child's parent and renderer links in
 * step with that list. Adding sets the child's parent to this container and hands it the
 * container's current renderer. Removal unlinks the child, calls release(), dispose() and
 * onRemoved(), and kills its tweens. Before that, removal walks the child's own children from last
 * to first and removes the ones that are containers, so nested containers are torn down before the
 * node that holds them.
 */
package app.scene;

import com.k3d.engine.core.RenderData;
import com.k3d.engine.core.ShortIndexBuffer;
import com.k3d.engine.core.VertexAttributes;

import easing.Tween;

import app.container.NodeContainer;

import java.util.ArrayList;

public class ContainerNode extends SceneNode implements NodeContainer {

    /**
     * Node with no capacity: zero vertex and index limits, and normals, texture coordinates and
     * color all turned off.
     */
    public ContainerNode() {
        super(0, 0, false, false, false);
    }

    /**
     * Node with the given capacity and all three optional vertex attributes turned on.
     */
    public ContainerNode(int vertexLimit, int indexLimit) {
        super(vertexLimit, indexLimit, true, true, true);
    }

    @Override
    public float getRadius() {
        return this.radius;
    }

    @Override
    public void removeChild() {
        // With no parent, removeChild(this) still walks this node's container children and removes
        // each one from this list. It then returns false at its null-parent check, so release() is
        // what frees this node itself.
        if (getParent() == null) {
            this.removeChild(this);
            this.release();
        } else {
            getParent().removeChild(this);
        }
    }

    @Override
    public ArrayList<SceneNode> getChildren() {
        return children;
    }

    @Override
    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    @Override
    public int getChildCount() {
        return this.children.size();
    }

    @Override
    public float[] getModelViewMatrix() {
        return modelViewMatrix;
    }

    public ContainerNode(VertexAttributes attributes, ShortIndexBuffer buffers, RenderData renderData) {
        super(attributes, buffers, renderData);
    }

    @Override
    public int indexOf(SceneNode node) {
        return this.children.indexOf(node);
    }

    /**
     * ArrayList.add(index, …) accepts 0 through getChildCount() and throws
     * IndexOutOfBoundsException outside that range. The child takes this container's renderer as
     * it is now, which may be null.
     */
    public void addChildAt(SceneNode sceneNode, int index) {
        this.children.add(index, sceneNode);
        sceneNode.setParent(this);
        sceneNode.setRenderer(this.getRenderer());
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public SceneNode removeChildAt(int index) {
        SceneNode node = this.children.remove(index);
        if (node.children.size() > 0) {
            // Walks from the last child down because removeChild takes each one out of
            // node.children, and that would shift later indices in a forward loop. Only children
            // that are containers are taken out; other children stay in node's list.
            for (int i = node.children.size() - 1; i >= 0; --i) {
                SceneNode child = node.children.get(i);
                if (child instanceof ContainerNode) {
                    this.removeChild(child);
                }
            }
        }
        // The parent is cleared before release(), so releaseResources does not call back into a
        // parent's removeChild for this node.
        node.setParent(null);
        node.setRenderer(null);
        node.release();
        node.dispose();
        node.onRemoved();
        Tween.killTweensOf(node);
        return node;
    }

    /**
     * Children are cloned too, so the original keeps its own.
     */
    @Override
    public ContainerNode clone() {
        VertexAttributes attributesCopy = attributes.clone();
        ShortIndexBuffer buffersCopy = buffers.clone();
        ContainerNode container = new ContainerNode(attributesCopy, buffersCopy, renderData);
        container.getTranslation().a = getTranslation().a;
        container.getTranslation().b = getTranslation().b;
        container.getTranslation().c = getTranslation().c;
        container.getRotation().a = getRotation().a;
        container.getRotation().b = getRotation().b;
        container.getRotation().c = getRotation().c;
        container.getScale().a = getScale().a;
        container.getScale().b = getScale().b;
        container.getScale().c = getScale().c;
        // node.clone() dispatches to ContainerNode.clone for container children, so the whole
        // subtree is copied. The new container has no renderer yet, so each cloned child gets a
        // null renderer from addChild.
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode node = getChildAt(i);
            container.addChild(node.clone());
        }
        return container;
    }

    public ArrayList<SceneNode> getChildList() {
        return this.children;
    }

    @Override
    public SceneNode getChildAt(int index) {
        return this.children.get(index);
    }

    public void addChild(SceneNode sceneNode) {
        this.children.add(sceneNode);
        sceneNode.setParent(this);
        sceneNode.setRenderer(this.getRenderer());
    }

    @Override
    public boolean isHighlighted() {
        return this.highlighted;
    }

    @Override
    public boolean removeChild(SceneNode child) {
        // Same bottom-up walk as in removeChildAt: container grandchildren are removed from child
        // first, starting at the last index.
        if (child.children.size() > 0) {
            for (int i = child.children.size() - 1; i >= 0; --i) {
                SceneNode subChild = child.children.get(i);
                if (subChild instanceof ContainerNode) {
                    this.removeChild(subChild);
                }
            }
        }
        boolean removed = false;
        // A child with no parent is in no list, so nothing is released and false comes back. A
        // child with a parent is taken out of its own parent's list, whichever container that is,
        // not necessarily this one.
        if (child.getParent() == null) {
            removed = false;
        } else {
            removed = child.getParent().getChildren().remove(child);
        }
        if (removed) {
            child.setParent(null);
            child.setRenderer(null);
            child.release();
            child.dispose();
            child.onRemoved();
            Tween.killTweensOf(child);
        }
        return removed;
    }
}
