/*
 * Floating menu added straight into the anchor's root view instead of a separate window. showAt
 * measures the list, picks left and top margins from the anchor's on-screen position and plays a
 * show animation; dismiss plays a hide animation and removes the view only when it ends. A click
 * on the root view or the back key both lead to dismiss. showAt sizes the menu from the list as it
 * stands, so its contents should be set first.
 */
package app.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

public class PopupMenu implements View.OnClickListener, View.OnKeyListener {
    public final ViewGroup container;
    public final View root;
    public final RecyclerView list;

    public PopupMenu(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_menu, null, false);
        root = view;
        container = view.findViewById(R.id.layout);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        view.setOnKeyListener(this);
        view.setOnClickListener(this);
    }

    public void dismiss() {
        // Clearing the click listener stops further taps from starting another hide animation.
        root.setOnClickListener(null);
        Animation animation = AnimationUtils.loadAnimation(list.getContext(), R.anim.popup_menu_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation end so the hide is visible; a root already
                // detached is left alone.
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        list.startAnimation(animation);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * Shows the menu next to the anchor view.
     *
     * @param anchor  view the menu is placed next to
     * @param gravity preferred placement (left/start, right/end, top)
     * @param insets  margin offsets: insets[0] - insets[2] is added to the left margin,
     *                insets[1] - insets[3] to the top margin
     */
    public void showAt(View anchor, int gravity, int[] insets) {
        // Nothing is shown when the anchor's root view is not a ViewGroup.
        final View rootView = anchor.getRootView();
        if (rootView instanceof ViewGroup) {
            final ViewGroup root = (ViewGroup) rootView;
            root.addView(this.root);
            // Mode 0 is UNSPECIFIED, so the list reports its natural content size on both axes,
            // unconstrained by the root.
            final int spec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.getSize(ViewGroup.LayoutParams.WRAP_CONTENT), 0);
            list.measure(spec, spec);
            int menuWidth = list.getMeasuredWidth();
            int menuHeight = list.getMeasuredHeight();
            // If the root has not been laid out these are 0, both placement branches are skipped
            // and the margins stay 0.
            final int rootWidth = rootView.getWidth();
            final int rootHeight = rootView.getHeight();
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int[] location = new int[2];
            // Screen coordinates serve as margins inside the root, which assumes the root begins
            // at the screen's top-left.
            anchor.getLocationOnScreen(location);
            if (menuWidth < rootWidth) { // set width
                // The list is widened to at least its minimum width, but the placement below still
                // uses the measured width.
                final int newWidth = (list.getLayoutParams().width = Math.max(list.getMeasuredWidth(), list.getMinimumWidth()));
                final int width = anchor.getWidth();
                // A menu that would run past the right edge is right-aligned with the anchor, or
                // centred if that would start left of the screen: root 1080, anchor x 900 width
                // 100, menu 300 gives 900 + 300 >= 1080 and leftMargin 700.
                if (location[0] + menuWidth >= rootWidth) {
                    if (menuWidth > location[0] + width) {
                        lp.leftMargin = (rootWidth - menuWidth) / 2;
                    } else {
                        lp.leftMargin = location[0] + width - menuWidth;
                    }
                } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                    lp.leftMargin = location[0];
                } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    if (location[0] + width > menuWidth) {
                        lp.leftMargin = location[0] + width - menuWidth;
                    } else {
                        lp.leftMargin = (rootWidth - menuWidth) / 2;
                    }
                } else {
                    lp.leftMargin = (rootWidth - menuWidth) / 2;
                }
                menuWidth = newWidth;
            }
            if (menuHeight < rootHeight) {
                final int height = anchor.getHeight();
                // Too little room above sends the menu below the anchor, or centres it if it fits
                // below neither: root 1920, anchor y 100 height 80, menu 400 gives topMargin 180.
                if (location[1] < menuHeight) { // bottom
                    if (menuHeight > rootHeight - location[1] - height) {
                        lp.topMargin = (rootHeight - menuHeight) / 2;
                    } else {
                        lp.topMargin = location[1] + anchor.getHeight();
                    }
                } else if (menuHeight > rootHeight - location[1] - height
                        || (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) { // top
                    lp.topMargin = location[1] - menuHeight;
                } else {
                    lp.topMargin = location[1] + height;
                }
            }
            // The container is larger than the list by its elevation in pixels on each axis.
            int elevation = (int) list.getElevation();
            lp.width = menuWidth + elevation;
            lp.height = menuHeight + elevation;
            // Insets shift the chosen position afterwards and need at least four entries.
            lp.leftMargin += insets[0] - insets[2];
            lp.topMargin += insets[1] - insets[3];
            container.setLayoutParams(lp);
            list.startAnimation(AnimationUtils.loadAnimation(list.getContext(), R.anim.popup_menu_show));
        }
    }
}
