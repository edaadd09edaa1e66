/*
 * Lets the user tick probes of the current device and remove them. onCreate turns each probe in
 * the shared device bean into an unticked row, and the adapter shares that list, so clickItem only
 * flips a flag and redraws one row. remove drops the ticked addresses from the stored address set
 * and from SimpleDB, then either restarts the main screen or just closes.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.bgbt1w.adapter.Bbq1wRemoveAdapter;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wRemoveBean;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BBQ1wRemoveActivity extends BaseActivity implements Bbq1wRemoveAdapter.ItemClickCallBack {

    private RecyclerView recyclerView;
    private List<Bbq1wRemoveBean> beans = new ArrayList<>();
    private Bbq1wRemoveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq1w_remove);
        recyclerView = findViewById(R.id.rv_added_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (BbqBt1wBean.getDeviceBean().getProbeBeans()!=null){
            for (ProbeBean bean : BbqBt1wBean.getDeviceBean().getProbeBeans().values()){
                Bbq1wRemoveBean removeBean = new Bbq1wRemoveBean(bean.getAddress(),bean.getProbeName());
                beans.add(removeBean);
            }
        }
        adapter = new Bbq1wRemoveAdapter(this,beans,this);
        recyclerView.setAdapter(adapter);
    }

    public void goBack(View view){
        finish();
    }

    public void remove(View view){
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so a TreeSet copy is
        // edited and written back.
        Set<String> originalSet = sharedPreferences.getStringSet("addresses",new TreeSet<String>());
        Set<String> newSet = new TreeSet<>(originalSet);

        for (Bbq1wRemoveBean bean:beans){
            if (bean.isChecked()){
                newSet.remove(bean.getAddress());
                // This runs for every ticked row, even when its address is not in the stored set.
                SimpleDB.deleteDevice(bean.getAddress());
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("addresses",newSet);
        editor.apply();
        // The sizes differ only when some ticked address was stored. With three stored and two
        // ticked, 3 against 1 restarts BBQ1wActivity in a fresh task, dropping this screen and
        // those under it. With nothing ticked, the screen just closes.
        if (originalSet.size()!=newSet.size()){
            Intent intent = new Intent(this, BBQ1wActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void clickItem(int pos) {
        beans.get(pos).setChecked(!beans.get(pos).isChecked());
        adapter.notifyItemChanged(pos);
    }
}
