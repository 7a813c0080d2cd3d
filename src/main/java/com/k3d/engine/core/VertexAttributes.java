/*
 * Groups a position buffer with optional normal, texture-coordinate and colour buffers, all sized
 * to the same vertex limit. A kind that was not asked for stays null, and its getter returns null.
 * clone copies each present buffer and keeps null for the rest.
 */
package com.k3d.engine.core;

/**
 * Per-vertex arrays of a node: positions (x, y, z in scene units), and, when asked for, normals,
 * texture coordinates (u, v, 0) and colours. getIndices gives the colour array.
 */
public class VertexAttributes {
	private final FloatVertexBuffer positions;
	private final FloatVertexBuffer normals;
	private final FloatVertexBuffer textureCoords;
	private final ColorByteBuffer colors;

	public VertexAttributes(int vertexLimit, Boolean normals, Boolean uvs, Boolean colors) {
		this.positions = new FloatVertexBuffer(vertexLimit);
		this.normals = normals ? new FloatVertexBuffer(vertexLimit) : null;
		this.textureCoords = uvs ? new FloatVertexBuffer(vertexLimit) : null;
		this.colors = colors ? new ColorByteBuffer(vertexLimit) : null;
	}

	/**
	 * Lets clone pass in buffers that are already copies.
	 */
	private VertexAttributes(FloatVertexBuffer positions, FloatVertexBuffer normals,
			FloatVertexBuffer textureCoords, ColorByteBuffer colors) {
		this.positions = positions;
		this.normals = normals;
		this.textureCoords = textureCoords;
		this.colors = colors;
	}

	/**
	 * True once the node has vertices.
	 */
	public boolean isReady() {
		// Only the position count is checked; the other buffers may still be empty.
		return positions.getCount() > 0;
	}

	@Override
	public VertexAttributes clone() {
		return new VertexAttributes(positions.clone(),
				normals == null ? null : normals.clone(),
				textureCoords == null ? null : textureCoords.clone(),
				colors == null ? null : colors.clone());
	}

	public FloatVertexBuffer getPositions() {
		return positions;
	}

	/**
	 * Same buffer as getPositions.
	 */
	public FloatVertexBuffer getVertices() {
		return positions;
	}

	public FloatVertexBuffer getNormals() {
		return normals;
	}

	public FloatVertexBuffer getTextureCoords() {
		return textureCoords;
	}

	public ColorByteBuffer getIndices() {
		return colors;
	}
}
