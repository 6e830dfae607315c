/*
 * Single-line text input dialog. bindViews wires the OK and cancel views, the title, the input
 * type and the length limit from the fields set before create. OK passes the text to
 * onEditListener and closes the dialog only if the listener accepts it.
 */
package app.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.brivanix.kuaibao.R;

public class EditDialog extends DialogBuilder implements TextWatcher {

    public EditListener onEditListener;
    @StringRes
    public int titleRes;
    public int inputType;
    public EditText editText;
    public View okButton;
    /**
     * 0 or below means no length limit; a positive value replaces the editor's input filters with
     * a single length filter.
     */
    public int maxLength;

    public EditDialog(@NonNull Activity activity) {
        super(activity);
        animRes = R.style.EditorAnimation;
    }

    @Override
    public void bindViews() {
        View button = dialog.findViewById(R.id.ok);
        if (button != null) button.setOnClickListener(this);
        // Kept so that text changes can enable or disable OK; it stays null if the layout has no
        // OK view.
        okButton = button;

        button = dialog.findViewById(R.id.cancel);
        if (button != null) button.setOnClickListener(this);

        if (titleRes != 0) {
            TextView textView = dialog.findViewById(R.id.title);
            textView.setText(titleRes);
        }

        // Unlike the buttons, the editor is not null-checked, so the layout must contain it.
        editText = dialog.findViewById(R.id.editor);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        if (maxLength > 0) {
            InputFilter[] filters = { new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }
    }

    @Override
    public void onClick(View view) {
        if (dialog == null) return;

        int id = view.getId();
        if (id == R.id.ok) {
            if (onEditListener != null) {
                // The listener returns true to accept. Returning false keeps the dialog open for
                // more edits, and without a listener OK does nothing.
                if (onEditListener.onEdit(editText.getText().toString())) {
                    dialog.dismiss();
                }
            }
        } else if (id == R.id.cancel) {
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Enables OK only while the text is not empty.
        if (okButton != null) {
            okButton.setEnabled(charSequence.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public interface EditListener {
        /**
         * Gets the current text and returns whether the dialog should close.
         */
        boolean onEdit(String text);
    }
}
