/*
 * Base screen for picking one option from a list. Subclasses supply the title and the options, and
 * the starting position arrives in the extra extra_key_selected_item. Tapping a row moves the
 * highlight. The finish button returns the chosen position and text as an OK result, while the
 * back image closes without setting any result.
 */
package app.calendar.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.ListItem;
import app.recycler.ItemClickListener;
import app.ui.base.BaseActivity;

import java.util.List;

public abstract class CalendarPropertySelectActivity extends BaseActivity implements ItemClickListener {

    public RecyclerView recyclerView;
    public PropertySelectAdapter adapter;
    public int selectedPosition;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view: {
                finish();
                break;
            }
            case R.id.right_text_view: {
                putSelectionResult();
                finish();
                break;
            }
            default: {
                super.onClick(v);
            }
        }

    }

    /**
     * Hook run after every row tap, once the adapter highlight has been updated; empty by default.
     */
    public void onSelectionChanged() {}

    public abstract int getTitleResId();

    public abstract List<ListItem> getOptions();

    /**
     * selectedContent is filled only by onItemClick, so finishing without tapping a row returns
     * the starting position with a null selectedContent.
     */
    public void putSelectionResult() {
        Intent intent = new Intent();
        intent.putExtra("selectedPosition", selectedPosition);
        intent.putExtra("selectedContent", selectedContent);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onItemClick(int action, int position, Object data) {
        ListItem item = (ListItem) data;
        selectedPosition = position;
        selectedContent = item.content;
        // The adapter keeps its own copy of the selected index, so it is set here and the whole
        // list is redrawn to move the highlight off the previous row.
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        onSelectionChanged();
    }

    public String selectedContent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_property_select);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView rightBtn = (TextView) findViewById(R.id.right_text_view);
        rightBtn.setText(R.string.comm_finish);
        rightBtn.setOnClickListener(this);

        TextView centerTextView = (TextView) findViewById(R.id.center_text_view);
        centerTextView.setText(getTitleResId());

        // Defaults to 0, so the first option is highlighted when the caller passes no selection.
        selectedPosition = getIntent().getIntExtra("extra_key_selected_item", 0);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PropertySelectAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.addAll(getOptions());
        // The incoming index is given to the adapter after the options are added, so the first
        // full redraw shows the starting highlight.
        adapter.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
    }
}
