/*
 * Lists the manager's dictionaries in a drag-sortable list where each row shows a title, an on/off
 * switch and a delete button. refreshAdapter builds a new adapter over the list from
 * DictManager.getDicts(), which is a clone taken under the manager's lock, so later changes inside
 * the manager appear only after the next refresh. A drop reorders the adapter and then calls
 * moveDict with the same positions. A confirmed delete calls deleteDict and then rebuilds the
 * adapter from the manager's current list.
 */
package app.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.util.List;

import voice.translate.speak.translation.R;

public class DictsFragment extends Fragment{
    DragSortListView listView;
    DictAdapter adapter ;
    /**
     * Uses listView, so it can run only after onCreateView has assigned it.
     */
    public void refreshAdapter() {
        List dicts = DictManager.getInstance().getDicts();

        adapter = new DictAdapter(getActivity(), R.layout.listview_item_dict, dicts);
        listView.setAdapter(adapter);
    }
    public class DictAdapter extends ArrayAdapter {

        List items ;
        int layoutRes;
        Context context;
        public DictAdapter(Context context, int layoutRes, List items) {
            super(context, layoutRes, items);
            this.items = items;
            this.layoutRes = layoutRes;
            this.context = context;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity)context).getLayoutInflater().inflate(layoutRes, parent, false);
            }
            // The entry is captured as final so the switch and delete listeners made for this row
            // act on it even after the row is recycled.
            final DictionaryEntry entry = (DictionaryEntry)items.get(position);

            TextView textView = (TextView)convertView.findViewById(R.id.textView);
            textView.setText(entry.getTitle());
            textView.setTag(entry.getId());

            SwitchCompat switchButton = (SwitchCompat)convertView.findViewById(R.id.switchButton);
            // The listener is cleared before setChecked so a recycled row does not fire the
            // previous entry's handler. The switch shows on when the entry is not disabled.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(false);
            switchButton.setChecked(!entry.isDisabled());
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switch on means enabled, so the entry gets the inverse of isChecked.
                    entry.setDisabled(!isChecked);
                }
            });

            ImageButton buttonDelete = (ImageButton)convertView.findViewById(R.id.buttonDelete);
            // INVISIBLE rather than GONE keeps the row layout the same width for entries that
            // cannot be deleted. Those are online entries and the one whose id is "notedict".
            if (entry.isOnlineDictionary() || entry.getId().equals("notedict")) {
                buttonDelete.setVisibility(View.INVISIBLE);
            } else {
                buttonDelete.setVisibility(View.VISIBLE);
            }
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // deleteDict removes files in the entry's folder whose names
                                    // contain its id and drops it from the manager's list. The
                                    // adapter is then rebuilt because it holds its own copy of the
                                    // list.
                                    DictManager.getInstance().deleteDict(entry.getId());
                                    refreshAdapter();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The closing "'?" is appended right after the title, so the string resource
                    // is expected to supply the opening text and quote.
                    builder.setMessage(getString(R.string.msg_confirm_delete_items)+entry.getTitle()+"'?").setPositiveButton(getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.no), dialogClickListener).show();

                }
            });
            return convertView;
        }
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // The adapter is changed first so the dragged row shows at its new place at
                    // once. For example, with [A, B, C], dropping from 0 to 2 gives [B, C, A].
                    // moveDict repeats the move on the manager's list, saves the indexes and
                    // re-sorts, so both lists agree only while they start in the same order.
                    DictionaryEntry item = (DictionaryEntry)adapter.getItem(from);

                    adapter.remove(item);
                    adapter.insert(item, to);
                    DictManager.getInstance().moveDict(from, to);
                }
            };

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DictBoxApp.logEvent("dicts_fragment_create", 1.0);
        DictsManagerActivity activity = (DictsManagerActivity) getActivity();
        getActivity().setTitle(getString(R.string.installed_dicts));
        // Invalidating makes the activity rebuild its options menu from the menu resource set just
        // before.
        activity.menuRes = R.menu.activity_dicts_manager;
        activity.supportInvalidateOptionsMenu();

        View view = inflater.inflate(R.layout.fragment_dicts_new, container, false);
        listView = (DragSortListView)view.findViewById(R.id.dragSortListView);

        // A transparent background lets the row content show through while it is dragged.
        SimpleFloatViewManager floatViewManager = new SimpleFloatViewManager(listView);
        floatViewManager.setBackgroundColor(Color.TRANSPARENT);
        listView.setFloatViewManager(floatViewManager);
        //set DragSortListener
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        refreshAdapter();

        return view;
    }

    @Override
    public void onPause() {

        super.onPause();

        // Runs on every pause, after any toggles, moves or deletes made in this screen.
        DictBoxApp.savePreferences();
    }


}
