/*
 * Shows one row per probe in an alert list: the probe number in that probe's colour over its
 * matching background, which threshold was crossed, the target temperature and the current
 * temperature. The probe's temperatures, kept in tenths of a Fahrenheit degree, are converted to
 * whole degrees in the unit taken from the device bean. Rows are recycled through a tag-stored
 * ViewHolder.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class Bbq4tBwAlertAdapter extends BaseAdapter {

    private Context context;
    private List<ProbeBean> list;
    /**
     * Background drawables for probes 1 to 6, indexed by probe number minus one.
     */
    private List<Integer> bgList;
    /**
     * Hex colour strings for probes 1 to 6, in the same order as bgList and parsed with
     * Color.parseColor when a row is bound.
     */
    private List<String> colorList;

    public Bbq4tBwAlertAdapter(Context context, List<ProbeBean> list) {
        this.context = context;
        this.list = list;

        bgList = new ArrayList<>();
        colorList = new ArrayList<>();
        bgList.add(R.drawable.icon_bbq_alert_bg1);
        bgList.add(R.drawable.icon_bbq_alert_bg2);
        bgList.add(R.drawable.icon_bbq_alert_bg3);
        bgList.add(R.drawable.icon_bbq_alert_bg4);
        bgList.add(R.drawable.icon_bbq_alert_bg5);
        bgList.add(R.drawable.icon_bbq_alert_bg6);
        colorList.add("#fe5e33");
        colorList.add("#fed559");
        colorList.add("#befd63");
        colorList.add("#59fed5");
        colorList.add("#59bafe");
        colorList.add("#6b5dfe");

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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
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
        // Probe numbers are expected to be 1 to 6. Any other value makes the list lookups here and
        // below throw IndexOutOfBoundsException.
        String color = colorList.get(bean.getProbeNum() - 1);
        holder.probeText.setText(bean.getProbeNum() + "");
        holder.probeText.setTextColor(Color.parseColor(color));
        holder.bgLayout.setBackgroundResource(bgList.get(bean.getProbeNum() - 1));

        // The unit string comes from the shared device bean, so every row follows the same unit.
        // If it matches neither symbol, none of the temperature or unit texts are set.
        if ("\u2103".equals(Bbq4tBwBean.getDeviceBean().getUnit())) {

            // The high threshold is checked first, so a reading at or above it wins even when it
            // is also at or below the low threshold. If neither is crossed, the notice and target
            // texts keep what the recycled view already showed.
            if (bean.getHighTemp() <= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                // Converts tenths of a Fahrenheit degree to rounded Celsius. For example, 2120
                // gives 212.0, then 180 / 1.8 = 100, then 100.5, which truncates to 100. Adding
                // 0.5 before the int cast rounds halves up only for non-negative results.
                holder.targetText.setText((int) (((bean.getHighTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            } else if (bean.getLowTemp() >= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                holder.targetText.setText((int) (((bean.getLowTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            }
            holder.targetUnit.setText("\u2103");

            holder.currentText.setText((int) (((bean.getCurrentTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            holder.currentUnit.setText("\u2103");

        } else if ("\u2109".equals(Bbq4tBwBean.getDeviceBean().getUnit())) {

            if (bean.getHighTemp() <= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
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
