package ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 上/下/左/右平均间距装饰
 *
 * 仅适用于表格
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public EdgeSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item位置
        int column = position % spanCount; // item所处的列

        // Every item in column 0 gets the full left spacing.
        if (position == 0) {
            // 第一个item左侧为全部间距
            outRect.left = spacing - column * spacing / spanCount;
        } else {
            outRect.left = spacing - column * spacing / spanCount;
        }
        // With spanCount 3 and spacing 30, rights are 10, 20 and 30 across the three columns.
        outRect.right = (column + 1) * spacing / spanCount;

        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
