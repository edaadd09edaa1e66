/*
 * Shows configuration choices as a vertical list of names and hands the tapped bean back through
 * Bbq1wConfigCallBack. The list is held by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.valbenia.bbqlink.bgbt1w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wConfigBean;

import java.util.List;

public class Bbq1wConfigAdapter extends RecyclerView.Adapter<Bbq1wConfigAdapter.ConfigViewHolder> {
    private Context mContext;
    private List<Bbq1wConfigBean> configBeans;
    private Bbq1wConfigCallBack callBack;

    public Bbq1wConfigAdapter(Context mContext,List<Bbq1wConfigBean> configBeans,Bbq1wConfigCallBack callBack){
        this.mContext = mContext;
        this.configBeans = configBeans;
        this.callBack = callBack;
    }

    @Override
    public Bbq1wConfigAdapter.ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent but not attached, so the RecyclerView can lay it out
        // and attach it itself.
        return new Bbq1wConfigAdapter.ConfigViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bbq1w_config,parent,false));
    }

    @Override
    public void onBindViewHolder(Bbq1wConfigAdapter.ConfigViewHolder holder, int position) {
        holder.nameText.setText(configBeans.get(position).getName());
        // The listener reads the bean at the position bound here, so each tap passes the whole
        // bean rather than an index.
        holder.itemLayout.setOnClickListener(view ->{
            callBack.clickItem(configBeans.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return configBeans.size();
    }

    class ConfigViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout itemLayout;
        TextView nameText;
        public ConfigViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_bbq1w_item);
            nameText = itemView.findViewById(R.id.tv_config_name);
        }
    }
    /**
     * Implemented by the screen that owns the list. It is called on the main thread from a row's
     * click listener.
     */
    public interface Bbq1wConfigCallBack{
        void clickItem(Bbq1wConfigBean bean);
    }
}
