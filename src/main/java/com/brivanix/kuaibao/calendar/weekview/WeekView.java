package com.brivanix.kuaibao.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.main.core.calendar.weekview.DateTimeInterpreter;
import app.main.core.calendar.weekview.WeekViewEvent;
import app.main.core.calendar.weekview.loader.MonthChangeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Schedule of one or more days side by side (a column per day, the 24 hours from top to bottom),
 * starting at the begin day. The events come from the MonthChangeListener, month by month, for the
 * days shown; a tap or long press on an event, or a long press on free time, is reported.
 */
public class WeekView extends View {

    public interface OnEventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    private OnEventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;
    private MonthChangeListener monthChangeListener;
    private DateTimeInterpreter dateTimeInterpreter;
    private Calendar beginCalendar = dayStart(Calendar.getInstance());
    private int numberOfVisibleDays = 3;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    /** The events that fall in the days shown, in the order the listener gave them. */
    public final List<WeekViewEvent> shownEvents = new ArrayList<>();

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.DKGRAY);
        eventTextPaint.setTextSize(24);
        eventTextPaint.setColor(Color.WHITE);
        eventPaint.setColor(Color.parseColor("#515bd4"));
        linePaint.setColor(Color.LTGRAY);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                WeekViewEvent event = eventAt(e.getX(), e.getY());
                if (event != null && eventClickListener != null) {
                    eventClickListener.onEventClick(event, eventRect(event));
                }
                return event != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                WeekViewEvent event = eventAt(e.getX(), e.getY());
                if (event != null) {
                    if (eventLongPressListener != null) {
                        eventLongPressListener.onEventLongPress(event, eventRect(event));
                    }
                } else if (emptyViewLongPressListener != null) {
                    Calendar time = timeAt(e.getX(), e.getY());
                    if (time != null) {
                        emptyViewLongPressListener.onEmptyViewLongPress(time);
                    }
                }
            }
        });
    }

    private static Calendar dayStart(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        eventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        eventLongPressListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        emptyViewLongPressListener = listener;
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        monthChangeListener = listener;
        notifyDatasetChanged();
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        dateTimeInterpreter = interpreter;
        invalidate();
    }

    public void setBeginCalendar(Calendar calendar) {
        beginCalendar = dayStart(calendar);
        notifyDatasetChanged();
    }

    public void setNumberOfVisibleDays(int days) {
        numberOfVisibleDays = days;
        notifyDatasetChanged();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setEventTextSize(int size) {
        eventTextPaint.setTextSize(size);
        invalidate();
    }

    /** Asks the listener again for the months of the days shown and redraws. */
    public void notifyDatasetChanged() {
        shownEvents.clear();
        if (monthChangeListener != null) {
            long from = beginCalendar.getTimeInMillis();
            Calendar endDay = (Calendar) beginCalendar.clone();
            endDay.add(Calendar.DAY_OF_MONTH, numberOfVisibleDays);
            long to = endDay.getTimeInMillis();
            Calendar month = (Calendar) beginCalendar.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            while (month.getTimeInMillis() < to) {
                List<? extends WeekViewEvent> events = monthChangeListener.onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
                if (events != null) {
                    for (WeekViewEvent event : events) {
                        if (event.startTime.getTimeInMillis() < to && event.endTime.getTimeInMillis() > from
                                && !shownEvents.contains(event)) {
                            shownEvents.add(event);
                        }
                    }
                }
                month.add(Calendar.MONTH, 1);
            }
        }
        invalidate();
    }

    private float headerHeight() {
        return textPaint.getTextSize() * 2;
    }

    private float hourColumnWidth() {
        return textPaint.measureText("00:00") + 16;
    }

    private float dayWidth() {
        return (getWidth() - hourColumnWidth()) / numberOfVisibleDays;
    }

    private float hourHeight() {
        return (getHeight() - headerHeight()) / 24f;
    }

    private float yOf(long millis, long dayStart) {
        return headerHeight() + (millis - dayStart) / 3600000f * hourHeight();
    }

    /** Where the event is drawn (its part in the first day shown that it touches). */
    private RectF eventRect(WeekViewEvent event) {
        for (int i = 0; i < numberOfVisibleDays; i++) {
            Calendar day = (Calendar) beginCalendar.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            long dayStart = day.getTimeInMillis();
            long dayEnd = dayStart + 24 * 3600000L;
            long start = Math.max(event.startTime.getTimeInMillis(), dayStart);
            long end = Math.min(event.endTime.getTimeInMillis(), dayEnd);
            if (start < end) {
                float left = hourColumnWidth() + i * dayWidth();
                return new RectF(left + 2, yOf(start, dayStart), left + dayWidth() - 2, Math.max(yOf(end, dayStart), yOf(start, dayStart) + eventTextPaint.getTextSize()));
            }
        }
        return null;
    }

    private WeekViewEvent eventAt(float x, float y) {
        for (int i = shownEvents.size() - 1; i >= 0; i--) {
            RectF rect = eventRect(shownEvents.get(i));
            if (rect != null && rect.contains(x, y)) {
                return shownEvents.get(i);
            }
        }
        return null;
    }

    private Calendar timeAt(float x, float y) {
        if (x < hourColumnWidth() || y < headerHeight() || dayWidth() <= 0) {
            return null;
        }
        Calendar time = (Calendar) beginCalendar.clone();
        time.add(Calendar.DAY_OF_MONTH, (int) ((x - hourColumnWidth()) / dayWidth()));
        time.add(Calendar.MINUTE, (int) ((y - headerHeight()) / hourHeight() * 60));
        return time;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float hourWidth = hourColumnWidth();
        for (int hour = 0; hour < 24; hour++) {
            float y = headerHeight() + hour * hourHeight();
            canvas.drawLine(hourWidth, y, getWidth(), y, linePaint);
            if (dateTimeInterpreter != null) {
                canvas.drawText(dateTimeInterpreter.formatHour(hour), 4, y + textPaint.getTextSize(), textPaint);
            }
        }
        for (int i = 0; i < numberOfVisibleDays; i++) {
            Calendar day = (Calendar) beginCalendar.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            float left = hourWidth + i * dayWidth();
            canvas.drawLine(left, 0, left, getHeight(), linePaint);
            if (dateTimeInterpreter != null) {
                canvas.drawText(dateTimeInterpreter.formatWeekday(day), left + 4, textPaint.getTextSize() * 1.5f, textPaint);
            }
        }
        for (WeekViewEvent event : shownEvents) {
            RectF rect = eventRect(event);
            if (rect != null) {
                canvas.drawRect(rect, eventPaint);
                if (event.name != null) {
                    canvas.drawText(event.name, rect.left + 4, rect.top + eventTextPaint.getTextSize(), eventTextPaint);
                }
            }
        }
    }
}
