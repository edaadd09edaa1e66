/*
 * Lists doneness presets, mapping each entry's degreeName to one of five images and a localized
 * label, then styling the label by its isDegreeCheck flag. Taps are forwarded to CookCallback with
 * the row position. The adapter never changes the check flags itself, so the caller must update
 * the list and notify the adapter for rows to restyle.
 */
package com.valbenia.bbqlink.iht2pb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;

import java.util.List;

public class Iht2pbCookAdapter extends RecyclerView.Adapter{
    private List<PresetBean.DegreeBean> list;
    private CookCallback callback;
    /**
     * Indexed from 0 for Rare to 4 for Done in onBindViewHolder, so degreeImgs must hold at least
     * five entries.
     */
    private int[] cookImg;
    private Context context;
    private LayoutInflater inflater;
    public interface CookCallback{
        void cookClick(int position);
    }

    public Iht2pbCookAdapter(Context context,List<PresetBean.DegreeBean> list, CookCallback callback) {
        this.callback = callback;
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        cookImg = Iht2pbDataUtil.degreeImgs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_2pb_preset_cook, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder  = (ViewHolder)holder;
        // Names are matched exactly and case-sensitively. An unlisted or null name sets neither
        // image nor label, so a recycled row keeps the previous item's.
        if("Done".equals(list.get(position).getDegreeName())){
            viewHolder.cookIc.setImageResource(cookImg[4]);
            viewHolder.cookName.setText(context.getString(R.string.iht2pb_Done));
        }else if("M.Well".equals(list.get(position).getDegreeName())){
            viewHolder.cookIc.setImageResource(cookImg[3]);
            viewHolder.cookName.setText(context.getString(R.string.iht2pb_M_Well));
        }else if("Medium".equals(list.get(position).getDegreeName())){
            viewHolder.cookIc.setImageResource(cookImg[2]);
            viewHolder.cookName.setText(context.getString(R.string.iht2pb_medium));
        }else if("M.Rare".equals(list.get(position).getDegreeName())){
            viewHolder.cookIc.setImageResource(cookImg[1]);
            viewHolder.cookName.setText(context.getString(R.string.iht2pb_M_Rare));
        }else if("Rare".equals(list.get(position).getDegreeName())){
            viewHolder.cookIc.setImageResource(cookImg[0]);
            viewHolder.cookName.setText(context.getString(R.string.iht2pb_Rare));
        }
        // Both branches set the background and the text colour, so a recycled checked row is fully
        // reset when its item is unchecked.
        if(list.get(position).isDegreeCheck()){
            viewHolder.cookName.setBackgroundResource(R.drawable.bg_2pb_checked);
            viewHolder.cookName.setTextColor(context.getResources().getColor(R.color.normalWhite));
        }else {
            viewHolder.cookName. setBackgroundResource(R.color.normalWhite);
            viewHolder.cookName.setTextColor(context.getResources().getColor(R.color.black_overlay));
        }
        // A new listener replaces the old one on every bind. It captures position as it was at
        // bind time, so if items move without a rebind, the callback receives the stale index.
        viewHolder.cookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.cookClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Read from the caller's list each time, so the caller must notify the adapter after
        // changing the list's size.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout cookLayout;
        ImageView cookIc;
        TextView cookName;

        public ViewHolder(View view) {
            super(view);
            cookLayout = view.findViewById(R.id.item_ll_2pb_cook);
            cookIc = view.findViewById(R.id.item_2pb_cookIc);
            cookName = view.findViewById(R.id.item_2pb_cookTv);
        }
    }
}
