/*
 * Shows the entries of one named word list from WordListManager in a ListView, sorted with
 * ReverseNameComparator, and lets the user pick entries to copy into another list or to delete. A
 * long press turns on editing, which shows row checkboxes and a select-all button. The selected
 * flags live on the entry objects themselves, and updateButtons reads them back to show or hide
 * the copy and delete buttons. Copy opens CopyToWordListDialog, which calls back
 * onWordListSelected. Delete asks for confirmation, removes and saves, then rebuilds the adapter.
 * A tap hands the row's fields and scroll position to BookmarkTranslatorActivity.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.ads.nativetemplates.TemplateView;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.activity.BookmarkTranslatorActivity;
import com.dalvifen.dictbox.model.ReverseNameComparator;
import com.dalvifen.dictbox.model.TranslationItem;

import app.dict.AppConstants;
import app.dict.WordEntry;
import app.dict.WordList;
import app.dict.WordListManager;
import app.dict.WordNote;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

import voice.translate.speak.translation.R;

/**
 * Acts as its own row click listener, long-click listener and BookmarkDialog.BookmarkListener.
 * Most actions end by calling back into the hosting BookmarkTranslatorActivity, so the fragment
 * must be attached to that activity type.
 */
public class WordListFragment2 extends Fragment implements AdapterView.OnItemClickListener, BookmarkDialog.BookmarkListener, AdapterView.OnItemLongClickListener {
    /**
     * Assigned from outside. getView passes it as the context for the fallback flag drawable, and
     * setUserVisibleHint registers with it only when it is non-null.
     */
    public BookmarkTranslatorActivity bookmarkActivity;
    ListView listView;
    WordListAdapter adapter;
    /**
     * onCreate replaces this default with the "wordlist" argument even when that argument is
     * absent.
     */
    String wordListName = "History";
    String headerTitle = "Review words";
    /**
     * Read from prefs in loadWords and applied in a posted runnable, so it must outlive that
     * method call.
     */
    int savedPosition;
    TextView copyButton;
    TextView deleteButton;
    TextView selectAllButton;

    /**
     * copyHidden is applied last in updateButtons and so overrides any selection. editing drives
     * checkbox visibility in getView and the buttons in updateEditMode.
     */
    boolean copyHidden, editing = false;

    public WordListFragment2() {
    }

