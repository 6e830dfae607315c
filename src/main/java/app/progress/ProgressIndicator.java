package app.progress;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The progress of a file transfer (0-100) shown on a chat row's progress view.
 */
public class ProgressIndicator {
    public final View view;

    public ProgressIndicator(View view) {
        this.view = view;
    }

    public void setProgress(int progress) {
        if (view instanceof ProgressBar) {
            ((ProgressBar) view).setMax(100);
            ((ProgressBar) view).setProgress(progress);
        } else {
            view.getBackground().setLevel(progress * 100);
        }
    }
}
