/*
 * Sets each cell's offsets so that column gaps are even, taking the column from the adapter
 * position; this assumes every item spans one column.
 */
package ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距装饰
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item位置
        int column = position % spanCount; // item所处的列
        if (includeEdge) {
            // With spanCount 4 and spacing 40, columns 0 to 3 get left 40, 30, 20, 10 and right
            // 10, 20, 30, 40, so the edges and inner gaps are all 40.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // The same example gives left 0, 10, 20, 30 and right 30, 20, 10, 0, so only the inner
            // gaps of 40 remain.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        // Only the first row gets top spacing, while every row gets bottom spacing, so rows sit
        // exactly one spacing apart.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