    /**
     * Walks the adapter's rows, not the target list, so only rows on screen with the selected flag
     * are copied. The target changes only in memory, and the caller must save it.
     */
    private void copySelectedTo(WordList target) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WordNote)
                if (((WordEntry) adapter.getItem(i)).isSelected()) {
                    WordEntry note = (WordEntry) adapter.getItem(i);
                    // An entry is added only when target.hasWordWithFields returns false for its getWord(), getPhonetic() and getTranslation()
                    // values. Entries that already match are therefore skipped instead of being
                    // added twice.
                    if (!target.hasWordWithFields(note.getWord(),note.getPhonetic(), note.getTranslation()))
                        target.addWord(note.getWord(), note.getDefinition(), note.getNotes(), note.getPhonetic(), note.getTranslation(), false, false);
                }
        }
    }

    /**
     * Removes each selected row from the stored list by word, phonetic and translation, saves it,
     * and then builds a fresh adapter from what remains. This way the removed rows vanish and
     * editing ends.
     */
    private void deleteSelected() {
        WordList list = WordListManager.getInstance().getOrCreateList(wordListName);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WordNote)
                if (((WordEntry) adapter.getItem(i)).isSelected()) {
                    WordEntry note = (WordEntry) adapter.getItem(i);
                    list.removeEntry(note.getWord(), note.getPhonetic(), note.getTranslation());
                }
        }
        WordListManager.getInstance().saveList(wordListName, list);

        // ArrayList.clone is shallow, so sorting the copy leaves the order of list.words unchanged
        // while both lists still share the same entry objects. The raw cast requires list.words to
        // be an ArrayList at runtime.
        ArrayList<WordEntry> sortedWords = (ArrayList<WordEntry>) ((ArrayList) list.words).clone();
        Collections.sort(sortedWords, new ReverseNameComparator());

        // Captured before setAdapter, because attaching a new adapter scrolls the list back to the
        // top. setSelection then restores the same first row.
        int index = listView.getFirstVisiblePosition();
        editing = false;
        adapter = new WordListAdapter(getActivity(), R.layout.listview_item_history_translator, sortedWords.toArray(new WordEntry[0]));
        listView.setAdapter(adapter);
        listView.setSelection(index);

        // Editing is off at this point, so all three action buttons are hidden. The activity is
        // then told to leave edit mode.
        hideActionButtons();
        ((BookmarkTranslatorActivity) getActivity()).exitEditMode(false);
    }

    /**
     * Builds a new adapter over a sorted shallow copy of the stored words and then restores the
     * saved scroll row. When resetState is true, the selected flags are cleared on the new
     * adapter's entries before it is attached.
     */
    private void loadWords(boolean resetState) {
        WordList list = WordListManager.getInstance().getOrCreateList(wordListName);

        ArrayList<WordEntry> sortedWords = (ArrayList<WordEntry>) ((ArrayList) list.words).clone();
        Collections.sort(sortedWords, new ReverseNameComparator());
        adapter = new WordListAdapter(getActivity(), R.layout.listview_item_history_translator, sortedWords.toArray(new WordEntry[0]));

        if (resetState)
            clearSelection();

        listView.setAdapter(adapter);

        // If prefs hold 12, the runnable places row 12 at the top edge. Posting with no delay lets
        // this run after the new adapter has been laid out, so setSelectionFromTop is not lost to
        // that layout pass.
        savedPosition = DictBoxApp.getPrefs().optInt(AppConstants.SCROLL_INDEX_KEY, 0);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(savedPosition, 0);
            }
        }, 0);
    }

    /**
     * A null adapter is a no-op. Only WordNote rows are cleared.
     */
    private void clearSelection() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordNote)
                    ((WordNote) (adapter.getItem(i))).setSelected(false);
            }
        }
    }

    private void hideActionButtons() {
        copyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * Sets the flag on every WordNote row. The caller must notify the adapter for the checkboxes
     * to redraw.
     */
    private void selectAll() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordNote)
                    ((WordNote) (adapter.getItem(i))).setSelected(true);
            }
        }
    }

    /**
     * Stops at the first selected WordNote. One selected row is enough to show copy and delete,
     * and with none both are hidden. selectAllButton is left as it is.
     */
    private void updateButtons() {
        boolean anySelected = false;
        if (adapter != null)
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof WordNote)
                    if (((WordNote) adapter.getItem(i)).isSelected()) {
                        copyButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        anySelected = true;
                        break;
                    }
            }
        if (!anySelected) {
            copyButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        if (copyHidden) {
            copyButton.setVisibility(View.GONE);
        }
    }

    /**
     * When editing is on, only select-all is shown, and copy and delete wait for a selection. When
     * updateNow is false, leaving edit mode hides the buttons but keeps the selected flags.
     */
    private void updateEditMode(boolean updateNow) {
        if (editing) {
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            hideActionButtons();
            if (updateNow)
                clearSelection();
        }
    }

    @Override
    public void onWordListSelected(TranslationItem item) {
        // Only kind values 1 and 4 copy anything. For any other value, the toast still shows and edit
        // mode is still exited.
        switch (item.kind) {
            case 1:
                // The list named by item.fileName is fetched or created, gets the selected rows,
                // and is saved straight away so the copy persists.
                WordList bookmarks = WordListManager.getInstance().getOrCreateList(item.fileName);
                copySelectedTo(bookmarks);
                WordListManager.getInstance().saveList(item.fileName, bookmarks);
                break;
            case 4:
                WordList history = WordListManager.getInstance().getOrCreateList(item.fileName);
                copySelectedTo(history);
                WordListManager.getInstance().saveList(item.fileName, history);
                break;
        }
        // The toast and the exit from edit mode happen after the switch, whatever the kind.
        Toast.makeText(getActivity(), "Just copied words to " + item.title, Toast.LENGTH_SHORT).show();
        ((BookmarkTranslatorActivity) getActivity()).exitEditMode(true);

    }

    /**
     * adapter must already exist, so this works only after onCreateView. notifyDataSetChanged
     * redraws the rows so the checkboxes follow the new editing state.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        updateEditMode(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens an asset, decodes it and returns the bitmap. It returns null when the asset can't be
     * opened or BitmapFactory can't decode it. getView calls it twice for each bound row.
     */
    public Bitmap loadFlagBitmap(String assetPath) {
        AssetManager assetManager = getContext().getAssets();
        InputStream stream;
        Bitmap bitmap = null;
        try {
            stream = assetManager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * getArguments() must be non-null, since it is dereferenced without a check. EDITING defaults
     * to false when absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wordListName = getArguments().getString("wordlist");
        if (getArguments().getString("HEADER_TITLE") != null)
            headerTitle = getArguments().getString("HEADER_TITLE");
        editing = getArguments().getBoolean("EDITING", false);

    }

    /**
     * All three action buttons start hidden. loadWords(false) keeps any selected flags, and
     * updateEditMode(false) shows select-all only if the EDITING argument was true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_wordlist, container, false);

        listView = rootView.findViewById(R.id.listViewWords);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        copyButton = rootView.findViewById(R.id.tv_Copy);
        copyButton.setVisibility(View.GONE);
        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                CopyToWordListDialog saveDialog = new CopyToWordListDialog();
                // Passes the current list name so the dialog knows which list the words come from.
                saveDialog.sourceList = wordListName;
                // The dialog reports the chosen list back through onWordListSelected.
                saveDialog.setListener(WordListFragment2.this);
                saveDialog.show(fm, "CopyToWordListTranslatorDialog");
            }
        });

        deleteButton = rootView.findViewById(R.id.tv_Delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both dialog buttons. Only BUTTON_POSITIVE deletes, and "no"
                // just closes the dialog.
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteSelected();
                        }
                    }
                };
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.msg_confirm_delete_word))
                        .setPositiveButton(getString(R.string.yes), onClick)
                        .setNegativeButton(getString(R.string.no), onClick).show();
            }
        });


        selectAllButton = rootView.findViewById(R.id.tv_SelectAll);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After every WordNote row is selected, select-all hides itself and updateButtons
                // shows copy and delete if at least one WordNote row exists.
                selectAll();
                adapter.notifyDataSetChanged();
                selectAllButton.setVisibility(View.GONE);
                updateButtons();
            }
        });

        loadWords(false);
        updateEditMode(false);

        return rootView;
    }

    @Override
    public void onDialogDismissed(String listType) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Passes getNotes(), not getDefinition(), together with the first visible position so the
        // activity can return to the same scroll point.
        WordEntry wordNote = (WordEntry) parent.getItemAtPosition(pos);
        ((BookmarkTranslatorActivity) getActivity()).returnResult(wordNote.getWord(), wordNote.getNotes(), wordNote.getPhonetic(), wordNote.getTranslation(), listView.getFirstVisiblePosition());

    }

    /**
     * Wraps a fixed array of entries that is never changed in place. New data always means a new
     * adapter, while the entry objects hold the selected flags.
     */
    private class WordListAdapter extends BaseAdapter {

        WordEntry[] items;
        int layoutResId;
        LayoutInflater inflater;
        Context context;

        public WordListAdapter(Context c, int layoutResourceId, WordEntry[] data) {
            items = data;
            layoutResId = layoutResourceId;
            context = c;
            inflater = LayoutInflater.from(c);
        }

        /**
         * This flips isSelected() on the entry at pos without checking its type, then refreshes the action
         * buttons.
         */
        public void toggleSelection(int pos) {
            WordEntry item = items[pos];
            if (item.isSelected())
                item.setSelected(false);
            else
                item.setSelected(true);

            updateButtons();
        }


        @Override
        public int getCount() {
            // A null array reports zero rows.
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow an entry across reloads.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The entry decides its own row type. getView draws word rows for 1, ad rows for 2,
            // and returns convertView unchanged for anything else.
            return items[position].getViewType();
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View row = convertView;
            int type = getItemViewType(position);
            switch (type) {
                case 1:
                    ListItemHolder holder;
                    if (convertView == null) {
                        holder = new ListItemHolder();

                        row = inflater.inflate(layoutResId, parent, false);
                        holder.checkBox = row.findViewById(R.id.checkBoxSelection);
                        holder.titleView = row.findViewById(R.id.textView);
                        holder.subtitleView = row.findViewById(R.id.textViewSub);
                        holder.titleFlag = row.findViewById(R.id.imgFlagTitle);
                        holder.subtitleFlag = row.findViewById(R.id.imgFlagSub);
                        holder.bookmarkIcon = row.findViewById(R.id.buttonBookMark);
                        row.setTag(holder);
                    } else {
                        // A recycled view may come from an ad row, so the holder is reused only
                        // when the tag is a ListItemHolder. Otherwise a fresh word row is
                        // inflated.
                        if (convertView.getTag() instanceof ListItemHolder) {
                            row = convertView;
                            holder = (ListItemHolder) row.getTag();

                        } else {
                            holder = new ListItemHolder();

                            row = inflater.inflate(layoutResId, parent, false);
                            holder.checkBox = row.findViewById(R.id.checkBoxSelection);
                            holder.titleView = row.findViewById(R.id.textView);
                            holder.subtitleView = row.findViewById(R.id.textViewSub);
                            holder.titleFlag = row.findViewById(R.id.imgFlagTitle);
                            holder.subtitleFlag = row.findViewById(R.id.imgFlagSub);
                            holder.bookmarkIcon = row.findViewById(R.id.buttonBookMark);
                        }
                    }
                    final WordEntry item = items[position];
                    final String title = item.getWord();

                    // The listener is set before setChecked so that on a recycled row, setChecked
                    // reports to this row's item rather than the item previously bound. The
                    // callback then only writes back the value isSelected() already holds.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            item.setSelected(isChecked);
                            updateButtons();

                        }
                    });

                    if (item.isSelected())
                        holder.checkBox.setChecked(true);
                    else
                        holder.checkBox.setChecked(false);


                    // Checkboxes appear only while editing, and the selected flag stays on the
                    // entry while they are hidden.
                    if (editing)
                        holder.checkBox.setVisibility(View.VISIBLE);
                    else
                        holder.checkBox.setVisibility(View.GONE);


                    holder.titleView.setText(title);
                    // The title is also stored as the view's tag, next to the displayed text.
                    holder.titleView.setTag(title);

                    holder.subtitleView.setVisibility(View.GONE);
                    // getDisplayText() must not be null here. An empty value keeps the subtitle hidden, and
                    // "<br/>" markers become line breaks.
                    if (!item.getDisplayText().equals("")) {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                        holder.subtitleView.setText(item.getDisplayText().replace("<br/>", "\n"));
                    }

                    // The asset path is flags/flag_<getPhonetic()>.png. A missing asset or undecodable data
                    // yields null, which falls back to the app icon taken from bookmarkActivity.
                    String titleFlagName = "flag_" + item.getPhonetic() + ".png";
                    // For getPhonetic() "en", this opens flags/flag_en.png. The subtitle flag
                    // below is built the same way from getTranslation().
                    Bitmap flag = loadFlagBitmap("flags/" + titleFlagName);
                    if (flag != null)
                        holder.titleFlag.setImageBitmap(flag);
                    else
                        holder.titleFlag.setImageDrawable(ContextCompat.getDrawable(bookmarkActivity, R.drawable.ic_action_android_app));

                    String subtitleFlagName = "flag_" + item.getTranslation() + ".png";
                    flag = loadFlagBitmap("flags/" + subtitleFlagName);
                    if (flag != null)
                        holder.subtitleFlag.setImageBitmap(flag);
                    else
                        holder.subtitleFlag.setImageDrawable(ContextCompat.getDrawable(bookmarkActivity, R.drawable.ic_action_android_app));


                    // The bookmark icon is hidden and kept from taking focus, because a focusable
                    // child in a list row stops the ListView from receiving row clicks.
                    holder.bookmarkIcon.setVisibility(View.GONE);
                    holder.bookmarkIcon.setFocusable(false);

                    // remember the scroll position for the next time the list is shown
                    try {
                        // Runs each time a word row is bound, so the stored index follows
                        // scrolling. The prefs object's put can throw JSONException, which is only
                        // printed.
                        DictBoxApp.getPrefs().put(AppConstants.SCROLL_INDEX_KEY, listView.getFirstVisiblePosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // native ad row
                    NativeAdHolder adHolder;
                    if (convertView == null) {
                        adHolder = new NativeAdHolder();
                        row = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                        // Keeps a reference to the row's TemplateView in the holder, which is
                        // stored as the row tag.
                        adHolder.bindView(row);
                        row.setTag(adHolder);
                    } else {
                        // A recycled ad row is returned as it is, with no rebinding.
                        if (convertView.getTag() instanceof NativeAdHolder) {
                            return convertView;
                        }
                        adHolder = new NativeAdHolder();
                        row = inflater.inflate(R.layout.listview_item_native_ads_template, parent, false);
                        adHolder.bindView(row);
                        row.setTag(adHolder);
                    }
                    break;

            }
            return row;

        }

        /**
         * Caches the view lookups of one inflated word row, so recycled rows skip findViewById.
         */
        private class ListItemHolder {
            TextView titleView;
            TextView subtitleView;
            CheckBox checkBox;
            ImageView titleFlag;
            ImageView subtitleFlag;
            ImageView bookmarkIcon;
        }


        private class NativeAdHolder {
            TemplateView templateView;

            public void bindView(View view) {
                templateView = view.findViewById(R.id.item_template);

            }
        }

    }

    /**
     * Setting editing and calling updateEditMode(true) clears every selected flag first. The
     * toggle that follows then leaves the pressed row as the only selected one. For example, with
     * rows 2 and 5 selected, a long press on row 7 leaves just row 7. Returning true consumes the
     * press, so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        editing = true;

        updateEditMode(true);
        adapter.notifyDataSetChanged();

        ((BookmarkTranslatorActivity) getActivity()).enableEditMode();

        adapter.toggleSelection(pos);

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible, it registers itself with the activity as the current
        // fragment. This is skipped when bookmarkActivity was never set.
        if (isVisibleToUser) {
            if (bookmarkActivity != null)
                bookmarkActivity.setCurrentFragment(this);
        }
    }

    /**
     * Only stores the flag. It takes effect on the next updateButtons call, such as a checkbox
     * change or select-all.
     */
    public void setCopyHidden(boolean hidden) {
        copyHidden = hidden;

    }
}
