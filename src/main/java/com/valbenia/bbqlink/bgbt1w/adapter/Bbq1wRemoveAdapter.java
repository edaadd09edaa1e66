/*
 * Draws the list of probes offered for removal, each with its 1-based position, its name and a
 * tick image. The list is the caller's own instance, so the adapter only reads the checked flag. A
 * tap sends the row position back through ItemClickCallBack, where the owner flips the flag and
 * asks for that row to be redrawn.
 */
package com.valbenia.bbqlink.bgbt1w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wRemoveBean;

import java.util.List;

public class Bbq1wRemoveAdapter extends RecyclerView.Adapter<Bbq1wRemoveAdapter.RemoveViewHolder> {
    private Context mContext;
    private List<Bbq1wRemoveBean> beans;
    private ItemClickCallBack callBack;

    public Bbq1wRemoveAdapter(Context mContext,List<Bbq1wRemoveBean> beans,ItemClickCallBack callBack){
        this.mContext = mContext;
        this.beans = beans;
        this.callBack = callBack;
    }

    @Override
    public Bbq1wRemoveAdapter.RemoveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Bbq1wRemoveAdapter.RemoveViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bbq1w_remove,parent,false));
    }

    @Override
    public void onBindViewHolder(Bbq1wRemoveAdapter.RemoveViewHolder holder, int position) {
        holder.numberText.setText(String.valueOf(position + 1));
        holder.nameText.setText(beans.get(position).getName());
        // The image follows the bean's flag on every bind, so a recycled row never keeps a tick
        // from another bean.
        if (beans.get(position).isChecked()){
            holder.checkImage.setImageResource(R.drawable.bg_bbq_1w_remove_check);
        } else {
            holder.checkImage.setImageResource(R.drawable.bg_bbq_1w_remove_uncheck);
        }
        holder.itemLayout.setOnClickListener(view ->{
            // Sends the position, not the bean, so the owner indexes its own list, which is the
            // same list shown here.
            callBack.clickItem(position);
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    class RemoveViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView numberText;
        TextView nameText;
        ImageView checkImage;
        public RemoveViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_remove_item);
            numberText = itemView.findViewById(R.id.tv_remove_number);
            nameText = itemView.findViewById(R.id.tv_remove_name);
            checkImage = itemView.findViewById(R.id.iv_remove_check);
        }
    }
    /**
     * BBQ1wRemoveActivity implements this interface, and pos indexes the list it shares with this
     * adapter.
     */
    public interface ItemClickCallBack{
        void clickItem(int pos);
    }
}
