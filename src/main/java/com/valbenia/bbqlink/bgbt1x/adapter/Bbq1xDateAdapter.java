package com.valbenia.bbqlink.bgbt1x.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bgbt1x.bean.BbqDateTimeBean;

import java.util.List;

/**
 * Day cells of the history date picker (a 7-column GridView). The picked day is drawn on a
 * round background, days outside the shown month are greyed, and days known to hold history
 * (enable) are drawn in the accent colour. Only the bgbt1x dialog sets enable; the other
 * dialogs leave it false, and their days then show in the normal colour.
 */
public class Bbq1xDateAdapter extends BaseAdapter {

    private Context context;
    private List<BbqDateTimeBean> list;

    public Bbq1xDateAdapter(Context context, List<BbqDateTimeBean> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_bbq_date, viewGroup, false);
            holder.numText = view.findViewById(R.id.tv_bbq_date_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BbqDateTimeBean bean = list.get(i);
        holder.numText.setText(String.valueOf(bean.getNum()));
        if (!bean.isCurrent()) {
            holder.numText.setBackgroundResource(0);
            holder.numText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
        } else if (bean.isCheck()) {
            holder.numText.setBackgroundResource(R.drawable.bg_bbq_1x_date_check);
            holder.numText.setTextColor(context.getResources().getColor(R.color.normalWhite));
        } else if (bean.isEnable()) {
            holder.numText.setBackgroundResource(0);
            holder.numText.setTextColor(context.getResources().getColor(R.color.bbq1xDateEnable));
        } else {
            holder.numText.setBackgroundResource(0);
            holder.numText.setTextColor(context.getResources().getColor(R.color.normalBlack));
        }
        return view;
    }

    class ViewHolder {
        TextView numText;
    }
}
