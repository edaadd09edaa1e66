/*
 * Binds each alarm code in a caller-owned list to one row of item_2pb_alarm_list. The live limits
 * and the unit come from the device bean returned by Iht2pbBean.getDeviceBean() at bind time, not
 * from the list, so a visible row shows new limits or a unit change only after it is rebound.
 * Probe codes pick a probe in pairs: 2/3 use index 0, 4/5 use index 1 and 6/7 use index 2. Each
 * shows that probe's high or low limit, decoded from a hex string, beside the unit. Code 11
 * switches the row to a single low-power image.
 */
package com.valbenia.bbqlink.iht2pb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per alarm code in alarmList. Codes 2–7 are probe temperature alarms and 11 is
 * device low power; any other code sets no view besides clearing the limit text, so its row
 * otherwise keeps whatever the recycled holder last showed.
 */
public class Iht2pbAlarmAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, not copied, so adding or removing codes in the caller's list changes
     * getItemCount and the caller must notify the adapter after each change. Each element is
     * unboxed by the == comparisons, so a null entry throws NullPointerException on bind.
     */
    private ArrayList<Integer> alarmList;
    /**
     * Rewritten on every bind from the device's isUnitF flag, so every row bound after a unit
     * switch shows the new symbol.
     */
    private String unit;

    public Iht2pbAlarmAdapter(Context context, ArrayList<Integer> alarmList) {
        this.context = context;
        this.alarmList = alarmList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own LayoutParams are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_2pb_alarm_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        if (Iht2pbBean.getDeviceBean().isUnitF()){
            unit = "℉";
        }else {
            unit = "℃";
        }
        // The probe index is fixed per code, so the list must hold at least three entries whenever
        // code 6 or 7 is present, or get(2) throws IndexOutOfBoundsException.
        List<Iht2pbProbeBean> probeBeans = Iht2pbBean.getDeviceBean().getProbeBeans();
        // Cleared first because holders are recycled; without it, a row with a null limit or with
        // code 11 would show the previous row's number.
        viewHolder.tv_value.setText("");

        if (alarmList.get(position) == 2) {//内高
            // Each probe branch repeats these visibility calls because a recycled holder may last
            // have shown the code-11 single image.
            viewHolder.singleValue.setVisibility(View.GONE);
            viewHolder.doubleValue.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setImageResource(R.mipmap.p_connect_2pb);
            viewHolder.alarmImg2.setVisibility(View.GONE);
            viewHolder.rl_valueMod.setVisibility(View.VISIBLE);
            // A null limit leaves tv_value empty, as cleared above.
            if(probeBeans.get(0).getHighTemp() != null) {
                // The limit is a hex string read as a signed 16-bit value in tenths of a degree,
                // e.g. "FF9C" is 65436, shortValue -100, shown as -10.0. At 100 degrees or more,
                // integer division drops the decimal: "03E8" is 1000, shown as 100, and "0FA5" is
                // 4005, shown as 400, losing the .5. A non-hex string throws
                // NumberFormatException.
                if((double)(Integer.valueOf(probeBeans.get(0).getHighTemp(),16).shortValue()) / 10.0 >= 100) {
                    viewHolder.tv_value.setText(String.valueOf(Integer.valueOf(probeBeans.get(0).getHighTemp(),16).shortValue() / 10));
                } else {
                    // Below 100, including every negative limit, one decimal is kept: "0190" is
                    // 400, shown as 40.0.
                    viewHolder.tv_value.setText(String.valueOf((double) (Integer.valueOf(probeBeans.get(0).getHighTemp(),16).shortValue()) / 10.0));
                }
            }
            viewHolder.tv_type.setText(R.string.iht2pb_highest);
            viewHolder.tv_unit.setText(unit);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_high_low);
        }else if (alarmList.get(position) == 3) {//内低
            viewHolder.singleValue.setVisibility(View.GONE);
            viewHolder.doubleValue.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setImageResource(R.mipmap.p_connect_2pb);
            viewHolder.alarmImg2.setVisibility(View.GONE);
            viewHolder.rl_valueMod.setVisibility(View.VISIBLE);
            if(probeBeans.get(0).getLowTemp() != null) {
                if ((double) (Integer.valueOf(probeBeans.get(0).getLowTemp(), 16).shortValue()) / 10.0 >= 100) {
                    viewHolder.tv_value.setText(String.valueOf(Integer.valueOf(probeBeans.get(0).getLowTemp(), 16).shortValue() / 10));
                } else {
                    viewHolder.tv_value.setText(String.valueOf((double) (Integer.valueOf(probeBeans.get(0).getLowTemp(), 16).shortValue()) / 10.0));
                }
            }
            viewHolder.tv_type.setText(R.string.iht2pb_lowest);
            viewHolder.tv_unit.setText(unit);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_high_low);
        }else if (alarmList.get(position) == 4) {//虾高
            viewHolder.singleValue.setVisibility(View.GONE);
            viewHolder.doubleValue.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setImageResource(R.mipmap.exp1_connect_2pb);
            viewHolder.alarmImg2.setVisibility(View.GONE);
            viewHolder.rl_valueMod.setVisibility(View.VISIBLE);
            if(probeBeans.get(1).getHighTemp() != null) {
                if ((double) (Integer.valueOf(probeBeans.get(1).getHighTemp(), 16).shortValue()) / 10.0 >= 100) {
                    viewHolder.tv_value.setText(String.valueOf(Integer.valueOf(probeBeans.get(1).getHighTemp(), 16).shortValue() / 10));
                } else {
                    viewHolder.tv_value.setText(String.valueOf((double) (Integer.valueOf(probeBeans.get(1).getHighTemp(), 16).shortValue()) / 10.0));
                }
            }
            viewHolder.tv_type.setText(R.string.iht2pb_highest);
            viewHolder.tv_unit.setText(unit);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_high_low);
        }else if (alarmList.get(position) == 5) {//虾低
            viewHolder.singleValue.setVisibility(View.GONE);
            viewHolder.doubleValue.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setImageResource(R.mipmap.exp1_connect_2pb);
            viewHolder.alarmImg2.setVisibility(View.GONE);
            viewHolder.rl_valueMod.setVisibility(View.VISIBLE);
            if(probeBeans.get(1).getLowTemp() != null) {
                if ((double) (Integer.valueOf(probeBeans.get(1).getLowTemp(), 16).shortValue()) / 10.0 >= 100) {
                    viewHolder.tv_value.setText(String.valueOf(Integer.valueOf(probeBeans.get(1).getLowTemp(), 16).shortValue() / 10));
                } else {
                    viewHolder.tv_value.setText(String.valueOf((double) (Integer.valueOf(probeBeans.get(1).getLowTemp(), 16).shortValue()) / 10.0));
                }
            }
            viewHolder.tv_type.setText(R.string.iht2pb_lowest);
            viewHolder.tv_unit.setText(unit);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_high_low);
        }else if (alarmList.get(position) == 6) {//腰高
            viewHolder.singleValue.setVisibility(View.GONE);
            viewHolder.doubleValue.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setImageResource(R.mipmap.exp2_connect_2pb);
            viewHolder.alarmImg2.setVisibility(View.GONE);
            viewHolder.rl_valueMod.setVisibility(View.VISIBLE);
            if(probeBeans.get(2).getHighTemp() != null) {
                if ((double) (Integer.valueOf(probeBeans.get(2).getHighTemp(), 16).shortValue()) / 10.0 >= 100) {
                    viewHolder.tv_value.setText(String.valueOf(Integer.valueOf(probeBeans.get(2).getHighTemp(), 16).shortValue() / 10));
                } else {
                    viewHolder.tv_value.setText(String.valueOf((double) (Integer.valueOf(probeBeans.get(2).getHighTemp(), 16).shortValue()) / 10.0));
                }
            }
            viewHolder.tv_type.setText(R.string.iht2pb_highest);
            viewHolder.tv_unit.setText(unit);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_high_low);
        }else if (alarmList.get(position) == 7) {//腰低
            viewHolder.singleValue.setVisibility(View.GONE);
            viewHolder.doubleValue.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setVisibility(View.VISIBLE);
            viewHolder.alarmImg1.setImageResource(R.mipmap.exp2_connect_2pb);
            viewHolder.alarmImg2.setVisibility(View.GONE);
            viewHolder.rl_valueMod.setVisibility(View.VISIBLE);
            if(probeBeans.get(2).getLowTemp() != null) {
                if ((double) (Integer.valueOf(probeBeans.get(2).getLowTemp(), 16).shortValue()) / 10.0 >= 100) {
                    viewHolder.tv_value.setText(String.valueOf(Integer.valueOf(probeBeans.get(2).getLowTemp(), 16).shortValue() / 10));
                } else {
                    viewHolder.tv_value.setText(String.valueOf((double) (Integer.valueOf(probeBeans.get(2).getLowTemp(), 16).shortValue()) / 10.0));
                }
            }
            viewHolder.tv_type.setText(R.string.iht2pb_lowest);
            viewHolder.tv_unit.setText(unit);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_high_low);
        }else if (alarmList.get(position) == 11) {//设备低电
            viewHolder.singleValue.setVisibility(View.VISIBLE);
            viewHolder.doubleValue.setVisibility(View.GONE);
            viewHolder.singleValue.setImageResource(R.mipmap.lowpower_alarm_2pb);
            viewHolder.alarmLog.setText(R.string.iht2pb_alarm_lowPower);
        }
    }


    @Override
    public int getItemCount() {
        // Counts codes, not probes, so a code repeated in the list gives repeated rows.
        return alarmList.size();
    }

    /**
     * Looks each view up once per inflated row so binds skip findViewById; every cast must match
     * the widget type in item_2pb_alarm_list, or construction throws ClassCastException.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView singleValue;
        private LinearLayout doubleValue;
        private ImageView alarmImg1;
        private ImageView alarmImg2;
        private RelativeLayout rl_valueMod;
        private TextView tv_value;
        private TextView tv_unit;
        private TextView tv_type;
        private TextView alarmLog;

        public ViewHolder(View view) {
            super(view);
            singleValue = (ImageView) view.findViewById(R.id.alarm_2pb_singleValue);
            doubleValue = (LinearLayout) view.findViewById(R.id.alarm_2pb_doubleValue);
            alarmImg1 = (ImageView) view.findViewById(R.id.alarm_2pb_img1);
            alarmImg2 = (ImageView) view.findViewById(R.id.alarm_2pb_img2);
            rl_valueMod = (RelativeLayout) view.findViewById(R.id.alarm_2pb_valueMod);
            tv_value = (TextView) view.findViewById(R.id.alarm_2pb_alarmTemp);
            tv_unit = (TextView) view.findViewById(R.id.alarm_2pb_unit);
            tv_type = (TextView) view.findViewById(R.id.alarm_2pb_temp_type);
            alarmLog = (TextView) view.findViewById(R.id.alarm_2pb_log);
        }
    }

}
