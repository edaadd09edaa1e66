/*
 * Shows the default country list in a RecyclerView with a letter header above the first country of
 * each initial, and lets a side letter bar jump to that letter's first row. onCreate builds the
 * adapter and then a map from each first letter to its first index; a touched letter scrolls to
 * that index. Tapping a row puts the row's index under "position" in the launching intent, sets
 * RESULT_OK and finishes, so the caller reads the index back against its own copy of the same
 * country list.
 */
package com.valbenia.bbqlink.base.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.bean.BeanCountry;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.base.base.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryListActivity extends BaseActivity {

    private ArrayList<BeanCountry> mCountryArrayList;
    private RecyclerView mRecyclerView;
    private SideBar sideBar;
    private TextView textView;
    private CountryListRecyclerViewAdapter adapter;
    /**
     * Filled by createAlphabetIndexMap; isSectionHeader may also add letters that are absent from
     * it.
     */
    private HashMap<String, Integer> alphabetIndexMap; //字母及其对应在列表中的索引位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        mCountryArrayList = Utils.getDefaultCountryData();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //字母索引条
        sideBar = (SideBar) findViewById(R.id.siderbar);
        textView = (TextView) findViewById(R.id.text_view_dialog);
        sideBar.setTextViewDialog(textView);
        adapter = new CountryListRecyclerViewAdapter(mCountryArrayList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SmartApplication.getAppContext()));
        mRecyclerView.setAdapter(adapter);

        // Runs before the letter listener is set, because that listener reads the map and needs it
        // non-null.
        createAlphabetIndexMap();

        sideBar.setOnLetterTouchedChangeListener(new SideBar.onLetterTouchedChangeListener() {
            @Override
            public void onTouchedLetterChange(String letter) {
                // Letters with no country are ignored. Offset 0 puts that letter's first country
                // at the top of the list.
                if (alphabetIndexMap.containsKey(letter))
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(alphabetIndexMap.get(letter), 0);
            }

        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Records an index only where the first letter differs from the previous row's, so each letter
     * maps to where its run starts; for example, A, A, B gives A→0 and B→2. If one letter appears
     * in two separate runs, put keeps the later start. English names must be non-empty, since
     * substring(0, 1) throws on an empty one.
     */
    private void createAlphabetIndexMap() {
        alphabetIndexMap = new HashMap<>();
        for (int idx = 0; idx < mCountryArrayList.size(); idx++) {
            String firstLetter = mCountryArrayList.get(idx).getEnglish().substring(0, 1);
            if (idx == 0) {
                alphabetIndexMap.put(firstLetter, idx);
            } else {
                String previousLetter = mCountryArrayList.get(idx - 1).getEnglish().substring(0, 1);
                if (!firstLetter.equals(previousLetter))
                    alphabetIndexMap.put(firstLetter, idx);
            }
        }
    }

    class CountryListRecyclerViewAdapter extends RecyclerView.Adapter<CountryListRecyclerViewAdapter.ViewHolder> {

        private List<BeanCountry> mCountryArrayList;

        public CountryListRecyclerViewAdapter(List<BeanCountry> arrayList) {
            mCountryArrayList = arrayList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView sectionTitle;
            public LinearLayout itemLinearlayout;
            public TextView itemTextView;

            public ViewHolder(View view) {
                super(view);
                sectionTitle = (TextView) view.findViewById(R.id.section_title);
                itemLinearlayout = (LinearLayout) view.findViewById(R.id.country_list_item_layout);
                itemTextView = (TextView) view.findViewById(R.id.country_list_item_textview);
            }
        }

        @Override
        public CountryListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_list,
                    parent, false);
            return new ViewHolder(view);
        }

        /**
         * A row is a header when it is row 0 or its initial differs from the row above. On a
         * header row it also adds the letter to the map if the letter is missing, creating the map
         * first if it is null.
         */
        private boolean isSectionHeader(BeanCountry country, int position) {
            if (position == 0) {
                return true;
            }
            String previousLetter = mCountryArrayList.get(position - 1).getEnglish().substring(0, 1);
            String firstLetter = country.getEnglish().substring(0, 1);
            if (firstLetter.equals(previousLetter)) {
                return false;
            } else {
                if (alphabetIndexMap == null)
                    alphabetIndexMap = new HashMap<>();
                if (!alphabetIndexMap.containsKey(firstLetter)) {
                    alphabetIndexMap.put(firstLetter, position);
                }
            }
            return true;
        }

        @Override
        public void onBindViewHolder(CountryListRecyclerViewAdapter.ViewHolder holder, final int position) {
            final BeanCountry country = mCountryArrayList.get(position);
            holder.itemTextView.setText(country.getEnglish());
            String firstLetter = country.getEnglish().substring(0, 1);
            if (isSectionHeader(country, position)) {
                holder.sectionTitle.setText(firstLetter);
                holder.sectionTitle.setVisibility(View.VISIBLE);
            } else {
                // Hiding is needed because a recycled holder may still show a title from an
                // earlier header row.
                holder.sectionTitle.setVisibility(View.GONE);
            }
            holder.itemLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the intent this activity was started with and returns the adapter
                    // position, which is an index into the list passed to the adapter.
                    Intent intent = getIntent();
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCountryArrayList.size();
        }
    }
}
