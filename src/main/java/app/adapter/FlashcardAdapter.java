/*
 * Shows the words of one word list as flashcard rows, each with a thumbnail and a remembered check
 * mark. loadWordList must run before the list is shown: it picks the list, copies its words and
 * sorts the copy by the stored order, and getCount reports 0 until then. getView highlights the
 * row at selectedPosition, which callers set and then refresh.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.CollatorComparator;
import com.dalvifen.dictbox.model.ReverseNameComparator;
import com.dalvifen.dictbox.model.ScoreComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.dict.DictManager;
import app.dict.ImageSearchSource;
import app.dict.WordList;
import app.dict.WordListManager;
import app.dict.WordNote;

import org.json.JSONException;

import voice.translate.speak.translation.R;

public class FlashcardAdapter extends BaseAdapter {

    Context context;
    ArrayList items;
    LayoutInflater inflater;

    WordList wordList;

    private String listName;

    /**
     * Row drawn in the focused color; starts at the first row.
     */
    public int selectedPosition = 0;

    /**
     * Reads the sort choice from the "SORTBY" pref and stores "By Date" the first time, so the
     * default persists; if that put fails it still returns "By Date".
     */
    public String getSortOrder() {
        if (DictBoxApp.getPrefs().has("SORTBY")) {
            return DictBoxApp.getPrefs().optString("SORTBY");
        }
        try {
            DictBoxApp.getPrefs().put("SORTBY",  "By Date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "By Date";
    }

    /**
     * Name of the loaded list, or "Word List" before loadWordList has run.
     */
    public String getListName(){
        if (wordList != null) {
            return wordList.name;
        }
        else {
            return "Word List";
        }
    }

    /**
     * Type 10 always loads the named list. Any other type uses the session list when one is set
     * and falls back to the named list otherwise.
     */
    public void loadWordList(String listName, int type) {

        this.listName = listName;
        wordList = null;
        if (type == 10) {
            wordList = WordListManager.getInstance().getOrCreateList(listName);
        }
        else {
            if(!(DictBoxApp.getInstance().sessionState ==null)){
                wordList = DictBoxApp.getInstance().sessionState;
            }else {
                wordList = WordListManager.getInstance().getOrCreateList(this.listName);
            }
        }
        // The words are cast to ArrayList and cloned into a shallow copy, so sorting reorders only
        // this adapter's items and not the list held by the word list.
        items = (ArrayList) wordList.words;
        items = (ArrayList) items.clone();

        // Any order other than "By Count" or "By Word", including "By Date", uses
        // ReverseNameComparator.
        Comparator pickedComparator = new ReverseNameComparator();

        String pickedString = getSortOrder();

        if(pickedString.equals("By Count")){
            pickedComparator = new ScoreComparator();
        }else if(pickedString.equals("By Word")){
            pickedComparator = new CollatorComparator();
        }

        Collections.sort(items, pickedComparator);

    }

    public FlashcardAdapter() {
        super();
        this.context = DictBoxApp.getInstance().getApplicationContext();
        this.inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the word text, not the WordNote, so callers get a String.
        return ((WordNote)items.get(i)).getWord();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_flashcard, parent, false);
        }
        if (position == selectedPosition) {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.grid_state_focused)
            );
        }
        else {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.white)
            );
        }

        TextView tv_Title = (TextView) convertView.findViewById(R.id.tv_word);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);

        String word = ((WordNote)items.get(position)).getWord();
        tv_Title.setText(word);
        DictManager.getInstance().getImageSearchDict();
        // The thumbnail path is derived from the word. When no file exists at that path, the
        // no_image drawable is shown instead.
        String thumbPath = ImageSearchSource.thumbPath(word);
        File file = new File(thumbPath);

        if (file.exists()) {
            Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageView.setImageBitmap(thumbnail);
            imageView.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.no_image);
            imageView.setImageDrawable(drawable);
        }

        ImageView check_imageView = (ImageView) convertView.findViewById(R.id.imgViewCheckList);

        // The check mark shows whether the word is in the remembered list. It is set on every
        // bind, so a recycled row does not keep the mark from another word.
        if(WordListManager.getInstance().remembered.containsWord(word)) {
            check_imageView.setVisibility(View.VISIBLE);
        }else {check_imageView.setVisibility(View.GONE);}

        return convertView;
    }
}
