/*
 * Gives every item a 5-pixel margin on the left, right and bottom. Only the item at adapter
 * position 0 also gets a 5-pixel top margin. Rows are therefore separated by 5 pixels, and the
 * list's top edge matches the other sides.
 */
package app.lock.settings;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public SpacingDecoration(int hspacingValue){
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)(view.getLayoutParams());
        lp.getViewLayoutPosition();
        final int groupStart = this.getGroupStartPosition(view, parent);
        outRect.set(0, 0, 0, 0);
        // 每卡下边距
        outRect.left = 5;
        outRect.right = 5;
        outRect.bottom = 5;
        if (groupStart != 0) {
            // 列表项不是第一项，上边距为0
            return;
        }
        // 列表第一项加上边距
        outRect.top = 5;

    }

    /**
     * 获取列表项的位置
     */
    private int getGroupStartPosition(View view, RecyclerView parent) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // A missing holder gives -1. A holder with no adapter position also returns
        // RecyclerView.NO_POSITION (-1), so neither case gets a top margin.
        return viewHolder != null ? viewHolder.getAdapterPosition() : -1;
    }
}
