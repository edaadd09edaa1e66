/*
 * Shows a month grid of dates in a dialog and lets the user pick a day that has recorded data,
 * storing the pick in the Calendar passed to the constructor. The constructor opens a DbHelper for
 * the current device, sizes the window, then calls initList to build the cell beans and initViews
 * to bind them to the GridView and labels. initList walks the shared calendar across the grid and
 * then restores it. Every navigation handler first moves calendar, then calls initList, then
 * refreshes the labels and notifies the adapter. Because the Calendar object is changed in place,
 * a caller holding the same object sees the selected date.
 */
package com.valbenia.bbqlink.bgbt1x.view;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bgbt1x.adapter.Bbq1xDateAdapter;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bgbt1x.bean.BbqDateTimeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Describe: 历史时间选择
 */
public class BBQDateTimeDialog extends Dialog {
    private Context context;
    /**
     * One cell bean per day shown; the adapter holds this same list, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<BbqDateTimeBean> list=new ArrayList<>();
    /**
     * Holds the selected date between calls; initList moves it across the grid and then sets it
     * back.
     */
    private Calendar calendar;
    private GridView gridView;
    private Bbq1xDateAdapter adapter;
    private TextView monText;
    private TextView leftYear;
    private TextView rightYear;
    private TextView curYear;
    private DbHelper dbHelper;
    /**
     * Number of week rows in the grid, so the list holds weekSum*7 cells.
     */
    private int weekSum;

    public BBQDateTimeDialog(Context context, int themeResId, Calendar calendar) {
        super(context, themeResId);
        this.context=context;
        this.calendar=calendar;
        // The database name is the current device's address with "1" appended, so history is
        // looked up per device address.
        dbHelper = new DbHelper(context, BbqBt1xBean.getDeviceBean().getAddress()+"1", null, 1);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bbq_graph_date);
        //调整dialog的长宽
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes(); //获取对话框当前的参数值
        // The width is 90% of the screen width, e.g. 972 px on a display 1080 px wide.
        params.width =(int)( width * 0.9);
        getWindow().setAttributes(params);

