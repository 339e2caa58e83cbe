/*
 * Shows the title of each TranslationItem in a plain copy-wordlist row. Unlike BookmarkAdapter it
 * marks no selection, and it relies on BaseListAdapter for count, item and id.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvifen.dictbox.model.TranslationItem;

import java.util.List;

import voice.translate.speak.translation.R;

public class WordListAdapter extends BaseListAdapter {

    public WordListAdapter(List items) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
        }
        TextView tv_Title = (TextView) convertView.findViewById(R.id.tv_word);
        // Items must be TranslationItem objects; the cast fails for any other type.
        TranslationItem item= (TranslationItem)items.get(position);
        tv_Title.setText(item.title);


        return convertView;
    }


}
