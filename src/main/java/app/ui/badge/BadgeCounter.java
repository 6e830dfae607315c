/*
 * Keeps a static registry of badge views that outside code fills through the public targets list.
 * updateAll walks the list, drops targets whose view has been collected, and passes the increment
 * to targets whose mask shares a bit with the given mask. Each BadgeTarget holds its view weakly
 * and keeps a running count.
 */
package app.ui.badge;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class represents a global handler for badge updates.
 */

public class BadgeCounter {
  public static final ArrayList<BadgeTarget> targets = new ArrayList<>();
  public static final SparseIntArray counts = new SparseIntArray();

  public static void updateAll(int mask, int increment) {
    for (int i = 0, s = targets.size(); i < s; ++i) {
      BadgeTarget target = targets.get(i);
      // A cleared reference means the view is gone, so the entry is removed and both i and s step
      // back, so the element that moves into index i is not skipped.
      if (target.view.get() == null) {
        targets.remove(i);
        --i;
        --s;
      } else if ((target.mask & mask) != 0) {
        target.add(increment);
      }
    }
  }

  public static class BadgeTarget {
    public int count;
    public final WeakReference<View> view;
    public int mask;

    public BadgeTarget(View view, int mask) {
      this.view = new WeakReference<>(view);
      this.mask = mask;
    }

    /**
     * count adds up every increment, while visibility follows only the sign of this one: a
     * positive increment shows the view, and zero or a negative one hides it.
     */
    public void add(int inc) {
      count += inc;

      View view = this.view.get();
      if (view != null) {
        if (inc > 0) {
          view.setVisibility(View.VISIBLE);

          if (view instanceof TextView) {
            ((TextView) view).setText(inc > 99 ? "+99" : "" + inc);
          }
        } else {
          view.setVisibility(View.GONE);
        }
      }
    }
  }
}