        // initList must run before initViews, because the adapter is built over the list that
        // initList fills.
        initList();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initList(){
        // The row count comes from Utils.getMonthLastWeek for the calendar's current time.
        weekSum=Utils.getMonthLastWeek(calendar.getTimeInMillis());
        // The selected day, month and year are saved here because the loop below moves calendar,
        // and they are needed both to mark cells and to restore it.
        int curday=calendar.get(Calendar.DATE);
        int curmonth=calendar.get(Calendar.MONTH);
        int curyear=calendar.get(Calendar.YEAR);

        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
        int day=calendar.get(Calendar.DAY_OF_WEEK);
        // Steps back to the Sunday that starts the week containing the 1st, since DAY_OF_WEEK
        // counts Sunday as 1. For example, if the 1st is a Wednesday (4), the grid starts 3 days
        // earlier, in the previous month.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)-(day-1));

        list.clear();
        // Each pass fills one cell and then advances calendar by a day, setting DATE+1 and relying
        // on lenient rollover, e.g. the 31st plus one becomes the 1st of the next month.
        for(int i=0;i<weekSum*7;i++){
            BbqDateTimeBean bean=new BbqDateTimeBean();
            bean.setNum(calendar.get(Calendar.DAY_OF_MONTH));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Each cell's date maps to a table named "bbq" plus yyyyMMdd; inItDb is called on that
            // name before the query. A day is enabled only if the query returns a cursor with at
            // least one row.
            dbHelper.inItDb("bbq" + sdf.format(calendar.getTime()));
            Cursor result = dbHelper.query("bbq" + sdf.format(calendar.getTime()));
            if (result == null || result.getCount() == 0) {
                bean.setEnable(false);
            } else {
                bean.setEnable(true);
            }
            if (result != null) {
                result.close();
            }
            // Only cells in the selected year and month are current, which is what the click
            // listener checks; among them, the one matching the saved day is checked. Leading or
            // trailing days from neighbouring months are neither current nor checked.
            if(calendar.get(Calendar.YEAR)!=curyear){
                bean.setCheck(false);
                bean.setCurrent(false);
            }else{
                if(calendar.get(Calendar.MONTH)!=curmonth){
                    bean.setCheck(false);
                    bean.setCurrent(false);
                }else{
                    bean.setCurrent(true);
                    if(calendar.get(Calendar.DAY_OF_MONTH)==curday){
                        bean.setCheck(true);
                    }else{
                        bean.setCheck(false);
                    }
                }
            }
            list.add(bean);
            //获取当前日期的下一天
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)+1);
        }
        // Restores the saved date, so later reads of YEAR and MONTH in initViews and the handlers
        // see the selected month, not the day after the grid's last cell.
        calendar.set(curyear,curmonth,curday);
    }

    /**
     * 初始化布局
     */
    private void initViews(){
        gridView=(GridView)findViewById(R.id.gv_date);
        monText=(TextView)findViewById(R.id.tv_date_month);
        leftYear=(TextView)findViewById(R.id.tv_date_year_left);
        rightYear=(TextView)findViewById(R.id.tv_date_year_right);
        curYear=(TextView)findViewById(R.id.tv_date_year_cur);

        adapter=new Bbq1xDateAdapter(context,list);
        gridView.setAdapter(adapter);
        String[] months=context.getResources().getStringArray(R.array.month_name);
        // month_name is indexed by Calendar.MONTH, which is 0 for January, so the array needs
        // twelve entries in calendar order.
        monText.setText(months[calendar.get(Calendar.MONTH)]);
        curYear.setText(""+calendar.get(Calendar.YEAR));
        // The side labels show one year less and one year more than the current year.
        leftYear.setText(""+(calendar.get(Calendar.YEAR)-1));
        rightYear.setText(""+(calendar.get(Calendar.YEAR)+1));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only enabled cells of the displayed month respond; the cell's day number goes
                // into calendar and the check mark moves to this cell alone.
                if(list.get(position).isCurrent()){
                    if (list.get(position).isEnable()){
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),list.get(position).getNum());
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setCheck(false);
                        }
                        list.get(position).setCheck(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        leftYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Moving a year keeps the month but resets the day to 1, so after initList the
                    // 1st is the checked cell even if it has no data. The month label stays as it
                    // is because the month is unchanged.
                    calendar.set(calendar.get(Calendar.YEAR)-1,calendar.get(Calendar.MONTH),1);
                    curYear.setText(""+calendar.get(Calendar.YEAR));
                    leftYear.setText(""+(calendar.get(Calendar.YEAR)-1));
                    rightYear.setText(""+(calendar.get(Calendar.YEAR)+1));
                    initList();
                    adapter.notifyDataSetChanged();
            }
        });

        rightYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    calendar.set(calendar.get(Calendar.YEAR)+1,calendar.get(Calendar.MONTH),1);
                    curYear.setText(""+calendar.get(Calendar.YEAR));
                    leftYear.setText(""+(calendar.get(Calendar.YEAR)-1));
                    rightYear.setText(""+(calendar.get(Calendar.YEAR)+1));
                    initList();
                    adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.iv_date_month_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先设为1号，避免月末日期在换月时溢出到下个月
                calendar.set(Calendar.DATE,1);
                // Going back from January gives month -1, which the lenient Calendar turns into
                // December of the previous year; this is why the year labels are refreshed here
                // too.
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
                initList();

                String[] months=context.getResources().getStringArray(R.array.month_name);
                monText.setText(months[calendar.get(Calendar.MONTH)]);
                curYear.setText(""+calendar.get(Calendar.YEAR));
                leftYear.setText(""+(calendar.get(Calendar.YEAR)-1));
                rightYear.setText(""+(calendar.get(Calendar.YEAR)+1));

                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.iv_date_month_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先设为1号，避免月末日期在换月时溢出到下个月
                calendar.set(Calendar.DATE,1);
                // Likewise, December plus one becomes January of the next year. As with the year
                // buttons, the day stays at 1, so the 1st is checked after initList.
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
                initList();

                String[] months=context.getResources().getStringArray(R.array.month_name);
                monText.setText(months[calendar.get(Calendar.MONTH)]);
                curYear.setText(""+calendar.get(Calendar.YEAR));
                leftYear.setText(""+(calendar.get(Calendar.YEAR)-1));
                rightYear.setText(""+(calendar.get(Calendar.YEAR)+1));

                adapter.notifyDataSetChanged();
            }
        });
    }
}
