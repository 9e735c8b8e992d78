// Stand-in for the Applandeo calendar (com.applandeo:material-calendar-view): only a Kotlin
// AndroidX build is served, whose resources clash with the support library's.
// A month calendar: a header with the month's name between "<" and ">" buttons, and the days
// drawn beneath, each event's drawable behind its day and the selected dates ringed.
// It keeps the month shown (getCurrentPageDate()), the events (getEvents()) and the selected
// dates; showPreviousMonthPage()/showNextMonthPage(), which the buttons call,
// turn the page and call the page listeners.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Unlike the library's calendar, which pages months in a swipeable pager and takes its look and
 * type from XML attributes, this one reads no attributes of its own. It turns pages only through
 * its arrow buttons or showPreviousMonthPage()/showNextMonthPage(). It has no day clicks or tap
 * selection, so selected dates change only through setSelectedDates().
 */
public class CalendarView extends LinearLayout {

    private final Calendar currentPage = DateUtils.getCalendar();
    private List<EventDay> events = new ArrayList<EventDay>();
    private List<Calendar> selectedDates = new ArrayList<Calendar>();
    private OnCalendarPageChangeListener previousListener;
    private OnCalendarPageChangeListener forwardListener;
    private final TextView monthText;
    private final MonthGrid grid;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        currentPage.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonthPage();
            }
        });
        Button forward = new Button(context);
        forward.setText(">");
        forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonthPage();
            }
        });
        monthText = new TextView(context);
        monthText.setGravity(Gravity.CENTER);
        monthText.setTextColor(Color.BLACK);
        header.addView(previous);
        header.addView(monthText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(forward);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new MonthGrid(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showPage();
    }

    // The first day of the month shown.
    public Calendar getCurrentPageDate() {
        return (Calendar) currentPage.clone();
    }

    public void setEvents(List<EventDay> events) {
        this.events = new ArrayList<EventDay>(events);
        grid.invalidate();
    }

    public List<EventDay> getEvents() {
        return events;
    }

    public void setSelectedDates(List<Calendar> selectedDates) {
        this.selectedDates = new ArrayList<Calendar>(selectedDates);
        grid.invalidate();
    }

    public void setOnPreviousPageChangeListener(OnCalendarPageChangeListener listener) {
        previousListener = listener;
    }

    public void setOnForwardPageChangeListener(OnCalendarPageChangeListener listener) {
        forwardListener = listener;
    }

    public void showPreviousMonthPage() {
        currentPage.add(Calendar.MONTH, -1);
        showPage();
        if (previousListener != null) {
            previousListener.onChange();
        }
    }

    public void showNextMonthPage() {
        currentPage.add(Calendar.MONTH, 1);
        showPage();
        if (forwardListener != null) {
            forwardListener.onChange();
        }
    }

    private void showPage() {
        monthText.setText(new SimpleDateFormat("MMMM yyyy").format(currentPage.getTime()));
        grid.invalidate();
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // Six rows of seven days, Sunday first.
    private class MonthGrid extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthGrid(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * 6 / 7);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 7f;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(cell / 3);
            Calendar day = (Calendar) currentPage.clone();
            int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                float cx = ((offset + d - 1) % 7 + 0.5f) * cell;
                float cy = ((offset + d - 1) / 7 + 0.5f) * cell;
                for (EventDay event : events) {
                    if (sameDay(event.getCalendar(), day) && event.getImageDrawable() != null) {
                        Drawable image = event.getImageDrawable();
                        image.setBounds((int) (cx - cell / 2.5f), (int) (cy - cell / 2.5f), (int) (cx + cell / 2.5f), (int) (cy + cell / 2.5f));
                        image.draw(canvas);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLUE);
                for (Calendar selected : selectedDates) {
                    if (sameDay(selected, day)) {
                        canvas.drawCircle(cx, cy, cell / 2.2f, paint);
                    }
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawText(String.valueOf(d), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }
}
