/*
 * Builds a wrapping row layout of pill-shaped tags. setTextViews appends one styled TextView per
 * string. onMeasure wraps the children into rows to size the group, and onLayout repeats the same
 * wrapping walk with the final width to place them. Both passes use the spacing field as the gap
 * between tags and between rows, and they must wrap the same way or children land outside the
 * measured area. A tag click reports that tag's current child index to the listener.
 */
package com.mibetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签云：每个字符串一个 TextView，按行排列，一行放不下就换行。点击标签时回调它的位置。
 */
public class MultipleTextViewGroup extends ViewGroup {

    /**
     * Receives the clicked tag view and its child index, counted over all tags added so far.
     */
    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View view, int position);
    }

    /**
     * Gap in pixels, used both horizontally between tags and vertically between rows, fixed at 8
     * dp on construction.
     */
    private final int spacing;
    private OnMultipleTVItemClickListener listener;

    public MultipleTextViewGroup(Context context) {
        this(context, null);
    }

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 每个字符串追加一个标签（不清除已有的标签）。
     */
    public void setTextViews(List<String> texts) {
        if (texts == null) {
            return;
        }
        for (String text : texts) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setPadding(dp(12), dp(4), dp(12), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            // The stroke is half a dp but never under 1 px; for example at density 1.5, dp(1) is
            // 2, so the stroke is 1 px.
            background.setStroke(Math.max(1, dp(1) / 2), Color.parseColor("#cccccc"));
            background.setCornerRadius(dp(12));
            textView.setBackground(background);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is looked up at click time, so it reflects tags added or
                        // removed after this one was created.
                        listener.onMultipleTVItemClick(v, indexOfChild(v));
                    }
                }
            });
            addView(textView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width every tag stays on one row; otherwise the row limit is the
        // offered width minus horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes the group's padding off the parent's specs before measuring each
            // tag.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A new row starts only when the current row already holds a tag, so a tag wider than
            // maxWidth sits alone on its own row. Example: maxWidth 300, spacing 8, tags of 120
            // and 150: the second starts at x=128 and ends at 278, so it stays; a third of 30
            // starts at 286, would end at 316, and wraps.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            // x + w leaves out the gap added after each tag, so usedWidth is the widest row
            // without a trailing space.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // The last row's height is added here because a row only moves into y when a later tag
        // wraps.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the final layout bounds, which equal the measured width when the
        // group got the size it asked for.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels rounded to nearest; for example 1 dp at density 1.5 is 1.5 + 0.5,
        // giving 2.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
