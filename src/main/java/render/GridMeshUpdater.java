/*
 * Rewrites the x and y of every vertex in a ContainerNode's grid mesh so the mesh covers
 * screenMapW by screenMapH centred on zero, then uploads the buffer to the node's GL array buffer.
 * Every position is divided by 256 before it is stored.
 */
package render;

import android.opengl.GLES20;

import app.scene.ContainerNode;

import com.k3d.engine.core.EngineRenderer;

public class GridMeshUpdater {

    // Border cells keep their size; the inner cells are stretched to fill the rest of the mesh.
    public static void updateGridVertices(ContainerNode node, int layoutWidth, int screenMapW, int screenMapH, int columnCount, int rowCount) {
        // Cell width is touchX / columnCount, and canvasRightEdge counts how many whole cells fit
        // in layoutWidth. The row count is found the same way from the cell height, also using
        // layoutWidth.
        int canvasRightEdge = (int) (layoutWidth / (node.touchX / (float) columnCount));
        int canvasTopEdge = (int) (layoutWidth / (node.touchY / (float) rowCount));
        // Vertices are stored row-major with columnCount + 1 per row, so index i sits at column i
        // % (columnCount + 1) and row i / (columnCount + 1).
        for (int i = 0; i < (columnCount + 1) * (rowCount + 1); ++i) {
            int column = i % (columnCount + 1);
            // Example before the divide by 256: touchX 100, 10 columns, layoutWidth 20 and
            // screenMapW 200 give a cell of 10 and a border of 2. Columns 0 to 2 sit at -100, -90
            // and -80, and columns 8 to 10 at 80, 90 and 100. The six gaps from column 2 to 8
            // share 160, so each is about 26.7 and the middle meets column 8 exactly.
            if (column <= canvasRightEdge)
                node.getAttributes().getVertices().setX(i, -screenMapW / 2 / 256f + column * (node.touchX / (float) columnCount) / 256f);
            else if (column >= columnCount - canvasRightEdge)
                node.getAttributes().getVertices().setX(i, screenMapW / 2 / 256f - (columnCount - column) * (node.touchX / (float) columnCount) / 256f);
            else
                node.getAttributes().getVertices().setX(i, -screenMapW / 2 / 256f + canvasRightEdge * (node.touchX / (float) columnCount) / 256f + (column - canvasRightEdge) * ((screenMapW - canvasRightEdge * 2 * (node.touchX / (float) columnCount)) / (columnCount - canvasRightEdge * 2)) / 256f);

            int row = i / (columnCount + 1);
            if (row <= canvasTopEdge)
                node.getAttributes().getVertices().setY(i, -screenMapH / 2 / 256f + row * (node.touchY / (float) rowCount) / 256f);
            else if (row >= rowCount - canvasTopEdge)
                node.getAttributes().getVertices().setY(i, screenMapH / 2 / 256f - (rowCount - row) * (node.touchY / (float) rowCount) / 256f);
            else
                node.getAttributes().getVertices().setY(i, -screenMapH / 2 / 256f + canvasTopEdge * (node.touchY / (float) rowCount) / 256f + (row - canvasTopEdge) * ((screenMapH - canvasTopEdge * 2 * (node.touchY / (float) rowCount)) / (rowCount - canvasTopEdge * 2)) / 256f);
        }
        // The buffer is rewound before the upload so it is read from the first vertex.
        node.getAttributes().getVertices().getBuffer().position(0);
        EngineRenderer.updateBuffer(node.getAttributes().getVertices().getBuffer(), 4, GLES20.GL_ARRAY_BUFFER, node.vertexBufferId);
    }
}
