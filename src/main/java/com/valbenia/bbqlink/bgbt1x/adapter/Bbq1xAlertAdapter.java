/*
 * Builds one row per ProbeBean of the alert dialog. The probe number is tinted with the colour
 * saved for this device address and probe, or a default palette entry. The bean's limits and
 * current reading are tenths of ℉, and each is rounded into the unit held by the shared
 * BbqBt1xBean. setHaveTarget switches the limit part of every row on or off, and it takes effect
 * at the next getView call.
 */
package com.valbenia.bbqlink.bgbt1x.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;

import java.util.List;

import static android.content.Context.MODE_PRIVATE;

/**
 * Rows of the probe alert dialog: the probe number in its chosen colour, the limit it crossed
 * and its current temperature. Until the device's alarm limits have been read (one-way mode)
 * the limit part is hidden.
 */
public class Bbq1xAlertAdapter extends BaseAdapter {

    private Context context;
    private List<ProbeBean> list;
    private String address;
    /**
     * False until setHaveTarget(true) is called; it toggles only visibility, and the limit texts
     * are still filled in below.
     */
    private boolean isHaveTarget;
    private int[] colors;

    public Bbq1xAlertAdapter(Context context, List<ProbeBean> list, String address) {
        this.context = context;
        this.list = list;
        this.address = address;
        // Palette indexed by probeNum - 1, so probe numbers must be 1 to 8 to get a default
        // colour; probe 3, for example, falls back to bbqNumber3.
        colors = new int[]{context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),
                context.getResources().getColor(R.color.bbqNumber8)};
    }

    public void setHaveTarget(boolean haveTarget) {
        isHaveTarget = haveTarget;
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
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_alert_dialog, null);
            holder.probeText = view.findViewById(R.id.tv_alert_probe);
            holder.targetText = view.findViewById(R.id.tv_target_temp);
            holder.targetUnit = view.findViewById(R.id.tv_target_unit);
            holder.currentText = view.findViewById(R.id.tv_current_temp);
            holder.currentUnit = view.findViewById(R.id.tv_current_unit);
            holder.noticeText = view.findViewById(R.id.tv_alert_target_notice);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The stored colour is a string for Color.parseColor, so the default palette int is turned
        // into a hex string before the lookup.
        ProbeBean bean = list.get(i);
        // Same colour key and default palette as the probe list.
        String color = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                .getString("color" + address + bean.getProbeNum(), StringUtils.toHexColor(colors[bean.getProbeNum() - 1]));
        holder.probeText.setText(bean.getProbeNum() + "");
        holder.probeText.setTextColor(Color.parseColor(color));

        int visibility = isHaveTarget ? View.VISIBLE : View.GONE;
        holder.targetText.setVisibility(visibility);
        holder.targetUnit.setVisibility(visibility);
        holder.noticeText.setVisibility(visibility);

        // Temperatures are tenths of ℉; they are converted only for display.
        if ("\u2103".equals(BbqBt1xBean.getDeviceBean().getUnit())) {
            // The high limit is tested first, and reaching a limit exactly counts as crossing it,
            // so a probe at both limits shows the max notice.
            if (bean.getHighTemp() <= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                // Tenths of ℉ to rounded ℃: 2350 gives 235.0, then (235.0 - 32) / 1.8 = 112.78,
                // plus 0.5 is 113.28, truncated to 113.
                holder.targetText.setText((int) (((bean.getHighTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            } else if (bean.getLowTemp() >= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                holder.targetText.setText((int) (((bean.getLowTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            }
            holder.targetUnit.setText("\u2103");
            holder.currentText.setText((int) (((bean.getCurrentTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
            holder.currentUnit.setText("\u2103");
        } else if ("\u2109".equals(BbqBt1xBean.getDeviceBean().getUnit())) {
            if (bean.getHighTemp() <= bean.getCurrentTemp()) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                // Tenths of ℉ rounded to whole degrees: 2355 gives 235.5, plus 0.5 is 236.0,
                // truncated to 236.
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

    /**
     * Holds the six looked-up text views of one row so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView probeText, targetText, targetUnit, currentText, currentUnit, noticeText;
    }
}
