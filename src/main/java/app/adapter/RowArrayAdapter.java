/*
 * Array adapter for RowItem rows. Each row's TextView shows the item title and carries the item
 * key as its tag, so a click handler can read the key from the view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.dict.RowItem;

import voice.translate.speak.translation.R;

public class RowArrayAdapter extends ArrayAdapter  {
    RowItem[] items;
    int layoutResId;
    Context context;
    /**
     * textViewResourceId is used as the row layout to inflate. The context must be an Activity,
     * because getView casts it to one to get its inflater.
     */
    public RowArrayAdapter(Context context, int textViewResourceId,
                           RowItem[] objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.layoutResId = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if(v == null) {
            // create a new view
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
        }
        RowItem item = items[position];
        final TextView tView = (TextView)v.findViewById(R.id.rowTextView);
        tView.setText(item.title);
        tView.setTag(item.key);

        return v;
    }

}
