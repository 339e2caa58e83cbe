/*
 * Shared base for simple list adapters. It keeps the raw item list and an inflater built from the
 * application context, and answers count, item and id, leaving getView to subclasses.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dalvifen.dictbox.DictBoxApp;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter{

    protected List items;
    protected LayoutInflater inflater;
    public String label = "";

    public BaseListAdapter(List items) {
        super();

        this.items = items;
        this.inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return i;
    }
}
