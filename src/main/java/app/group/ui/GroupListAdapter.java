/*
 * RecyclerView adapter for the group list, whose rows show a name, a letter or icon avatar, a
 * selection mark and an inline rename editor. Row actions go out through the ItemClickListener: a
 * plain tap marks the row and reports code 3, and finishing a rename reports code 13 with a new
 * GroupInfo holding the edited name and the row's id. The hosting fragment drives rows back
 * through payloads, with code 3 toggling the selection mark and code 12 opening or closing the
 * editor.
 */
package app.group.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseAdapter2;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.GroupInfo;

public class GroupListAdapter extends BaseAdapter2 {

    public GroupListAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.group_list_item);
        return new GroupViewHolder(view, this);
    }

    /** Adds the group at the end unless it is listed, and selects its row. */
    public void addOrSelect(GroupInfo group) {
        int index = indexOf(group);
        if (index == -1) {
            add2(group);
            // A newly appended group is the last item, so its index is size minus one.
            index = items.size() - 1;
        }
        select(index);
    }

    @Override
    public void dispatchPayload(int action, int position, Object payload) {
        super.dispatchPayload(action, position, payload);
    }

    /**
     * Holds one row's views; item points to the bound GroupInfo that the edit and rename handlers
     * read.
     */
    public static class GroupViewHolder extends BaseViewHolder implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
        public final TextView nameView;// 组昵称
        public final View editButton;// 编辑按钮
        public final EditText editText;// 组编辑框
        public final TextView avatarView;// 群头像
        public final View checkBox;// 选择标记

        public GroupViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView, clickListener);
            nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (TextView) itemView.findViewById(R.id.avatar);
            checkBox = itemView.findViewById(R.id.checkbox);
            editButton = itemView.findViewById(R.id.edit);
            editText = (EditText) itemView.findViewById(R.id.editor);
            editText.setOnEditorActionListener(this);
            editText.setOnFocusChangeListener(this);
            itemView.findViewById(R.id.edit).setOnClickListener(this);
        }

        @Override
        public void onPayload(int action, int position, Object payload) {
            switch (action) {
                case 3:
                    // The payload must be a Boolean here; true shows the mark, and false hides it
                    // while keeping its space.
                    boolean checkable = (Boolean) payload;
                    checkBox.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 12:
                    // Anything other than Boolean true, including null, closes the editor.
                    if (payload instanceof Boolean && (Boolean) payload) {
                        showEditor();
                    } else {
                        hideEditor();
                    }
                    break;
            }
        }

        @Override
        public void bind(Object change) {
            GroupInfo info = (GroupInfo) change;
            item = info;
            nameView.setText(info.name);
            // Rebinding always closes an editor left open on a recycled row.
            hideEditor();
            // Rows with id "c" or "t" cannot be renamed, and they use the group_care image as
            // avatar unless their name is empty.
            if ("c".equals(info.id) || "t".equals(info.id)) {
                editButton.setVisibility(View.INVISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(info.name)) {
                avatarView.setText("");
                avatarView.setBackgroundResource(R.color.divider);
            } else if ("c".equals(info.id) || "t".equals(info.id)) {
                avatarView.setText("");
                avatarView.setBackgroundResource(R.mipmap.group_care);
            } else {
                // Shows the first char of the name on the generic group background, e.g. "Family"
                // gives "F".
                avatarView.setText(info.name.substring(0, 1));
                avatarView.setBackgroundResource(R.mipmap.bg_group);
            }
        }

        public void hideEditor() {
            // Acts only when the editor is showing, so repeated calls from focus loss and
            // rebinding do nothing.
            if (editText.getVisibility() == View.VISIBLE) {
                editText.setVisibility(View.INVISIBLE);
                editText.clearFocus();
            }
        }

        public void showEditor() {
            if (editText.getVisibility() != View.VISIBLE) {
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                Context context = editText.getContext();
                // The keyboard is requested only when the context is an Activity that currently
                // has a focused view.
                if (context instanceof Activity) {
                    View focus = ((Activity) context).getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) itemView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit) {// 编辑组名
                editText.setText(((GroupInfo) item).name);
                String name = ((GroupInfo) item).name;
                if (name != null) {
                    // Puts the caret at the end of the name, capped at 50 chars; e.g. a 60-char
                    // name puts it at 50.
                    editText.setSelection(Math.min(name.length(), 50));
                }
                showEditor();
            } else {// 选择群
                checkBox.setVisibility(View.VISIBLE);
                // Shows the mark at once, before the listener handles the selection.
                dispatchClick(3);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            final String text = v.getText().toString().trim();
            // Returning false for blank input leaves the action to default handling and keeps the
            // editor open.
            if (text.length() == 0) {
                return false;
            }
            // An unchanged name sends no rename and leaves the editor visible; only the keyboard
            // is hidden.
            if (!text.equals(((GroupInfo) item).name)) {
                // The rename goes out as a fresh GroupInfo, and the row shows the new name right
                // away, before the server replies.
                listener.onItemClick(13, getAdapterPosition(), new GroupInfo(text, ((GroupInfo) item).id));
                hideEditor();
                nameView.setText(text);
            }
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus closes the editor without saving.
            if (!hasFocus) {
                hideEditor();
            }
        }
    }
}
