package app.client.core.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list of display styles; a tap on one tells the listener and closes the popup.
 */
public class StylePopupWindow extends PopupWindow {

    public interface SelectionListener {
        void onStyleSelected(int position, String style);
    }

    public SelectionListener listener;
    public final ListView listView;

    public StylePopupWindow(Activity activity) {
        super(activity);
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onStyleSelected(position, (String) parent.getItemAtPosition(position));
                }
            }
        });
    }
}
