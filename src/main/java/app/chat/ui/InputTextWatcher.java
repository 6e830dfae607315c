/*
 * Swaps MessageActivity's send and add buttons as the input text changes: send shows for non-empty
 * text, add for empty text.
 */
package app.chat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.brivanix.kuaibao.msg.MessageActivity;

public class InputTextWatcher implements TextWatcher {

    public final MessageActivity activity;

    public InputTextWatcher(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This is checked on every change, so clearing the field after sending brings the add
        // button back. GONE removes the hidden button from the layout, so the other one takes its
        // place.
        if (s.length() > 0) {
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.addButton.setVisibility(View.GONE);
        } else {
            activity.sendButton.setVisibility(View.GONE);
            activity.addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
