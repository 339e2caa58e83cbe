/*
 * Feeds a spinner from a list of LabeledValue entries, showing each entry's label in one layout
 * for the closed spinner and another for the drop-down list. Entries are added or cleared one at a
 * time, and positionOfLanguage() maps a value code back to its index so a caller can select it.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.LabeledValue;

import java.util.ArrayList;
import java.util.List;

import voice.translate.speak.translation.R;

public class LanguageSpinnerAdapter extends BaseAdapter {
    /**
     * Filled only through addLanguage(), so each entry is a LabeledValue, which the casts below
     * rely on.
     */
    private List languages = new ArrayList();
    /**
     * Built once from the application context when the adapter is created.
     */
    LayoutInflater inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());


    /**
     * Matches the code against LabeledValue.value and returns the first index, or -1 when no entry
     * matches.
     */
    public int positionOfLanguage(int code){
        for(int i = 0; i< languages.size();i++){
            LabeledValue labeledValue = (LabeledValue)languages.get(i);
            if(labeledValue.value == code){
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        View v = convertView;
        // The tag records which of the two layouts a view came from, so a recycled closed-spinner
        // view is not reused as a drop-down row, and the reverse.
        if (v == null || !v.getTag().toString().equals("DROPDOWN")) {
            v = inflater.inflate(
                    R.layout.toolbar_spinner_item_dropdown_speakapp, parent, false);
            v.setTag("DROPDOWN");
        }

        TextView textView = (TextView) v
                .findViewById(android.R.id.text1);
        // An out-of-range position yields an empty label rather than an exception.
        String label = getLabelAt(position);
        textView.setText(label);

        return v;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null rather than an exception.
        if (position < languages.size())
            return languages.get(position);
        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null || !v.getTag().toString().equals("NON_DROPDOWN")) {
            v = inflater.inflate(R.layout.toolbar_spinner_item_actionbar_speakapp,
                    parent, false);
            v.setTag("NON_DROPDOWN");
        }
        TextView textView = (TextView) v
                .findViewById(android.R.id.text1);
        String label = getLabelAt(position);
        textView.setText(label);

        return v;
    }

    private String getLabelAt(int position) {
        // Both ends are checked, so an out-of-range position shows an empty label instead of
        // throwing.
        if (position >= 0 && position < this.languages.size()) {
            LabeledValue labeledValue = (LabeledValue) this.languages.get(position);
            return labeledValue.label;
        }
        return "";
    }

    public void addLanguage(LabeledValue labeledValue) {
        // Nothing here notifies the spinner, so a change appears only after
        // notifyDataSetChanged().
        languages.add(labeledValue);
    }

    public void clearLanguages() {
        languages.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }


}
