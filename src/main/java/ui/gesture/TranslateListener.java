/*
 * Single-method callback that receives a view together with its x and y translation.
 */
package ui.gesture;

import android.view.View;

public interface TranslateListener {
    public void onTranslate(View view, float tx, float ty);
}
