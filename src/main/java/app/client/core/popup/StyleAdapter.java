package app.client.core.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the style popup; the current style is highlighted.
 */
public class StyleAdapter extends BaseAdapter {
    public final Context context;
    public final String current;
    public final List<String> items = new ArrayList<>();

    public StyleAdapter(Context context, String current) {
        this.context = context;
        this.current = current;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(48, 28, 48, 28);
        view.setText(items.get(position));
        view.setTextColor(items.get(position).equals(current) ? Color.parseColor("#515bd4") : Color.DKGRAY);
        return view;
    }
}
