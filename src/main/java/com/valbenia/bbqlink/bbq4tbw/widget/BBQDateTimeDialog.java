/*
 * Shows a month grid of day cells for picking a date, with month and year navigation. The Calendar
 * passed in is stored, not copied, and every selection or navigation moves it, so the caller reads
 * the chosen date from its own object. initList rebuilds the shared list of BbqDateTimeBean cells
 * from the calendar's month and day. Each handler moves the calendar, calls initList, refreshes
 * the labels and notifies the adapter, which holds the same list.
 */
package com.valbenia.bbqlink.bbq4tbw.widget;

import android.app.Dialog;
import android.content.Context;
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
import com.valbenia.bbqlink.bgbt1x.bean.BbqDateTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BBQDateTimeDialog extends Dialog {
    private GridView gridView;
    private List<BbqDateTimeBean> list;
    private Context context;
    private Calendar calendar;
    private Bbq1xDateAdapter adapter;
    private int weekSum;
    private TextView monText, leftYear, rightYear, curYear;

    public BBQDateTimeDialog(Context context, int themeResId, Calendar calendar) {
        super(context, themeResId);
        // Created once and afterwards only cleared and refilled, because the adapter keeps this
        // reference.
        list = new ArrayList<>();
        this.context = context;
        this.calendar = calendar;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bbq_graph_date);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (0.9 * width);
        getWindow().setAttributes(lp);
        initList();
        initViews();
    }

    private void initList() {
        // The grid has weekSum rows of seven cells, so weekSum * 7 cells are built.
        weekSum = Utils.getMonthLastWeek(calendar.getTimeInMillis());

        // Saved before the calendar walks through the grid, so cells can be compared with them and
        // the date restored at the end.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int weekday;
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        // DAY_OF_WEEK counts Sunday as 1, so stepping back weekday - 1 days reaches the Sunday
        // that starts the first row. If the 1st is a Wednesday (4), day 1 - 3 = -2, and the
        // lenient Calendar rolls it into the previous month.
        weekday = calendar.get(calendar.DAY_OF_WEEK);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) -(weekday-1));


        list.clear();
        for (int i = 0; i < weekSum * 7; i++) {
            BbqDateTimeBean dayBean = new BbqDateTimeBean();
            dayBean.setNum(calendar.get(Calendar.DAY_OF_MONTH));
            // Cells outside the shown month and year are neither current nor checked.
            if (calendar.get(Calendar.YEAR) != year) {
                dayBean.setCheck(false);
                dayBean.setCurrent(false);
            }else if (calendar.get(Calendar.MONTH) != month) {
                dayBean.setCheck(false);
                dayBean.setCurrent(false);
            } else {
                dayBean.setCurrent(true);
                // Inside the month, only the cell for the saved day is checked.
                if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
                    dayBean.setCheck(true);
                } else {
                    dayBean.setCheck(false);
                }
            }
            list.add(dayBean);
            // Adding one to the day relies on lenient rollover at month and year ends; for
            // example, 31 January + 1 becomes 1 February.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+ 1);
        }
        // Restores the saved date. Without this step the calendar would sit past the last cell,
        // and the handlers' YEAR and MONTH reads would be wrong.
        calendar.set(year, month, day);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_date);
        monText = (TextView) findViewById(R.id.tv_date_month);
        leftYear = (TextView) findViewById(R.id.tv_date_year_left);
        rightYear = (TextView) findViewById(R.id.tv_date_year_right);
        curYear = (TextView) findViewById(R.id.tv_date_year_cur);
        adapter = new Bbq1xDateAdapter(context, list);
        gridView.setAdapter(adapter);
        // month_name is indexed by the zero-based Calendar.MONTH, so it needs twelve entries
        // starting with January.
        monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
        curYear.setText(calendar.get(Calendar.YEAR) + "");
        leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
        rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Only days of the shown month can be picked. The picked day is written to the
                // calendar and becomes the only checked cell.
                if (list.get(position).isCurrent()) {

                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), list.get(position).getNum());
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCheck(false);
                    }
                    list.get(position).setCheck(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        leftYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one year to the 1st of the same month; initList then checks the saved
                // day, so the 1st becomes the selected cell.
                calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), 1);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                initList();
                adapter.notifyDataSetChanged();
            }
        });
        rightYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), 1);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                initList();
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.iv_date_month_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MONTH - 1 from January rolls into December of the previous year, which is why
                // the year labels are refreshed too. The day is set to 1 before the next get
                // recomputes the fields, so 31 March becomes 1 February, not 3 March.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                adapter.notifyDataSetChanged();

            }
        });
        findViewById(R.id.iv_date_month_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward version of the previous handler; December + 1 rolls into January of the
                // next year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                adapter.notifyDataSetChanged();

            }
        });
    }
}
