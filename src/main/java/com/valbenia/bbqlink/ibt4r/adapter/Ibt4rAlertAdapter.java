/*
 * Fills each row of the probe alert dialog from a list of ProbeBean. getView inflates a row once
 * and reuses it through ViewHolder. It picks the text colour and background from the probe number,
 * then reads the unit from the shared Ibt4rBean to show the crossed limit and the current
 * temperature in Celsius or Fahrenheit. A unit other than these two leaves the temperature texts
 * as they were.
 */
package com.valbenia.bbqlink.ibt4r.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for the probe alert dialog: each row shows one probe's number, the limit it
 * crossed and its current temperature. The list is kept by reference.
 */
public class Ibt4rAlertAdapter extends BaseAdapter {

    private Context context;
    private List<ProbeBean> list;
    private List<Integer> bgList;
    private List<String> colorList;

    public Ibt4rAlertAdapter(Context context, List<ProbeBean> list) {
        this.context = context;
        this.list = list;

        // Indexed by probe number minus one.
        bgList = new ArrayList<>();
        colorList = new ArrayList<>();
        bgList.add(R.drawable.icon_bbq_alert_bg1);
        bgList.add(R.drawable.icon_bbq_alert_bg2);
        bgList.add(R.drawable.icon_bbq_alert_bg3);
        bgList.add(R.drawable.icon_bbq_alert_bg4);
        colorList.add("#fe5e33");
        colorList.add("#fed559");
        colorList.add("#befd63");
        colorList.add("#59fed5");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are stable only while the list keeps its
        // order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The holder is stored as the view's tag, so a recycled row skips the findViewById
        // lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_alert_dialog, null);
            holder.probeText = view.findViewById(R.id.tv_alert_probe);
            holder.targetText = view.findViewById(R.id.tv_target_temp);
            holder.targetUnit = view.findViewById(R.id.tv_target_unit);
            holder.currentText = view.findViewById(R.id.tv_current_temp);
            holder.currentUnit = view.findViewById(R.id.tv_current_unit);
            holder.noticeText = view.findViewById(R.id.tv_alert_target_notice);
            holder.bgLayout = view.findViewById(R.id.ll_alert_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ProbeBean bean = list.get(i);
        // Only probe numbers 1 to 4 are valid here; any other number makes both list lookups throw
        // IndexOutOfBoundsException.
        String color = colorList.get(bean.getProbeNum() - 1);
        holder.probeText.setText(bean.getProbeNum() + "");
        holder.probeText.setTextColor(Color.parseColor(color));
        holder.bgLayout.setBackgroundResource(bgList.get(bean.getProbeNum() - 1));

        // Temperatures are tenths of a degree Fahrenheit; the high limit is reported first.
        if ("\u2103".equals(Ibt4rBean.getDeviceBean().getUnit())) {
            // The high limit is tested first, so a reading at or above high shows the max notice
            // even if it is also at or below low. When the reading lies strictly between the
            // limits, neither branch runs and the notice and target keep their earlier text.
            if (bean.getHighTemp() <= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                // Converts to Celsius and rounds by adding 0.5 before the int cast. For example,
                // 2120 gives 212.0 °F, then 180 / 1.8 = 100, and 100.5 truncates to 100. The cast
                // truncates toward zero, so negative results round up instead of to the nearest
                // integer.
                holder.targetText.setText((int) (((bean.getHighTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            } else if (bean.getLowTemp() >= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                holder.targetText.setText((int) (((bean.getLowTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            }
            holder.targetUnit.setText("\u2103");
            // For example, 1015 gives 101.5 °F, then 69.5 / 1.8 ≈ 38.61, plus 0.5 is about 39.11,
            // which truncates to 39.
            holder.currentText.setText((int) (((bean.getCurrentTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            holder.currentUnit.setText("\u2103");
        } else if ("\u2109".equals(Ibt4rBean.getDeviceBean().getUnit())) {
            if (bean.getHighTemp() <= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                // Fahrenheit only drops the tenths: 1015 / 10.0 + 0.5 = 102.0, which gives 102.
                holder.targetText.setText(((int) (bean.getHighTemp() / 10.0 + 0.5)) + "");
            } else if (bean.getLowTemp() >= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                holder.targetText.setText(((int) (bean.getLowTemp() / 10.0 + 0.5)) + "");
            }
            holder.targetUnit.setText("\u2109");
            holder.currentText.setText(((int) (bean.getCurrentTemp() / 10.0 + 0.5)) + "");
            holder.currentUnit.setText("\u2109");
        }
        return view;
    }

    class ViewHolder {
        TextView probeText, targetText, targetUnit, currentText, currentUnit, noticeText;
        LinearLayout bgLayout;
    }

}
