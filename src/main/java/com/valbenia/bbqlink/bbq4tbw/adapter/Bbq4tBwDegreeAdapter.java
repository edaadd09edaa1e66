/*
 * Binds a horizontal list of doneness levels to a RecyclerView. Each level's English key becomes a
 * localised label, and its checked flag picks the pill background. A tap reports the row's index
 * to the caller's callback, which is expected to update the check flags and refresh the list.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;

import java.util.ArrayList;

public class Bbq4tBwDegreeAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<PresetBean.DegreeBean> list;
    private BbqDegreeCallback callback;
    private LayoutInflater inflater;
    
    public Bbq4tBwDegreeAdapter(Context context, ArrayList<PresetBean.DegreeBean> list,BbqDegreeCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHold(inflater.inflate(R.layout.item_bbq_degree,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHold hold = (ViewHold) holder;
        // The degree name is matched against five fixed English keys. A name outside these leaves
        // the label with whatever text the reused holder last had.
        if (list.get(position).getDegreeName().equals("Rare")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_rare));
        }else if (list.get(position).getDegreeName().equals("M.Rare")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_mrare));
        }else if (list.get(position).getDegreeName().equals("Medium")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_medium));
        }else if (list.get(position).getDegreeName().equals("M.Well")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_mwell));
        }else if (list.get(position).getDegreeName().equals("Done")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_well_done));
        }

        // Both branches set the same 20dp horizontal padding after the background. Setting a
        // background resource can replace the view's padding with the drawable's own padding, so
        // the padding is applied again in each case.
        if (list.get(position).isDegreeCheck()){
            hold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            hold.nameText.setPadding(StringUtils.dpToPx(context,20.0),0,StringUtils.dpToPx(context,20.0),0);
        }else {
            hold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            hold.nameText.setPadding(StringUtils.dpToPx(context,20.0),0,StringUtils.dpToPx(context,20.0),0);
        }

        hold.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured when the row was bound is the index sent. It stays correct
                // only while the list is re-bound after any insert or removal.
                callback.degreeClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHold extends RecyclerView.ViewHolder{

        TextView nameText;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_bbq_degree);
        }
    }

    /**
     * Implemented by the screen that owns the list. It receives the index of the tapped doneness
     * row.
     */
    public interface BbqDegreeCallback{
        void degreeClick(int position);
    }
}
