/*
 * Base node of the scene graph. It holds geometry (vertex attributes, an index buffer and render
 * data), a transform kept as translation, rotation and scale vectors, render flags, GL buffer ids
 * and a set of 4x4 matrices. The counting constructor gives each node a new id and builds its own
 * perspective projection and view matrices; the three-argument constructor only takes existing
 * geometry. Position setters convert through BitmapUtil, while rotation and scale setters store
 * values as given, and each then calls markDirty. Teardown goes through release, which frees
 * fonts, textures, materials and the overlay registration around releaseResources; that deletes GL
 * buffers, detaches the node from its parent and nulls the transform and matrices.
 */
package app.scene;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import app.engine.BitmapUtil;
import app.engine.GameContext;

import com.k3d.engine.core.EngineRenderer;
import com.k3d.engine.core.RenderData;
import com.k3d.engine.core.Scene;
import com.k3d.engine.core.ShortIndexBuffer;
import com.k3d.engine.core.VertexAttributes;
import com.k3d.engine.vos.RenderType;

import app.node.BaseNode;

import app.container.NodeContainer;

import java.util.ArrayList;

import app.math.AppHolder;
import color.ColorValue;
import app.math.Vector3;

public class SceneNode extends BaseNode {
    private RenderType renderType = RenderType.TRIANGLES;
    public int vertexCount;
    public int indexCount;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean hidden = false;
    private boolean focusable = false;
    public int startVertexIndex;
    private boolean receiveShadow = true;
    private boolean lit = true;
    private boolean transparent = false;
    private boolean cullBackFace = false;
    private boolean depthTest = true;
    private ColorValue color = new ColorValue();
    private Vector3 translation = new Vector3(0f, 0f, 0f);
    private Vector3 rotation = new Vector3(0f, 0f, 0f);
    private Vector3 scale = new Vector3(1f, 1f, 1f);
    private String label;
    private float pointSize = 3f;
    private boolean cullEnabled = true;
    private float alpha = 1f;
    private boolean initialized = false;
    /**
     * Child list of this node. ContainerNode's add and remove methods change it in place, and the
     * removal walks read it on any SceneNode.
     */
    public ArrayList<SceneNode> children = new ArrayList<SceneNode>();
    protected boolean needsUpdate = false;
    private NodeContainer parent;
    public float pivotX = 0f;
    public float pivotY = 0f;
    public float touchX = 0f;
    public float touchY = 0f;
    public float[] modelMatrix = new float[16];
    public float[] normalMatrix = new float[16];
    public float[] modelViewMatrix = new float[16];
    public float[] viewMatrix = new float[16];
    public float[] projectionMatrix = new float[16];
    public float[] mvMatrix = new float[16];
    public float[] mvpMatrix = new float[16];
    public float[] worldMatrix = new float[16];
    public float[] inverseWorldMatrix = new float[16];
    public float[] tempMatrix = new float[16];
    /**
     * Each GL buffer id uses -1 for no buffer; releaseResources deletes only ids other than -1.
     */
    public int vertexBufferId = -1;
    public int textureBufferId = -1;
    public int uvBufferId = -1;
    public int indexBufferId = -1;
    public int textureId;
    public int framebufferId;
    public int indexOffset;
    public int shaderProgram;
    public int layer;
    public boolean textureLoaded = false;
    public boolean boundsDirty = false;
    public boolean soundLoaded = false;
    public float opacity = 1.0f;
    /**
     * Counter shared by all nodes. The counting constructor pre-increments it, so the first such
     * node gets id 1, while nodes made by the three-argument constructor keep id 0.
     */
    public static int instanceCount;
    public boolean inverted = false;
    public boolean flipX = false;
    public boolean flipY = false;
    public SurfaceTexture surfaceTexture;
    public boolean depthWrite = false;
    public boolean blendEnabled = false;
    public boolean stencilEnabled = false;
    public String textureName;
    public boolean destroyed;
    /**
     * Starts true, and markDirty returns at once while it is true.
     */
    public boolean dirty = true;
    public boolean hasFontPath = false;
    public String fontPath = null;
    public boolean autoRelease = true;
    public AppHolder cachedMatrixA;
    public AppHolder cachedMatrixB;
    public AppHolder cachedBounds;
    public AppHolder cachedNormals;
    public String materialName;
    public int drawMode = EngineRenderer.rotationOrder;
    public boolean hovered;
    public boolean highlighted;
    public int clipWidth;
    public int clipHeight;
    public int renderOrder = 1;
    public boolean selectedFlag;
    public boolean hasPendingUpdate;
    public int textureIndex;
    public float cameraScale = 1f;
    public float radius;
    public int drawCount = 1;
    public int zDepth;
    /**
     * Set by the parent container when this node is added and set to null on removal; its getter
     * is package-private.
     */
    private Scene renderer;
    public boolean unusedFlagW;
    protected VertexAttributes attributes;
    protected ShortIndexBuffer buffers;
    protected RenderData renderData;
    public int id;
    public PointF point;

