/*
 * Builds a popup of eight colour swatches for picking a probe colour, with a check mark on the
 * swatch that matches the colour passed in. The colors array, the checks list and the layouts list
 * are filled in the same order, so index i refers to the same colour in all three. Swatch clicks
 * are handed to the caller's listener with the clicked layout as the view; the popup itself
 * neither moves the check mark nor dismisses. showAsDropDown stretches the height to the bottom of
 * the screen on Android N and later.
 */
package com.valbenia.bbqlink.bgbt1x.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 探针颜色选择弹框
 */
public class ColorPopWindow extends PopupWindow {

    private Context context;
    /**
     * The eight probe colours, bbqNumber1 to bbqNumber8, read from resources in swatch order.
     */
    private int[] colors;
    private List<RelativeLayout> layouts=new ArrayList<>();
    private List<ImageView> checks=new ArrayList<>();
    private LinearLayout popLayout;
    public ColorPopWindow(Context context, String color, final View.OnClickListener itemsOnClick) {
        super(context);
        this.context=context;
        //设置宽和高
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置触摸可获取焦点
        this.setFocusable(true);
        //设置点击外部可消失
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        //填充view
        View v = LayoutInflater.from(context).inflate(R.layout.layout_color_pop_window, null);
        this.setContentView(v);
        colors=new int[]{context.getResources().getColor(R.color.bbqNumber1),context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),context.getResources().getColor(R.color.bbqNumber8)};

         popLayout = (LinearLayout) v.findViewById(R.id.color_pop_layout);

        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color1_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color2_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color3_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color4_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color5_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color6_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color7_check));
        checks.add((ImageView) v.findViewById(R.id.iv_bbq_color8_check));

        for(int i=0;i<colors.length;i++){
            // The incoming colour is compared as a string with StringUtils.toHexColor of each
            // resource colour, so it must be in the same format. The first match gets its check
            // shown, and no match shows no check from this loop.
            if(StringUtils.toHexColor(colors[i]).equals(color)){
                checks.get(i).setVisibility(View.VISIBLE);
                break;
            }
        }

        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color1_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color2_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color3_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color4_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color5_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color6_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color7_layout));
        layouts.add((RelativeLayout) v.findViewById(R.id.bbq_color8_layout));

        for(int i=0;i<layouts.size();i++){
            // Each swatch background must be a GradientDrawable or the cast fails; it is tinted
            // with the colour at the same index.
            GradientDrawable drawable=(GradientDrawable) layouts.get(i).getBackground();
            drawable.setColor(colors[i]);
            layouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemsOnClick.onClick(v);
                }
            });
        }
    }

    /**
     * Chooses the night or day background drawable for the popup's outer layout.
     */
    public void setBackgroud(boolean isNight) {
        if (isNight) {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_back_bg);
        } else {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_bg);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        //此处将pop显示的高度设置为锚点下方到屏幕底部的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The height is the screen height minus the anchor's bottom edge on screen, e.g. 1920
            // − 700 = 1220 px. Below Android N, the WRAP_CONTENT height set in the constructor is
            // kept.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }

        super.showAsDropDown(anchor);
    }
}
