package app.math;

/**
 * A node's cached matrix, bounds or normals. Nodes only drop these (set them to null).
 */
public class AppHolder {
}