    public SceneNode(int vertexLimit, int indexLimit, Boolean hasNormals, Boolean hasTextureCoords, Boolean hasColor) {
        id = ++instanceCount;
        attributes = new VertexAttributes(vertexLimit, hasNormals, hasTextureCoords, hasColor);
        buffers = new ShortIndexBuffer(indexLimit);
        renderData = new RenderData();
        // cameraScale is still 1 here, so halfWidth = pixelSize / 2 and near = halfWidth. For example,
        // if unitSize is 512, then pixelSize is 1 and near is 0.5. The frustum then spans ±0.5
        // vertically at the near plane, which is a 90° vertical field of view. The camera sits at
        // z = 1, where the visible height is 2.
        float pixelSize = Scene.unitSize / 512.0f;
        float scaledWidth = pixelSize * cameraScale;
        float halfWidth = scaledWidth / 2f;
        float near = halfWidth * cameraScale;
        // The horizontal bounds scale by the engine's aspect ratio. With halfWidth 0.5 and an
        // aspect ratio of 1.5, left is -0.75 and right is 0.75, while bottom and top stay at -0.5
        // and 0.5.
        float frustumLeft = (-GameContext.getEngine().aspectRatio) * halfWidth;
        float frustumRight = GameContext.getEngine().aspectRatio * halfWidth;
        float frustumBottom = (-1.0f) * halfWidth;
        float frustumTop = 1.0f * halfWidth;

        // Perspective projection, with the camera placed on the z axis looking at the origin
        android.opengl.Matrix.frustumM(projectionMatrix, 0, frustumLeft, frustumRight, frustumBottom, frustumTop, near, 100.0f);
        android.opengl.Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, pixelSize * cameraScale, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Takes the given objects as they are, without touching instanceCount or setting the
     * projection and view matrices; those arrays keep the zeros from their field initializers.
     */
    public SceneNode(VertexAttributes attributes, ShortIndexBuffer buffers, RenderData renderData) {
        this.attributes = attributes;
        this.buffers = buffers;
        this.renderData = renderData;
    }

    public void markDestroyed() {
        this.destroyed = true;
    }

    /**
     * Compares only ids. The cast throws ClassCastException for a non-SceneNode, and a null
     * argument throws NullPointerException when its id is read.
     */
    public boolean sameAs(Object other) {
        SceneNode node = (SceneNode) other;
        return id == node.id;
    }

    public ShortIndexBuffer getBuffers() {
        return buffers;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void onInit() {
    }

    public void onUpdate() {

    }

    public float getRotationX() {
        return getRotation().a;
    }

    public float getRotationY() {
        return getRotation().b;
    }

    public float getRotationZ() {
        return getRotation().c;
    }

    public float getScaleX() {
        return getScale().a;
    }

    public float getScaleY() {
        return getScale().b;
    }

    public float getScaleZ() {
        return getScale().c;
    }

    /**
     * Reports depth in pixel units with the sign flipped: a translation z of -0.5 gives 128.
     */
    public float getZPixels() {
        return -getTranslation().c * 256.0f;
    }

    public boolean isBufferReady() {
        return attributes.isReady();
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * release() and releaseResources() check textureLoaded and use textureName to hand this
     * texture back to the renderer by name. The stored index comes from the object that
     * loadTexture returns.
     */
    public void setTexture(String name) {
        textureLoaded = true;
        textureName = name;
        textureIndex = GameContext.getRenderer().loadTexture(name).index;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible.booleanValue();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public NodeContainer getParent() {
        return parent;
    }

    public void setParent(NodeContainer parent) {
        this.parent = parent;
    }

    public Vector3 getTranslation() {
        return translation;
    }

    /**
     * Frees the current position, normal, texture-coordinate and index arrays first, then replaces
     * the attributes with a new set that has all three optional flags on. The index buffer and
     * render data are kept.
     */
    public void reinitialize(int vertexLimit) {
        releaseGeometry();
        Boolean exists = true;
        attributes = new VertexAttributes(vertexLimit, exists, exists, exists);
    }

    /**
     * Needs a parent. With none, getParent() returns null and this throws NullPointerException;
     * ContainerNode overrides this method to handle the parentless case.
     */
    public void removeChild() {
        getParent().removeChild(this);
    }

    /**
     * The font and the texture are handed back only when autoRelease is on; with it off, neither
     * is released here.
     */
    public void release() {
        if (hasFontPath) {
            if (autoRelease) {
                GameContext.getTextures().releaseFont(fontPath);
            }
        }
        releaseResources();
        if (textureLoaded) {
            if (autoRelease) {
                GameContext.getRenderer().releaseTexture(textureName);
                textureLoaded = false;
            }
        }
        // A material is released by materialName whenever soundLoaded is set; autoRelease is not
        // checked for it.
        if (soundLoaded) {
            GameContext.getCallback().releaseMaterial(materialName);
        }
        GameContext.getOverlay().unregister(this);
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public Vector3 getRotation() {
        return rotation;
    }

    public Vector3 getScale() {
        return scale;
    }

    Scene getRenderer() {
        return renderer;
    }

    public void setRenderer(Scene renderer) {
        this.renderer = renderer;
    }

    /**
     * Converts translation to pixels at 256 per unit, and getY negates y. A translation of (0.5,
     * 0.25) reads as x 128 and y -64.
     */
    public float getX() {
        return getTranslation().a * 256.0f;
    }

    public float getY() {
        return -getTranslation().b * 256.0f;
    }

    public VertexAttributes getAttributes() {
        return attributes;
    }

    /**
     * The parameters shadow the pivotX and pivotY fields and are the ones used. Each vertex moves
     * by (0.5 - pivot) times a scale taken from touchX or touchY: a pivot of 0 shifts it by half
     * the scale, 0.5 leaves it in place, and 1 shifts it by minus half.
     */
    public void moveVertices(float pivotX, float pivotY) {
        int vertexCount = getAttributes().getPositions().getCount();
        float scaleX = BitmapUtil.getScaleFor(touchX);
        float scaleY = BitmapUtil.getScaleFor(touchY);
        for (int i = 0; i < vertexCount; ++i) {
            float x = getAttributes().getPositions().getX(i);
            getAttributes().getPositions().setX(i, x + (0.5f - pivotX) * scaleX);
            // x is reused here to hold the vertex's y coordinate.
            x = getAttributes().getPositions().getY(i);
            getAttributes().getPositions().setY(i, x + (0.5f - pivotY) * scaleY);
        }
        // 34962 is GL_ARRAY_BUFFER, so the moved positions are written into the array buffer named
        // by vertexBufferId.
        EngineRenderer.updateBuffer(getAttributes().getPositions().getData(), 4, 34962, vertexBufferId);
    }

    /**
     * Stores the pivot in touchX and touchY, which moveVertices reads, and not in the pivotX and
     * pivotY fields. The four cached holders are dropped so that none keeps a value from the old
     * origin.
     */
    public void setOrigin(float pivotX, float pivotY) {
        touchX = pivotX;
        touchY = pivotY;
        cachedNormals = null;
        cachedBounds = null;
        cachedMatrixB = null;
        cachedMatrixA = null;
    }

    /**
     * Both coordinates are converted through BitmapUtil with this node, then markDirty runs; the z
     * translation is left as it is.
     */
    public void setPosition(float x, float y) {
        getTranslation().a = BitmapUtil.toPixelX(x, this);
        getTranslation().b = BitmapUtil.toPixelY(y, this);
        markDirty();
    }

    public void setRotationX(float x) {
        getRotation().a = x;
        markDirty();
    }

    public void setRotationY(float y) {
        getRotation().b = y;
        markDirty();
    }

    public void setRotationZ(float z) {
        getRotation().c = z;
        markDirty();
    }

    public void setScaleXY(float x, float y) {
        getScale().a = x;
        getScale().b = y;
        markDirty();
    }

    public void setScaleX(float x) {
        getScale().a = x;
        markDirty();
    }

    public void setScaleY(float y) {
        getScale().b = y;
        markDirty();
    }

    public void releaseResources() {

        if (getAttributes().getPositions() != null) {
            getAttributes().getPositions().release();
        }
        if (getAttributes().getNormals() != null) {
            getAttributes().getNormals().release();
        }
        if (getAttributes().getTextureCoords() != null) {
            getAttributes().getTextureCoords().release();
        }
        if (getAttributes().getIndices() != null) {
            getAttributes().getIndices().release();
        }
        if (renderData != null) {
            renderData.release();
        }
        // The removal paths in ContainerNode clear the parent before calling release(), so there
        // this branch is skipped and removeChild is not re-entered.
        if (getParent() != null) {
            getParent().removeChild(this);
        }
        if (textureLoaded) {
            if (autoRelease) {
                GameContext.getRenderer().releaseTexture(textureName);
                textureLoaded = false;
            }
        }
        // One-element array reused for each delete. glDeleteBuffers has to run on the thread where
        // the GL context is current.
        int[] buffers = new int[1];
        if (vertexBufferId != -1) {
            buffers[0] = vertexBufferId;
            android.opengl.GLES20.glDeleteBuffers(1, buffers, 0);
        }
        if (uvBufferId != -1) {
            buffers[0] = uvBufferId;
            android.opengl.GLES20.glDeleteBuffers(1, buffers, 0);
        }
        if (indexBufferId != -1) {
            buffers[0] = indexBufferId;
            android.opengl.GLES20.glDeleteBuffers(1, buffers, 0);
        }
        if (textureBufferId != -1) {
            buffers[0] = textureBufferId;
            android.opengl.GLES20.glDeleteBuffers(1, buffers, 0);
        }
        // After this the transform getters return null, so the transform setters such as
        // setPosition and setX throw NullPointerException on this node, and setColor does too.
        translation = null;
        rotation = null;
        scale = null;
        color = null;
        modelMatrix = null;
        modelViewMatrix = null;
        viewMatrix = null;
        projectionMatrix = null;
        mvMatrix = null;
        mvpMatrix = null;
        worldMatrix = null;
        inverseWorldMatrix = null;
        tempMatrix = null;
        cachedMatrixA = null;
        cachedMatrixB = null;
        cachedBounds = null;
        cachedNormals = null;
    }

    public void setScaleZ(float z2) {
        getScale().c = z2;
        markDirty();
    }

    /**
     * Frees the same four attribute arrays as releaseResources but keeps the GL buffers, render
     * data, parent link and transform.
     */
    public void releaseGeometry() {
        if (getAttributes().getPositions() != null) {
            getAttributes().getPositions().release();
        }
        if (getAttributes().getNormals() != null) {
            getAttributes().getNormals().release();
        }
        if (getAttributes().getTextureCoords() != null) {
            getAttributes().getTextureCoords().release();
        }
        if (getAttributes().getIndices() != null) {
            getAttributes().getIndices().release();
        }
    }

    public void setRenderOrder(int renderOrder) {
        this.renderOrder = renderOrder;
    }

    /**
     * The copy has id 0, no parent, no renderer and no children, and it shares this node's
     * renderData reference; attributes and buffers go through their own clone(). Its transform
     * vectors come from field initializers, so the nine components are copied one value at a time.
     */
    @Override
    public SceneNode clone() {
        VertexAttributes attributesCopy = attributes.clone();
        ShortIndexBuffer buffersCopy = buffers.clone();
        SceneNode node = new SceneNode(attributesCopy, buffersCopy, renderData);
        node.getTranslation().a = getTranslation().a;
        node.getTranslation().b = getTranslation().b;
        node.getTranslation().c = getTranslation().c;
        node.getRotation().a = getRotation().a;
        node.getRotation().b = getRotation().b;
        node.getRotation().c = getRotation().c;
        node.getScale().a = getScale().a;
        node.getScale().b = getScale().b;
        node.getScale().c = getScale().c;
        return node;
    }

    public void onPrepare() {
    }

    public RenderData getRenderData() {
        return renderData;
    }

    public ColorValue getColor() {
        return color;
    }

    /**
     * Each channel is cast to short, which drops the fraction: 0.9f gives 0, 1.0f gives 1 and
     * 200.7f gives 200.
     */
    public void setColor(float r, float g, float b) {
        color.a = (short) r;
        color.b = (short) g;
        color.c = (short) b;
    }

    public boolean isReceiveShadow() {
        return receiveShadow;
    }

    public void setX(float x) {
        if (getParent() != null) {
            getTranslation().a = BitmapUtil.toPixelX(x, this);
        } else {
            getTranslation().a = BitmapUtil.toPixelX(x, this);
        }
        markDirty();
    }

    /**
     * ContainerNode's removal paths call release() and then this method, so releaseResources runs
     * twice on a removed node.
     */
    public void dispose() {
        releaseResources();
    }

    public void onFinish() {
    }

    public void setY(float y) {
        getTranslation().b = BitmapUtil.toPixelY(y, this);
        markDirty();
    }

    public void setZ(float z) {
        getTranslation().c = BitmapUtil.toPixelZ(z, this);
        markDirty();
    }

    /**
     * Propagates only on the change from clean to dirty, so a node that is already dirty stops the
     * walk. Children are visited only when this node is a ContainerNode.
     */
    public void markDirty() {
        if (dirty) {
            return;
        }
        dirty = true;
        // The instanceof test sits in the loop condition, so for a plain SceneNode the loop ends
        // before any cast runs.
        for (int i = 0; this instanceof ContainerNode && i < ((ContainerNode) this).getChildList().size(); i++) {
            ((ContainerNode) this).getChildList().get(i).markDirty();
        }
    }

    /**
     * Stores the caller's object itself, so later changes to it show through getColor(). Passing
     * null here makes setColor throw.
     */
    public void setColorVector(ColorValue color) {
        this.color = color;
    }
}
