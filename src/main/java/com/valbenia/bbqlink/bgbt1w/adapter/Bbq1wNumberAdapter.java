/*
 * Renders a row of numbered buttons, one per probe, and highlights the probe whose address equals
 * curAddress. setProbeBeans replaces both the list and the selection, while setCurAddress moves
 * only the highlight. Both redraw every row. A tap reports the probe's address through
 * Bbq1wNumberCallBack rather than its index.
 */
package com.valbenia.bbqlink.bgbt1w.adapter;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class Bbq1wNumberAdapter extends RecyclerView.Adapter<Bbq1wNumberAdapter.NumberViewHolder> {
    private Context mContext;
    private List<ProbeBean> probeBeans;
    private String curAddress;
    private Bbq1wNumberCallBack callBack;

    public Bbq1wNumberAdapter(Context mContext,Bbq1wNumberCallBack callBack){
        this.mContext = mContext;
        this.callBack = callBack;
        // The adapter keeps its own list, filled by copying in setProbeBeans. Later changes to the
        // caller's list do not show until the next call.
        probeBeans = new ArrayList<>();
    }

    public void setProbeBeans(String curAddress,List<ProbeBean> beans){
        this.curAddress = curAddress;
        probeBeans.clear();
        probeBeans.addAll(beans);
        notifyDataSetChanged();
    }
    public void setCurAddress(String curAddress){
        this.curAddress = curAddress;
        notifyDataSetChanged();
    }
    @Override
    public Bbq1wNumberAdapter.NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Bbq1wNumberAdapter.NumberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bbq1w_device_number,parent,false));
    }

    @Override
    public void onBindViewHolder(Bbq1wNumberAdapter.NumberViewHolder holder, int position) {
        ProbeBean probeBean = probeBeans.get(position);
        // Labels are positions counted from 1, not probe numbers, so the first bean is always
        // shown as 1.
        holder.numberText.setText(String.valueOf(position + 1));
        // A selected row uses the enabled background when connected and the disabled one
        // otherwise, with white text in both cases. An unselected row uses the unchecked
        // background, with dark text if connected and grey text otherwise. A null curAddress
        // selects no row.
        if (probeBean.getAddress().equals(curAddress)){
            holder.numberText.setTextColor(mContext.getResources().getColor(R.color.normalWhite));
            if (probeBean.getBleStatus()==BluetoothProfile.STATE_CONNECTED)
                holder.numberText.setBackgroundResource(R.drawable.bg_bbq_1w_number_enable);
            else
                holder.numberText.setBackgroundResource(R.drawable.bg_bbq_1w_number_disable);
        } else {
            holder.numberText.setBackgroundResource(R.drawable.bg_bbq_1w_number_uncheck);
            if (probeBean.getBleStatus()==BluetoothProfile.STATE_CONNECTED)
                holder.numberText.setTextColor(Color.parseColor("#1A1A1A"));
            else
                holder.numberText.setTextColor(Color.parseColor("#CCCCCC"));
        }
        holder.itemLayout.setOnClickListener(view ->{
            // Passes the address, which the owner can feed back to setCurAddress to move the
            // highlight.
            callBack.clickNumberItem(probeBeans.get(position).getAddress());
        });
    }

    @Override
    public int getItemCount() {
        return probeBeans.size();
    }

    class NumberViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemLayout;
        TextView numberText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_device_number);
            numberText = itemView.findViewById(R.id.tv_device_number);
        }
    }

    public interface Bbq1wNumberCallBack{
        void clickNumberItem(String address);
    }
}
