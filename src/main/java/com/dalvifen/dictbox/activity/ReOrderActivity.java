package com.dalvifen.dictbox.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.dict.AppConstants;
import app.dict.BannerAdActivity;

import voice.translate.speak.translation.R;

/**
 * The saved online dictionaries in their order: drag to reorder, tap the bin to remove. Every
 * change is saved at once.
 */
public class ReOrderActivity extends BannerAdActivity implements DragSortListView.DropListener {

    List<JSONObject> dicts = new ArrayList<JSONObject>();
    ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dicts_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        JSONArray saved = DictBoxApp.getPrefs().optJSONArray(AppConstants.ONLINE_DICT_DATA_KEY);
        for (int i = 0; saved != null && i < saved.length(); i++) {
            dicts.add(saved.optJSONObject(i));
        }
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.listview_item_online_dict_reorder, R.id.textView, dicts) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.textView)).setText(getItem(position).optString("title"));
                row.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dicts.remove(position);
                        save();
                    }
                });
                return row;
            }
        };
        DragSortListView listView = (DragSortListView) findViewById(R.id.dragSortListView);
        listView.setAdapter(adapter);
        listView.setDropListener(this);
    }

    @Override
    public void drop(int from, int to) {
        dicts.add(to, dicts.remove(from));
        save();
    }

    void save() {
        DictBoxApp.putPref(AppConstants.ONLINE_DICT_DATA_KEY, new JSONArray(dicts));
        DictBoxApp.savePreferences();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
