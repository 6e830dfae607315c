/*
 * Adds a duration label and a play button to the image file row. The play button must exist, and
 * its clicks reach the file row's fallback code 1.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import java.util.Locale;

import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class VideoViewHolder extends ImageFileViewHolder {
    public final TextView durationView;
    public final View playButton;

    public VideoViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
        durationView = (TextView) v.findViewById(R.id.duration);
        playButton = v.findViewById(R.id.play);
        playButton.setOnClickListener(this);
    }

    @Override
    public void bind(Message2 m) {
        super.bind(m);
        // Milliseconds are truncated to whole seconds. For example, 95000 gives 01:35, and 3725000
        // gives 3725 s, or 62 minutes, shown as 01:02:05. Locale.ROOT keeps the digits ASCII.
        long seconds = m.getLong("duration") / 1000;
        long mins = seconds / 60;
        String text;
        if (mins < 60) {
            text = String.format(Locale.ROOT, "%02d:%02d", mins, seconds % 60);
        } else {
            text = String.format(Locale.ROOT, "%02d:%02d:%02d", mins / 60, mins % 60, seconds % 60);
        }
        durationView.setText(text);
    }
}
