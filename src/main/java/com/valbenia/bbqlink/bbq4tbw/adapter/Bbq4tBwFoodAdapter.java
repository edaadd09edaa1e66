/*
 * Feeds a draggable food-preset grid built on the DragItemAdapter from the draglistview library.
 * The caller's list is also handed to the base class as its item list, and each entry is a Pair of
 * a stable id and a PresetBean. One extra trailing cell is always added after the presets and acts
 * as the "add custom" tile. A preset's icon id chooses between built-in icons and names and the
 * custom icon with the user's own name. Clicks go to FoodCallback.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class Bbq4tBwFoodAdapter extends DragItemAdapter<Pair<Long, PresetBean>, Bbq4tBwFoodAdapter.ViewHolder> {
    private FoodCallback callback;
    private Context context;
    private ArrayList<Pair<Long, PresetBean>> list;
    /**
     * Each array holds twelve icons: indexes 0 to 10 are the built-in foods and index 11 is the
     * shared custom icon.
     */
    private int[] unCheckImages, checkImages;
    private int mLayoutId;
    /**
     * Read by ViewHolder's constructor, so it must be set before any holder is created, which the
     * constructor here ensures.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public Bbq4tBwFoodAdapter(Context context, ArrayList<Pair<Long, PresetBean>> list, int layoutId, int grabHandleId,
                              boolean dragOnLongPress, FoodCallback callback) {
        super();
        this.context = context;
        this.list = list;
        this.callback = callback;

        unCheckImages = new int[]{R.mipmap.icon_bbq_beef_uncheck, R.mipmap.icon_bbq_veal_uncheck
                , R.mipmap.icon_bbq_lamb_uncheck, R.mipmap.icon_bbq_pork_uncheck, R.mipmap.icon_bbq_chicken_uncheck,
                R.mipmap.icon_bbq_turkey_uncheck, R.mipmap.icon_bbq_fish_uncheck, R.mipmap.icon_bbq_hamberger_uncheck,
                R.mipmap.icon_bbq_smoke_uncheck, R.mipmap.icon_bbq_hot_uncheck, R.mipmap.icon_bbq_cold_uncheck,
                R.mipmap.icon_bbq_custom_uncheck};
        checkImages = new int[]{R.mipmap.icon_bbq_beef_check, R.mipmap.icon_bbq_veal_check,
                R.mipmap.icon_bbq_lamb_check, R.mipmap.icon_bbq_pork_check, R.mipmap.icon_bbq_chicken_check,
                R.mipmap.icon_bbq_turkey_check, R.mipmap.icon_bbq_fish_check, R.mipmap.icon_bbq_hamberger_check,
                R.mipmap.icon_bbq_smoke_check, R.mipmap.icon_bbq_hot_check, R.mipmap.icon_bbq_cold_check,
                R.mipmap.icon_bbq_custom_check};

        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Makes the same list the base class's mItemList, which getUniqueItemId reads and the drag
        // logic reorders.
        setItemList(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(mLayoutId, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The base call must run first so the drag library can set up the holder's drag state.
        super.onBindViewHolder(holder, position);
        // getItemCount reports one more than the list, so this index is the trailing add-custom
        // cell, which has no PresetBean behind it.
        if (position == list.size()) {
            holder.nameText.setText(context.getString(R.string.device_bbq_preset_muanal));
            holder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.addCustomClick();
                }
            });
        } else {
            if (list.get(position).second.isFoodCheck()) {
                // Icon ids above 10 mark custom presets and map to slot 11. For example, an icon
                // id of 15 shows checkImages[11] with the preset's own name. An icon id of 3 shows
                // checkImages[3] and names[3]. A negative id would throw.
                if (list.get(position).second.getIconId() > 10) {
                    holder.iconImage.setImageResource(checkImages[11]);
                } else {
                    holder.iconImage.setImageResource(checkImages[list.get(position).second.getIconId()]);
                }
            } else {
                if (list.get(position).second.getIconId() > 10) {
                    holder.iconImage.setImageResource(unCheckImages[11]);
                } else {
                    holder.iconImage.setImageResource(unCheckImages[list.get(position).second.getIconId()]);
                }
            }
            if (list.get(position).second.getIconId() > 10) {
                holder.nameText.setText(list.get(position).second.getFoodName());
            } else {
                holder.nameText.setText(BBQ4tBwDataUtils.names[list.get(position).second.getIconId()]);
            }

            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time instead of using the bound one, because
                    // dragging can move the row without re-binding it. NO_POSITION (-1) is
                    // ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition >= 0) {
                        callback.foodClick(currentPosition);
                    }
                }
            });
        }
        
    }

    @Override
    public long getUniqueItemId(int position) {
        // The trailing add-custom cell has no entry in mItemList, so it gets id 0.
        if (mItemList.size()>position){
            return mItemList.get(position).first;
        }else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the add-custom cell.
        return list.size() + 1;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        RelativeLayout foodLayout;
        ImageView iconImage;
        TextView nameText;

        public ViewHolder(View itemView) {
            // Passes the grab handle id and long-press flag to the drag library, which uses them
            // to decide how a drag starts on this row.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            foodLayout = itemView.findViewById(R.id.ll_bbq_food);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
        }
    }

    /**
     * foodClick receives the current index of a preset, and addCustomClick fires only from the
     * trailing cell.
     */
    public interface FoodCallback {
        void foodClick(int position);

        void addCustomClick();
    }
}
