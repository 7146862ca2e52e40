/*
 * Lets the user choose a weekly range in two rounds: first a start day from a seven-day list and
 * then a start time, then an end day and an end time. mCurrentReq drives the flow. List clicks and
 * time-picker callbacks both branch on it, and only onTimeSet moves it from the begin step to the
 * end step. Each answer is written into one DateRange. When the end time is set, that DateRange is
 * posted on the default EventBus and the activity finishes.
 */
package com.mitezo.serviceprovider;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mitezo.adapter.TextAdapter;
import com.mitezo.entity.TextBase;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_week_select)
public class WeekSelectActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    public final static String TITLE = "title";

    /**
     * Tag carried by the EventWrapper that delivers the finished DateRange.
     */
    public final static String TAG_SELECT_WEEK = "week_select";

    //开始周的请求
    public final static int REQ_BEGIN_WEEK = 0;

    //结束周的请求
    public final static int REQ_END_WEEK = 2;

    @ViewInject(R.id.choice_list)
    private ListView mList;

    @ViewInject(R.id.title)
    private TextView mTitle;

    private TextAdapter mAdapter;

    /**
     * Filled in order: beginWeek on the first click, the begin time in the first onTimeSet,
     * endWeek on a later click, then the end time.
     */
    private DateRange mDateRange;

    /**
     * 当前请求的类型
     */
    private int mCurrentReq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDateRange = new DateRange();

        mAdapter = new TextAdapter(getWeeks());

        mList.setAdapter(mAdapter);

        mTitle.setText("请选择起始日期");

        // The first list click therefore always picks the start day.
        mCurrentReq = REQ_BEGIN_WEEK;
    }


    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.choice_list)
    private void choiceListClick(AdapterView<?> parent, View view, int position, long id) {

        // The cast holds because the adapter's list holds only the Week items built by getWeeks.
        Week week = (Week) mAdapter.getItem(position);

        // mCurrentReq is not changed here, so a single click enters only one of the two branches.
        if (mCurrentReq == REQ_BEGIN_WEEK) {

            mDateRange.beginWeek = week;

            showTimePicker("请选择起始时间");
        }

        if (mCurrentReq == REQ_END_WEEK) {
            // The end day must come strictly later than the start day. With Wednesday (2) as
            // start, only Thursday (3) through Sunday (6) pass. Choosing Wednesday again shows the
            // toast and keeps the step.
            if (week.position <= mDateRange.beginWeek.position) {
                Toast.makeText(app.mContext, "终止日期应大于起始日期", Toast.LENGTH_SHORT).show();
            } else {
                mDateRange.endWeek = week;
                showTimePicker("请选择终止时间");
            }
        }
    }


    @Event(R.id.back)
    private void backClick(View view) {
        finish();
    }


    private void showTimePicker(String title) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = new TimePickerDialog(
                app.mContext,
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );

        tpd.setTitle(title);
        // Back presses and outside touches cannot dismiss the picker, so a chosen day is normally
        // followed by its time.
        tpd.setCancelable(false);

        tpd.show();
    }


    /**
     * Each position is the item's index in the list, 0 for Monday through 6 for Sunday, and the
     * end-day check compares these values.
     */
    private List<TextBase> getWeeks() {
        List<TextBase> list = new ArrayList<>();

        Week week1 = new Week(0, "周一");
        Week week2 = new Week(1, "周二");
        Week week3 = new Week(2, "周三");
        Week week4 = new Week(3, "周四");
        Week week5 = new Week(4, "周五");
        Week week6 = new Week(5, "周六");
        Week week7 = new Week(6, "周日");

        list.add(week1);
        list.add(week2);
        list.add(week3);
        list.add(week4);
        list.add(week5);
        list.add(week6);
        list.add(week7);

        return list;
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (mCurrentReq == REQ_BEGIN_WEEK) {
            //起始周对应的时间
            mDateRange.begintHour = hourOfDay;
            mDateRange.beginMin = minute;

            // From here, list clicks choose the end day.
            mCurrentReq = REQ_END_WEEK;

            mTitle.setText("请选择终止日期");
        } else if (mCurrentReq == REQ_END_WEEK) {
            //终止周对应的时间
            mDateRange.endHour = hourOfDay;
            mDateRange.endMin = minute;

            // The range is posted before finish, so it is complete when subscribers receive it.
            EventBus.getDefault().post(new EventWrapper(mDateRange, TAG_SELECT_WEEK));

            finish();
        }
    }


    public class Week extends TextBase {

        /**
         * Order within the week, used only by the end-after-start check.
         */
        public int position;

        public Week(int position, String name) {
            this.position = position;
            this.name = name;
        }
    }


    public class DateRange {

        public Week beginWeek;

        public int begintHour;

        public int beginMin;


        public Week endWeek;

        public int endHour;

        public int endMin;


    }

}
