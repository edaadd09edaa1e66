/*
 * Shows the app's language choices in a ListView, reusing the settings row layout with its text
 * and background. Each LanguageBean's code is mapped to a localised language name, and its check
 * flag picks the highlighted or plain background. Rows are recycled through a tag-stored
 * ViewHolder.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bbq4tbw.bean.LanguageBean;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    private Context context;
    private List<LanguageBean> list;

    public LanguageAdapter(Context context, List<LanguageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Uses the same row layout and view ids as the settings parameter list, so both lists
            // look alike. The null parent means the root's layout params are ignored.
            view = LayoutInflater.from(context).inflate(R.layout.item_bbq_setting, null);
            holder.contentText = view.findViewById(R.id.tv_bbq_setting_content);
            holder.backgroundLayout = view.findViewById(R.id.tv_bbq_setting_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // Ten two-letter codes are matched exactly and in lower case. Any other code, such as "pt"
        // or "EN", leaves the text the recycled row already showed, or the layout's default on a
        // new row. A null code throws.
        if (list.get(i).getLanguage().equals("en")){
            holder.contentText.setText(context.getString(R.string.app_language_english));
        } else if (list.get(i).getLanguage().equals("fr")){
            holder.contentText.setText(context.getString(R.string.app_language_french));
        } else if (list.get(i).getLanguage().equals("it")){
            holder.contentText.setText(context.getString(R.string.app_language_italian));
        } else if (list.get(i).getLanguage().equals("da")){
            holder.contentText.setText(context.getString(R.string.app_language_danish));
        } else if (list.get(i).getLanguage().equals("ru")){
            holder.contentText.setText(context.getString(R.string.app_language_russian));
        } else if (list.get(i).getLanguage().equals("ja")){
            holder.contentText.setText(context.getString(R.string.app_language_japanese));
        } else if (list.get(i).getLanguage().equals("es")){
            holder.contentText.setText(context.getString(R.string.app_language_spanish));
        } else if (list.get(i).getLanguage().equals("de")){
            holder.contentText.setText(context.getString(R.string.app_language_german));
        } else if (list.get(i).getLanguage().equals("zh")){
            holder.contentText.setText(context.getString(R.string.app_language_chinese));
        } else if (list.get(i).getLanguage().equals("nl")){
            holder.contentText.setText(context.getString(R.string.app_language_dutch));
        }

        // The check state is applied on every bind, so whichever bean is flagged is the only
        // highlighted row, as long as the caller keeps a single flag set.
        if (list.get(i).isCheck()) {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_check);
        } else {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_uncheck);
        }

        return view;
    }

    class ViewHolder {
        TextView contentText;
        RelativeLayout backgroundLayout;
    }
}
