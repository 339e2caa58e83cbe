/*
 * Lists TranslationItem titles and puts a tick beside the item whose fileName equals the list name
 * stored under WORDLIST_NOTIFICATION_KEY in the app prefs. The stored name is read once in the
 * constructor and cached in selectedList, and refreshSelection rereads it; rows bound before that
 * call keep the old tick.
 */
package app.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationItem;

import java.util.List;

import org.json.JSONException;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

public class BookmarkAdapter extends  BaseListAdapter {
    String selectedList;

    public BookmarkAdapter(List items) {
        super(items);
        selectedList = getSelectedList();
        Log.d("TAG", "wordListNotification"+selectedList);
    }

    /**
     * Returns the stored list name. When the key is absent it first writes "History" into the
     * prefs, so later reads find the same default; if that put throws, "History" is still
     * returned.
     */
    public String getSelectedList() {
        if (DictBoxApp.getPrefs().has(AppConstants.WORDLIST_NOTIFICATION_KEY)) {
           return DictBoxApp.getPrefs().optString(AppConstants.WORDLIST_NOTIFICATION_KEY);
        }
        try {
            DictBoxApp.getPrefs().put(AppConstants.WORDLIST_NOTIFICATION_KEY, "History");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "History";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_bookmark, parent, false);
        }
        TextView tv_Title = (TextView) convertView.findViewById(R.id.tv_word);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);
        // Reset to visible because a recycled row may have been hidden while showing an earlier
        // position.
        imageView.setVisibility(View.VISIBLE);

        if(((TranslationItem)items.get(position)).fileName.equals(selectedList)){
            imageView.setImageResource(R.drawable.ic_action_tick);
        }else {imageView.setVisibility(View.GONE);}
        tv_Title.setText(((TranslationItem)items.get(position)).title);
        return convertView;
    }

    public void refreshSelection(){
        selectedList = getSelectedList();
    }
}
