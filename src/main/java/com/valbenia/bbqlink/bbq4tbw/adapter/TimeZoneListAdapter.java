/*
 * Lists time-zone ID strings in a ListView. Each row shows the last slash-separated part of the ID
 * as a short place name and the full ID beneath it. Row views are recycled through a tag-stored
 * ViewHolder.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.bbqlink.R;

import java.util.ArrayList;

public class TimeZoneListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> list;
    private LayoutInflater inflater;

    public TimeZoneListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeZoneListAdapter.ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent means the layout's root params are ignored and the ListView supplies
            // the row's size.
            view = inflater.inflate(R.layout.item_time_zone_list, null);
            holder.country = view.findViewById(R.id.time_zone_list_country);
            holder.timezone = view.findViewById(R.id.time_zone_list_timezone);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // For "America/Argentina/Buenos_Aires" the last piece is "Buenos_Aires". An ID without a
        // slash, such as "UTC", yields a one-element array, so the whole ID is shown in both
        // fields.
        String[] tmp = this.list.get(position).split("/");

        holder.country.setText(tmp[tmp.length-1]);
        holder.timezone.setText(this.list.get(position));
        return view;
    }

    class ViewHolder {
        TextView country;
        TextView timezone;
    }
}
