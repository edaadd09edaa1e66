/*
 * Builds a popup of eight colour swatches, tinting each from BBQ4tBwDataUtils.colors. A check mark
 * is shown on the swatch whose hex form equals the given colour string. The checks and layouts
 * lists are filled in the same order as the colors array, so index i ties a swatch, its check mark
 * and its colour together. A click on any swatch goes to the caller's listener with the clicked
 * layout as the view. The popup does not dismiss itself or report an index.
 */
package com.valbenia.bbqlink.bbq4tbw.widget;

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
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorPopWindow extends PopupWindow {
    private List<RelativeLayout> layouts;
    private List<ImageView> checks;
    private Context context;
    private LinearLayout popLayout;

    public ColorPopWindow(Context context, String color, final View.OnClickListener itemsOnClick) {
        super(context);
        layouts = new ArrayList<>();
        checks = new ArrayList<>();
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_color_pop_window, null);

        setContentView(contentView);
        popLayout = (LinearLayout) contentView.findViewById(R.id.color_pop_layout);
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color1_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color2_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color3_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color4_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color5_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color6_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color7_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color8_check));
        // Stops at the first colour whose StringUtils.toHexColor form equals color, so the passed
        // string must use the same format. If none matches, no check mark is shown.
        for (int i = 0; i < 8; i++) {
            if(StringUtils.toHexColor(context.getResources().getColor(BBQ4tBwDataUtils.colors[i])).equals(color)){
                checks.get(i).setVisibility(View.VISIBLE);
                break;
            }
        }
        // Added in swatch order 1 to 8, so they line up by index with checks and
        // BBQ4tBwDataUtils.colors.
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color1_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color2_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color3_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color4_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color5_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color6_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color7_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color8_layout));

        // 设置按钮监听
        for (int i = 0; i < 8; i++) {
            ((GradientDrawable) layouts.get(i).getBackground()).setColor(context.getResources().getColor(BBQ4tBwDataUtils.colors[i]));
            // The tint cast above requires each swatch background to be a GradientDrawable. The
            // click is forwarded with the layout as v, so the caller tells swatches apart by view
            // id.
            layouts.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    itemsOnClick.onClick(v);
                }
            });
        }
    }

    /**
     * Swaps the popup frame between its two background drawables; true picks the back variant.
     */
    public void setBackgroud(boolean black) {
        if (black) {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_back_bg);
        } else {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_bg);
        }
    }

    public void showAsDropDown(View parent) {
        // On API 24 and higher, the height is set to the space below the anchor's visible bottom
        // edge. For example, a 1920 px tall display with an anchor ending at 1500 px gives 420 px.
        // On lower versions the height stays WRAP_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(parent);
    }

}
