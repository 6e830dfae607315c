package com.brivanix.kuaibao.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.core.calendar.controller.CalendarController;

import org.joda.time.LocalDate;

/**
 * Month calendar: a header with the month and arrows to the previous and next month, then a grid
 * of the month's days. A tap selects a day; days listed in selectedDates ("yyyy-MM-dd,") are
 * marked. When first shown it reports the controller's day and month.
 */
public class CollapseCalendarView extends LinearLayout {

    public interface OnDateSelectListener {
        void onDateSelected(LocalDate date);
    }

    public interface OnDateSelectedListener extends OnDateSelectListener {
    }

    public CalendarController controller;
    public OnDateSelectListener dateSelectListener;
    /** Days with events, each as "yyyy-MM-dd," */
    public String selectedDates = "";

    private final TextView titleView;
    private final GridLayout grid;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = headerText("<");
        titleView = headerText("");
        TextView next = headerText(">");
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(controller.month.minusMonths(1));
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(controller.month.plusMonths(1));
            }
        });
    }

    private TextView headerText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    public void setDateSelectListener(OnDateSelectedListener listener) {
        dateSelectListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller != null) {
            if (dateSelectListener != null) {
                dateSelectListener.onDateSelected(controller.selectedDate);
            }
            if (controller.listener != null) {
                controller.listener.onMonthChanged(controller.month);
            }
        }
    }

    /** Selects a day (of the shown month or another) and tells the listener. */
    public void selectDate(LocalDate date) {
        if (controller == null || !controller.select(date)) {
            return;
        }
        refresh();
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(date);
        }
    }

    /** Redraws the shown month with the selected day and the marked days. */
    public void refresh() {
        grid.removeAllViews();
        if (controller == null) {
            return;
        }
        LocalDate month = controller.month;
        titleView.setText(month.toString("yyyy-MM"));
        int lead = month.getDayOfWeek() % 7;
        for (int i = 0; i < lead; i++) {
            grid.addView(cell(""));
        }
        int days = month.dayOfMonth().getMaximumValue();
        for (int d = 1; d <= days; d++) {
            final LocalDate day = month.withDayOfMonth(d);
            TextView cell = cell(String.valueOf(d));
            if (selectedDates != null && selectedDates.contains(day.toString("yyyy-MM-dd") + ",")) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
                cell.setTextColor(Color.parseColor("#515bd4"));
            }
            if (day.equals(controller.selectedDate)) {
                cell.setSelected(true);
                cell.setBackgroundColor(Color.parseColor("#dde0f7"));
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate(day);
                }
            });
            grid.addView(cell);
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        view.setPadding(0, 12, 0, 12);
        view.setLayoutParams(params);
        return view;
    }
}
