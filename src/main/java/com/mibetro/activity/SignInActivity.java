/*
 * Shows a single-select calendar under a title bar, seeds it with a fixed start date, writes the
 * calendar's current year, month and day into the header text, and toasts any date the user taps.
 * All setup runs once from onCreate through initView. The same dateFormat instance parses the seed
 * date and formats the tapped dates.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignInActivity extends BaseActivity {

    CalendarView calendarView;

    private ImageButton leftButton;
    private TextView centerTextView;
    private ImageButton rightButton;

    SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initView();
    }

    private void initView() {
        initTitleBar("签到记录");
        // One pattern serves both parsing and formatting, so the seed string and the toast text
        // share the yyyy-MM-dd layout.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendarView = (CalendarView) findViewById(R.id.calendar);
        // 初始化控件
        calendarView.setSelectMore(false); // 单选
        leftButton = (ImageButton) findViewById(R.id.calendarLeft);
        centerTextView = (TextView) findViewById(R.id.calendarCenter);
        rightButton = (ImageButton) findViewById(R.id.calendarRight);

        // 初始化日历数据
        try {
            Date date = dateFormat.parse("2015-01-01");
            // If parsing fails, only the stack trace is printed and setCalendarData is skipped.
            calendarView.setCalendarData(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 设置日历日期
        String dateString = calendarView.getYearAndMonthAndDay();
        // The split needs at least three dash-separated parts; fewer would throw when indexing
        // date[2].
        String[] date = dateString.split("-");
        centerTextView.setText(date[0] + "年" + date[1] + "月" + date[2] + "日");
        // 日历item点击回调
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void onItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // 多选模式
                if (calendarView.isSelectMore()) {
                    Toast.makeText(getApplicationContext(), dateFormat.format(selectedStartDate) + "到" + dateFormat.format(selectedEndDate), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), dateFormat.format(downDate), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


}
