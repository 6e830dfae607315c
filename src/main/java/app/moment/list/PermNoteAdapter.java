/*
 * Lists the user's permission change notes, one row per note, showing the formatted date and a
 * summary string. Types 30 to 33 map to the matching own-user permission message, and any other
 * type shows blank text. The adapter only builds holders; binding reads each note's time and type.
 */
package app.moment.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.model.PermNote;

public class PermNoteAdapter extends BaseListAdapter
{
	public PermNoteAdapter(ItemClickListener l) {
		super(l);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PermNoteViewHolder(inflate(parent, R.layout.perm_list_item), this);
	}

	public static class PermNoteViewHolder extends BaseViewHolder {
		public final TextView time;
		public final TextView summary;

		public PermNoteViewHolder(View itemView, ItemClickListener listener) {
			super(itemView, listener);

			time = itemView.findViewById(R.id.time);
			summary = itemView.findViewById(R.id.summary);
		}

		@Override
		public void bind(Object item) {
			// The cast means every item in this adapter must be a PermNote.
			PermNote note = (PermNote) item;
			this.item = note;

			// Rows show a date here, while the moment list formats its timestamps as a time.
			time.setText(AppUtils.formatDate(note.time));
			// Types 30–33 use the same own-user strings as the moment list. For any other type the
			// summary text is cleared, so a recycled view does not keep its earlier text.
			switch(note.type) {
			case 30:
				summary.setText(R.string.perm_app_usage1);
				break;
			case 31:
				summary.setText(R.string.perm_notification1);
				break;
			case 32:
				summary.setText(R.string.perm_floating_window1);
				break;
			case 33:
				summary.setText(R.string.perm_system_setting1);
				break;
			default:
				summary.setText("");
				break;
			}
		}
	}
}
