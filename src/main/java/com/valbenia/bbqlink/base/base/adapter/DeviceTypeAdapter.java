/*
 * Grid adapter that draws each device-type entry as an icon and a model name, and turns a tap into
 * a call on the matching onItemClickListener method. The model string selects both the icon and
 * the callback through parallel string comparisons. The entry's model and probe count are passed
 * through unchanged. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.valbenia.bbqlink.base.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.bean.BleDeviceTypeBean;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {
  private Context context;
  /**
   * Host that receives tap callbacks; DeviceTypeActivity passes itself.
   */
  private onItemClickListener listener;
  private List<BleDeviceTypeBean> list;

  public DeviceTypeAdapter(Context context, List<BleDeviceTypeBean> list, onItemClickListener listener) {
    this.context = context;
    // Held by reference, so changes the caller makes to the list show up on the next bind.
    this.list = list;
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids follow list order rather than the entry.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    View view;
    // Fresh rows inflate the layout and cache their child lookups in the tag; recycled rows reuse
    // that holder and skip findViewById.
    if (convertView == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(context).inflate(R.layout.item_device_type, null);
      holder.iconImage = view.findViewById(R.id.device_type_icon);
      holder.nameText = view.findViewById(R.id.device_type_name);
      holder.devLayout = view.findViewById(R.id.device_type_layout);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
      view = convertView;
    }
    BleDeviceTypeBean bean = list.get(position);
    holder.nameText.setText(bean.getDevType());
    // A model string with no branch here leaves the image as it was.
    if (bean.getDevType().equals("BG-BT1X")) {
      holder.iconImage.setImageResource(R.mipmap.device_ibt_1x);
    } else if (bean.getDevType().equals("BBQ-4BW")) {
      holder.iconImage.setImageResource(R.mipmap.device_4t_bw);
    } else if (bean.getDevType().equals("IBT-4RT")) {
      holder.iconImage.setImageResource(R.mipmap.device_ibt_4r);
    } else if (bean.getDevType().equals("IHT-2PB")) {
      holder.iconImage.setImageResource(R.mipmap.icon_iht_2xp);
    } else if (bean.getDevType().equals("IBT-24S")) {
      holder.iconImage.setImageResource(R.mipmap.device_ibt_24s);
    }
    // Reattached on every bind because a recycled row would otherwise still fire for the entry it
    // showed before; the lambda captures this position's bean.
    holder.devLayout.setOnClickListener(v -> {
      if (bean.getDevType().equals("BG-BT1X")) {
        listener.bgBt1xOnClick(bean.getDevType(), bean.getProbeSum());
      } else if (bean.getDevType().equals("BBQ-4BW")) {
        listener.bbq4tBwOnClick(bean.getDevType(), bean.getProbeSum());
      } else if (bean.getDevType().equals("IBT-4RT")) {
        listener.ibt4rOnClick(bean.getDevType(), bean.getProbeSum());
      } else if (bean.getDevType().equals("IHT-2PB")) {
        listener.iht2pbOnClick(bean.getDevType(), bean.getProbeSum());
      } else if (bean.getDevType().equals("BG-BT1W")) {
        listener.bgBt1wOnClick(bean.getDevType(), bean.getProbeSum());
      } else if (bean.getDevType().equals("IBT-24S")) {
        listener.ibt24sOnClick(bean.getDevType(), bean.getProbeSum());
      }
    });
    return view;
  }

  class ViewHolder {
    ImageView iconImage;
    TextView nameText;
    LinearLayout devLayout;
  }

  /**
   * One callback per model, so the host can route each model to its own setup flow; every callback
   * receives the tapped entry's model string and probe count.
   */
  public interface onItemClickListener {
    void bgBt1xOnClick(String devType, int probeSum);
    void bbq4tBwOnClick(String devType, int probeSum);
    void ibt4rOnClick(String devType, int probeSum);
    void iht2pbOnClick(String devType, int probeSum);
    void bgBt1wOnClick(String devType, int probeSum);
    void ibt24sOnClick(String devType, int probeSum);
  }
}
