package vimo.co.seven.toolbarMenu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import vimo.co.seven.R;
import vimo.co.seven.toolbarMenu.setting.SettingRecyclerAdapter;

/**
 * The drawer's settings screen: the cards of SettingRecyclerAdapter.
 */
public class SettingActivity extends MainActivity {

    private SettingRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init(R.id.nav_settings);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.settingRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the email, username and Google Fit cards change on screens opened from here
        adapter.notifyDataSetChanged();
    }
}
