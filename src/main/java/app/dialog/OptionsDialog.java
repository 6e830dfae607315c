/*
 * Bottom-sheet list dialog. The caller supplies a RecyclerView adapter, margins and an item
 * listener. bindViews attaches them to the layout's list, and item clicks are forwarded to
 * itemListener, closing the dialog first when dismissOnSelect is set.
 */
package app.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.ItemClickListener;
import app.support.FileLogger;

public class OptionsDialog extends DialogBuilder implements ItemClickListener {

    public ItemClickListener itemListener;

    public RecyclerView.Adapter adapter;

    /**
     * Margins in the order left, top, right, bottom, matching indexes 0 to 3 as applied in
     * bindViews.
     */
    public final int[] margins = new int[4];

    public boolean dismissOnSelect;

    public OptionsDialog(@NonNull Activity activity) {
        super(activity);
        // Sets the window gravity used in create and the list gravity used in bindViews.
        super.gravity = Gravity.BOTTOM;
        animRes = R.style.OptionsAnimation;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void bindViews() {
        RecyclerView recyclerView = dialog.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        marginLayoutParams.leftMargin = margins[0];
        marginLayoutParams.rightMargin = margins[2];
        marginLayoutParams.topMargin = margins[1];
        marginLayoutParams.bottomMargin = margins[3];
        // Gravity can be applied only when the list's parent uses FrameLayout params; otherwise
        // only the margins apply.
        if (marginLayoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) marginLayoutParams).gravity = gravity;
        }

        // Only logs the list's laid-out width next to its requested width; it changes no layout.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FileLogger.debug("OptionsBuilder", "width=" + (right - left) + " width1=" + v.getLayoutParams().width);
            }
        });
    }

    @Override
    public void onItemClick(int event, int type, @Nullable Object object) {
        // Closes the dialog before forwarding, so the listener sees it already closed.
        if (dismissOnSelect) {
            dismissDialog();
        }
        if (itemListener != null) {
            itemListener.onItemClick(event, type, object);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that the next show builds a new dialog.
            dialog = null;
        }
    }
}
