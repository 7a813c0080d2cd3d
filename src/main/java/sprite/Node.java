/*
 * Builds flat sprite meshes for the scene: grids of vertices with normals, UVs and colours, sized
 * in pixels and textured from a bitmap, a resource or a texture name. Size changes rewrite the
 * vertices, and pivot changes shift them. Every texture change keeps the public texture field in
 * step. Removal from the scene runs onRelease and then destroy, so subclasses can free what they
 * hold.
 */
package sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import app.engine.GameContext;
import com.k3d.engine.core.FloatVertexBuffer;
import touch.TouchNode;

/**
 * The sprite node: a w x h pixel plane (or an empty group) with a texture, children, touch
 * callbacks and the back chain FocusStack drives (onBack, dismiss, close, then detach).
 */
public class Node extends TouchNode {
	/**
	 * Name of the texture set on the node.
	 */
	public String texture;
	public boolean lightingEnabled = true;
	/**
	 * Texture offset of a blur pass.
	 */
	public PointF offset;
	public int index;
	public int renderMode;
	public boolean perspective;
	private String name;
	private String tag;
	/**
	 * segX and segY count the cells across and up; they are kept so that setSize can lay out the
	 * grid.
	 */
	private int segX;
	private int segY;

	/**
	 * An empty group.
	 */
	public Node() {
	}

	/**
	 * A w x h pixel plane centred on the node, split into segX x segY cells: (segX + 1) x (segY + 1)
	 * vertices, row by row from the bottom left.
	 */
	public Node(float w, float h, int segX, int segY) {
		// The base class gets the vertex count, (segX + 1) x (segY + 1), and two triangles per
		// cell.
		super((segX + 1) * (segY + 1), segX * segY * 2);
		this.segX = segX;
		this.segY = segY;
		FloatVertexBuffer normals = getAttributes().getNormals();
		FloatVertexBuffer uvs = getAttributes().getTextureCoords();
		for (int row = 0; row <= segY; row++) {
			for (int col = 0; col <= segX; col++) {
				// Positions start at the origin, and setSize at the end places them.
				getAttributes().getPositions().addVertex(0, 0, 0);
				normals.addVertex(0, 0, 1);
				// u runs from 0 to 1 left to right; v runs from 1 on the bottom row to 0 on the
				// top row.
				uvs.addVertex(col / (float) segX, 1 - row / (float) segY, 0);
				// Each vertex gets opaque white, 255 in all four channels, through
				// getIndices().addColor.
				getAttributes().getIndices().addColor((short) 255, (short) 255, (short) 255, (short) 255);
				if (row < segY && col < segX) {
					// a is this cell's bottom-left vertex and c is the vertex above it. For
					// example, with segX = segY = 1, a = 0 and c = 2 give the triangles (0, 1, 3)
					// and (0, 3, 2).
					short a = (short) (row * (segX + 1) + col);
					short c = (short) (a + segX + 1);
					getBuffers().addIndices(a, (short) (a + 1), (short) (c + 1));
					getBuffers().addIndices(a, (short) (c + 1), c);
				}
			}
		}
		vertexCount = (segX + 1) * (segY + 1);
		// Six indices per cell: two triangles of three.
		indexCount = segX * segY * 6;
		// Places every vertex now that the grid and its segment counts exist.
		setSize(w, h);
	}

	/**
	 * A plane of the bitmap's size showing it.
	 */
	public Node(Bitmap bitmap) {
		// The caller keeps the bitmap, since it is not recycled here.
		this(bitmap, false, 1, 1);
	}

	public Node(int drawableRes) {
		// The decoded resource is owned here, so it is recycled once it is added as a texture.
		this(BitmapFactory.decodeResource(GameContext.getContext().getResources(), drawableRes), true, 1, 1);
	}

	public Node(int drawableRes, int segX, int segY) {
		this(BitmapFactory.decodeResource(GameContext.getContext().getResources(), drawableRes), true, segX, segY);
	}

	/**
	 * recycle frees the bitmap once uploaded.
	 */
	private Node(Bitmap bitmap, boolean recycle, int segX, int segY) {
		// A resource that fails to decode gives a null bitmap, and then this call throws.
		this(bitmap.getWidth(), bitmap.getHeight(), segX, segY);
		// The name that addTexture returns becomes this node's texture.
		setTexture(GameContext.getTextures().addTexture(bitmap, recycle));
	}

	/**
	 * Sets the size in pixels (touchX/touchY and width/height) and fits the plane to it.
	 */
	public void setSize(float w, float h) {
		// The touch area always matches the drawn size.
		touchX = width = w;
		touchY = height = h;
		FloatVertexBuffer positions = getAttributes().getPositions();
		// Vertex i sits in column i % (segX + 1) and row i / (segX + 1), centred on the node and
		// divided by 256. For example, w = 512, h = 256 and segX = segY = 1 put vertex 3 at (1,
		// 0.5).
		for (int i = 0; i < positions.getCount(); i++) {
			int col = i % (segX + 1);
			int row = i / (segX + 1);
			positions.setVertex(i, (-w / 2 + col * w / segX) / 256f, (-h / 2 + row * h / segY) / 256f, 0);
		}
	}

	@Override
	public void setTexture(String name) {
		// The public texture field follows every change made here, including changes through
		// setTextureName, shaderProgram and replaceTexture.
		super.setTexture(name);
		texture = name;
	}

	public void setTextureName(String name) {
		setTexture(name);
	}

	/**
	 * Like setTextureName, this only sets the texture by name.
	 */
	public void shaderProgram(String name) {
		setTexture(name);
	}

	/**
	 * Gives up the current texture (when the node frees its textures) and sets name.
	 */
	public void replaceTexture(String name) {
		// The current texture is released only when it is loaded and the node frees its own
		// textures, and the release happens before the new name is set.
		if (textureLoaded && autoRelease) {
			GameContext.getRenderer().releaseTexture(textureName);
		}
		setTexture(name);
	}

	public void setScale(float x, float y) {
		setScaleXY(x, y);
	}

	/**
	 * Moves the plane so that the point (px, py) of it, in fractions of its size from the left and
	 * bottom, sits on the node's position.
	 */
	public void setPivot(float px, float py) {
		// The pivot is stored before the vertices are moved by it.
		pivotX = px;
		pivotY = py;
		moveVertices(px, py);
	}

	public void setPerspective(boolean perspective) {
		this.perspective = perspective;
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Back pressed while this node is the top of FocusStack.
	 */
	public void onBack() {
		// Subclasses may override any stage of the chain; by default it ends in close, which only
		// detaches the node from its parent.
		dismiss();
	}

	public void dismiss() {
		close();
	}

	public void close() {
		detachFromParent();
	}

	/**
	 * Called once the node was taken out of the scene and released.
	 */
	public void onRelease() {
	}

	public void destroy() {
	}

	@Override
	public void onRemoved() {
		// onRelease runs before destroy on every removal.
		onRelease();
		destroy();
	}
}
