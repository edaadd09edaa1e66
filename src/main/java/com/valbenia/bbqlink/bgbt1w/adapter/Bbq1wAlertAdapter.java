/*
 * Builds one alert row per probe for a list-style dialog. Each row is coloured by probe number and
 * shows the limit that was crossed and the current food temperature in the device's chosen unit.
 * The probe's high and low limits are handled as Fahrenheit and its food temperature as Celsius.
 * Whichever side is not in the display unit is converted before comparing and showing.
 */
package com.valbenia.bbqlink.bgbt1w.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class Bbq1wAlertAdapter extends BaseAdapter {
    private Context context;
    private List<ProbeBean> list;
    /**
     * Both colorList and bgList are indexed by probe number minus one and hold four entries each.
     * Probe numbers must lie in 1 to 4, or getView throws IndexOutOfBoundsException.
     */
    private List<String> colorList;
    private List<Integer> bgList;


    public Bbq1wAlertAdapter(Context context,List<ProbeBean> list){
        this.context = context;
        this.list = list;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its view lookups are cached in a holder. A recycled row reuses
        // the holder stored in its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_alert_dialog,null);
            viewHolder.probeText = view.findViewById(R.id.tv_alert_probe);
            viewHolder.targetText = view.findViewById(R.id.tv_target_temp);
            viewHolder.targetUnit = view.findViewById(R.id.tv_target_unit);
            viewHolder.currentText = view.findViewById(R.id.tv_current_temp);
            viewHolder.currentUnit = view.findViewById(R.id.tv_current_unit);
            viewHolder.noticeText = view.findViewById(R.id.tv_alert_target_notice);
            viewHolder.bgLayout = view.findViewById(R.id.ll_alert_bg);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ProbeBean bean = list.get(i);
        // The probe number picks both the text colour and the background, so probe 1 gets the
        // first entry of each list.
        String  color = colorList.get(bean.getProbeNumber()-1);
        viewHolder.probeText.setText(String.valueOf(bean.getProbeNumber()));
        viewHolder.probeText.setTextColor(Color.parseColor(color));
        viewHolder.bgLayout.setBackgroundResource(bgList.get(bean.getProbeNumber()-1));
        // For a Celsius display, the Fahrenheit limits are converted to Celsius and the food
        // temperature is shown as it is.
        if (BbqBt1wBean.getDeviceBean().getUnit().equals("\u2103")){
            // Adding 0.5 before the int cast rounds non-negative values to the nearest degree. For
            // 212, 180 / 1.8 = 100, plus 0.5, truncates to 100. For 165, 73.89 plus 0.5 truncates
            // to 74.
            int toCHigh = (int) ((((double) bean.getHighTemp() - 32) / 1.8D) + 0.5D);
            int toCLow = (int) ((((double) bean.getLowTemp() - 32) / 1.8D) + 0.5D);
            // Mode 1 reports only a reached high limit. Mode 2 checks the high limit first and
            // checks the low limit only if the high one was not reached.
            if (bean.getMode()==1){
                if (toCHigh<=bean.getFoodTemp()) {
                    viewHolder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    viewHolder.targetText.setText(String.valueOf(toCHigh));
                }
            } else if (bean.getMode()==2){
                if (toCHigh<=bean.getFoodTemp()) {
                    viewHolder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    viewHolder.targetText.setText(String.valueOf(toCHigh));
                } else if (toCLow>=bean.getFoodTemp()){
                    viewHolder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                    viewHolder.targetText.setText(String.valueOf(toCLow));
                }
            }
            viewHolder.targetUnit.setText("\u2103");
            viewHolder.currentText.setText(String.valueOf(bean.getFoodTemp()));
            viewHolder.currentUnit.setText("\u2103");
        } else if (BbqBt1wBean.getDeviceBean().getUnit().equals("\u2109")){
            // Celsius to Fahrenheit, rounded to the nearest degree. For example, 100 * 1.8 + 32 =
            // 212.
            int toFBox = (int) Math.round((double) bean.getFoodTemp() * 1.8D + 32D);
            // For a Fahrenheit display, the limits are compared directly with the converted food
            // temperature, which is also the value shown as current.
            if (bean.getMode()==1){
                if (bean.getHighTemp()<=toFBox) {
                    viewHolder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    viewHolder.targetText.setText(String.valueOf(bean.getHighTemp()));
                }
            } else if (bean.getMode()==2){
                if (bean.getHighTemp()<=toFBox) {
                    viewHolder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    viewHolder.targetText.setText(String.valueOf(bean.getHighTemp()));
                } else if (bean.getLowTemp()>=toFBox){
                    viewHolder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                    viewHolder.targetText.setText(String.valueOf(bean.getLowTemp()));
                }
            }
            viewHolder.targetUnit.setText("\u2109");
            viewHolder.currentText.setText(String.valueOf(toFBox));
            viewHolder.currentUnit.setText("\u2109");
        }
        return view;
    }

    class ViewHolder{
        TextView probeText;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView noticeText;
        LinearLayout bgLayout;
    }
}
