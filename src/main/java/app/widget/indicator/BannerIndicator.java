package app.widget.indicator;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The page marks a Banner shows over its slides.
 */
public interface BannerIndicator {
    /** The view added to the banner. */
    View getView();

    /** Where the view sits in the banner. */
    FrameLayout.LayoutParams getParams();

    /** The banner now has count slides, the one at position showing. */
    void onPageChanged(int count, int position);
}
