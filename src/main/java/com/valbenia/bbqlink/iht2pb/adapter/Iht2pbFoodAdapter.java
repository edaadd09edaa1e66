/*
 * Shows food presets in a drag-reorderable list, with one extra trailing tile for adding a custom
 * food. The constructor hands the same list to the drag library through setItemList, and
 * getItemCount reports one row more than the list. onBindViewHolder styles the last position as
 * the add tile and every other position from its PresetBean. Taps go back through FoodCallback:
 * the add tile calls addCustomClick, and a food row reports its adapter position to foodClick.
 */
package com.valbenia.bbqlink.iht2pb.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class Iht2pbFoodAdapter extends DragItemAdapter<Pair<Long, PresetBean>, Iht2pbFoodAdapter.ViewHolder> {
    /**
     * Used only to look up string and color resources while binding rows.
     */
    private Context             context;
    /**
     * Read at bind time and by getItemCount, so positions 0 to size-1 show its current entries.
     */
    private List<Pair<Long, PresetBean>> list;
    private FoodCallback        callback;
    /**
     * Indexed by iconId for built-in foods and at 11 for custom ones, so the array needs at least
     * 12 entries.
     */
    private int[]               images;
    private int                 mLayoutId;
    /**
     * Passed with mDragOnLongPress to each holder's base constructor, which uses them to decide
     * where and how a drag starts.
     */
    private int                 mGrabHandleId;
    private boolean             mDragOnLongPress;

    public Iht2pbFoodAdapter(Context context, List<Pair<Long, PresetBean>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, FoodCallback callback) {
        this.context    = context;
        this.list       = list;
        this.callback   = callback;
        images          = Iht2pbDataUtil.foodImages;
        this.mLayoutId  = layoutId;
        mGrabHandleId   = grabHandleId;
        mDragOnLongPress= dragOnLongPress;
        // Gives the base class its item list; getUniqueItemId later reads entries back through
        // mItemList.
        setItemList(list);
    }

    /**
     * Receives row taps: addCustomClick comes from the trailing tile, foodClick from a food row.
     */
    public interface FoodCallback {
        void addCustomClick();
        void foodClick(int pos); //list的第pos个
    }

    @Override
    public Iht2pbFoodAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view   = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return        new Iht2pbFoodAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Iht2pbFoodAdapter.ViewHolder holder, final int position) {
        // Lets DragItemAdapter do its own binding for the row before the row is styled.
        super.onBindViewHolder(holder, position);
        // With three entries the count is 4, so positions 0 to 2 are foods and position 3 is this
        // add tile.
        if(position == list.size()) {
            holder.nameText.setText(context.getString(R.string.iht2pb_muanal));
            holder.nameText.setBackgroundResource(R.color.normalWhite);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black_overlay));
            holder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.addCustomClick();
                }
            });
        } else {
            // Both branches set the background and text color because holders are recycled;
            // setting only the checked case would let a checked style leak onto an unchecked row.
            if(list.get(position).second.isFoodCheck()) {
                holder.nameText.setBackgroundResource(R.drawable.bg_2pb_checked);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.normalWhite));
            } else {
                holder.nameText.setBackgroundResource(R.color.normalWhite);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black_overlay));
            }
            // An iconId from 0 to 10 picks a built-in name and image by the same index, so 4 gives
            // foodName[4] and images[4]. Anything above 10, such as 12, shows the stored food name
            // with the shared images[11].
            if(list.get(position).second.getIconId() > 10) {
                holder.nameText.setText(list.get(position).second.getFoodName());
            } else {
                holder.nameText.setText(Iht2pbDataUtil.foodName[list.get(position).second.getIconId()]);
            }
            if(list.get(position).second.getIconId() > 10) {
                holder.iconImage.setImageResource(images[11]);
            } else {
                holder.iconImage.setImageResource(images[list.get(position).second.getIconId()]);
            }
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position is read at click time. foodClick receives it
                    // as an index into list.
                    int pos = holder.getAdapterPosition();
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row has
                    // no settled position, and such a tap is dropped.
                    if(pos >= 0) {
                        callback.foodClick(pos);
                    }
                }
            });
        }
    }

    /**
     * Drag tracking keys rows by the Long in each pair. Positions at or past the end of mItemList,
     * including the add tile, all get 0.
     */
    @Override
    public long getUniqueItemId(int position) {
        if(mItemList.size() > position)
            return mItemList.get(position).first;
        else
            return 0;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        LinearLayout    foodLayout;
        ImageView       iconImage;
        TextView        nameText;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            foodLayout  = (LinearLayout) itemView.findViewById(R.id.item_ll_2pb_food);
            iconImage   = (ImageView)    itemView.findViewById(R.id.item_2pb_foodIc);
            nameText    = (TextView)     itemView.findViewById(R.id.item_2pb_foodTv);
        }
    }

    /**
     * The extra row is the add tile, so an empty list still shows that one tile.
     */
    @Override
    public int getItemCount() {
        return list.size()+1;
    }

}
