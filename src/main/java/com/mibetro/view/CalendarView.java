/*
 * Custom View that draws one month as a 7 by 7 grid of equal cells: weekday names across the top,
 * then the days placed from the weekday of the 1st, with Sunday first. A touch is mapped back to a
 * date by reversing the drawing arithmetic and passed to select, which updates the start and end
 * fields, redraws the view and calls the listener. Every date compared comes from monthStart with
 * its time cleared, so range checks work on whole days. curDate sets both the month shown and
 * which day number is highlighted.
 */
package com.mibetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：第一行是星期，下面六行是当月的日期。点击某天回调 OnItemClickListener，
 * 单选时起止日期都是点击的那天，多选时第一次点击为开始、第二次点击为结束。
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void onItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Date curDate = new Date();
    private Date selectedStartDate;
    private Date selectedEndDate;
    /**
     * The date of the most recent tap, reported to the listener as it was tapped even when a range
     * swaps its ends.
     */
    private Date downDate;
    private boolean selectMore;
    /**
     * True after the first tap of a range in multi-select mode, until the second tap closes the
     * range.
     */
    private boolean waitingEndDate;
    private OnItemClickListener onItemClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        selectPaint.setColor(Color.parseColor("#ff9900"));
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
        // Clearing it means the next tap always starts a new selection in either mode.
        waitingEndDate = false;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    /** 设置要显示的日期，显示它所在的月份 */
    public void setCalendarData(Date date) {
        // Only the shown month changes; the current selection is kept, and it is drawn only where
        // its days fall in the new month.
        curDate = date;
        invalidate();
    }

    /** 当前日期，格式 yyyy-MM-dd */
    public String getYearAndMonthAndDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(curDate);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit it asks for 48dp per column, and resolveSize then gives the height
        // the same value as the width whenever the height spec allows.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (7 * 48 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        // 7 行（星期 + 6 行日期），格子接近正方形
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 7f;
        // ascent is negative, so this centres the text in a cell: with a cell height of 100,
        // ascent -30 and descent 8, the baseline is (100 + 30 - 8) / 2 = 61.
        float baseline = (cellHeight - textPaint.ascent() - textPaint.descent()) / 2;
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), baseline, textPaint);
        }
        Calendar calendar = monthStart();
        // DAY_OF_WEEK counts Sunday as 1, so a month whose 1st is a Wednesday (4) gets offset 3,
        // and day 1 lands in column 3 while day 5 wraps to column 0.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar cur = Calendar.getInstance();
        cur.setTime(curDate);
        for (int day = 1; day <= days; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            int index = offset + day - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            // Row 0 is the weekday header, so day rows start at index / 7 + 1. A 31-day month
            // beginning on a Saturday (offset 6) reaches index 36, which is row 6, the last.
            float top = cellHeight * (index / 7 + 1);
            boolean selected = isSelected(calendar.getTime());
            if (selected) {
                canvas.drawCircle(cx, top + cellHeight / 2, Math.min(cellWidth, cellHeight) * 0.4f, selectPaint);
            }
            // A selected day is white on the circle; otherwise the day whose number matches
            // curDate's day of month is orange, and all other days are dark grey.
            textPaint.setColor(selected ? Color.WHITE
                    : day == cur.get(Calendar.DAY_OF_MONTH) ? Color.parseColor("#ff9900") : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), cx, top + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for ACTION_DOWN is what lets the view receive the matching
                // ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                Date date = dateAt(event.getX(), event.getY());
                if (date != null) {
                    select(date);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(Date date) {
        downDate = date;
        if (selectMore && waitingEndDate) {
            // A second tap earlier than the start swaps the ends: with the start on the 10th,
            // tapping the 5th gives start 5th and end 10th.
            if (date.before(selectedStartDate)) {
                selectedEndDate = selectedStartDate;
                selectedStartDate = date;
            } else {
                selectedEndDate = date;
            }
            waitingEndDate = false;
        } else {
            // Single mode, or the first tap of a range: both ends are set to the tapped day, and
            // in multi mode the next tap will set the end.
            selectedStartDate = date;
            selectedEndDate = date;
            waitingEndDate = selectMore;
        }
        invalidate();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(selectedStartDate, selectedEndDate, downDate);
        }
    }

    /** 坐标处的日期；星期行或空白格返回 null */
    private Date dateAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The inverse of onDraw's placement: in a month with offset 3, row 2, column 0 gives (2 -
        // 1) * 7 + 0 - 3 + 1 = 5, the 5th.
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / 7f));
        if (col < 0 || col > 6 || row < 1 || row > 6) {
            return null;
        }
        Calendar calendar = monthStart();
        int day = (row - 1) * 7 + col - (calendar.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    private boolean isSelected(Date date) {
        // Inclusive at both ends. select always sets selectedEndDate together with
        // selectedStartDate, so it is never null past the first check.
        return selectedStartDate != null && !date.before(selectedStartDate) && !date.after(selectedEndDate);
    }

    /** 当前月份 1 号 0 点 */
    private Calendar monthStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Clearing the time fields makes every date built from this calendar fall at midnight, so
        // its dates compare equal to the ones that select stores.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
