/*
 * Fills a list of setting choices, each a LockTimeBean, for a ListView. Three special content keys
 * are shown as localised words, and every other entry is shown as its value followed by its unit.
 * The bean's check flag selects the highlighted or plain background, and row views are recycled
 * through a tag-stored ViewHolder.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.bean.LockTimeBean;

import java.util.List;

public class Bbq4tBwParamAdapter extends BaseAdapter {

    private Context context;
    private List<LockTimeBean> list;

    public Bbq4tBwParamAdapter(Context context, List<LockTimeBean> list) {
        this.context = context;
        this.list = list;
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
            // Inflating with a null parent means the layout's root layout params are not applied.
            // The row takes its size from the ListView instead.
            view = LayoutInflater.from(context).inflate(R.layout.item_bbq_setting, null);
            holder.contentText = view.findViewById(R.id.tv_bbq_setting_content);
            holder.backgroundLayout = view.findViewById(R.id.tv_bbq_setting_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The comparisons are exact and case-sensitive, so "never" would fall through to the
        // value-plus-unit branch. A null content would throw here.
        if (list.get(i).getContent().equals("Never")){
            holder.contentText.setText(context.getString(R.string.device_bbq_display_never));
        }else if (list.get(i).getContent().equals("Off")){
            holder.contentText.setText(context.getString(R.string.device_bbq_display_off));
        }else if (list.get(i).getContent().equals("Single")){
            holder.contentText.setText(context.getString(R.string.device_bbq_single_trigger));
        }else {
            // Value and unit are joined with a single space, so content "5" with unit "s" shows "5
            // s".
            holder.contentText.setText(list.get(i).getContent() + " " + list.get(i).getUnit());
        }

        // Only the background changes with the check state, and both branches run on every bind so
        // a recycled row never keeps a stale highlight.
        if (list.get(i).isCheck()) {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_check);
        } else {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_uncheck);
        }

        return view;
    }

    class ViewHolder {
        TextView contentText;
        RelativeLayout backgroundLayout;
    }
}
