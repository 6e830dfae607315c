package app.core.base.pin;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns: horizontal between columns,
 * vertical between rows; with edge, also around the outside.
 */
public class PinItemDecoration extends RecyclerView.ItemDecoration {
    public final int horizontalSpacing;
    public final int verticalSpacing;
    public final int spanCount;
    public final boolean includeEdge;

    public PinItemDecoration(int horizontalSpacing, int verticalSpacing, int spanCount, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            outRect.top = position < spanCount ? verticalSpacing : 0;
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            outRect.top = position >= spanCount ? verticalSpacing : 0;
        }
    }
}
