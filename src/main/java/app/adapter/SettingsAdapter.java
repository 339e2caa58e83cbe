/*
 * Builds the settings list from a fixed set of PopupItems and binds each by its viewType: 0 is a
 * title and description row, 1 a row with a switch, 2 the font size slider. The adapter itself
 * listens to every switch and to the slider and writes changes straight into the app prefs.
 * Switches are told apart by the item id stored as their tag. Switch state comes from "disabled"
 * keys, so a switch that is on means the matching feature is not disabled.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.PopupItem;

import java.util.ArrayList;
import java.util.List;

import app.dict.AppConstants;
import app.dict.AppUtils;
import app.dict.ImageSearchSource;
import app.dict.SoundCache;

import voice.translate.speak.translation.R;

public class SettingsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    String logTag = "CustomGoogleNavigationAdapter";
    List items;
    boolean enabled = true;
    LayoutInflater inflater;

    /**
     * Label of the font size row, kept so onProgressChanged can update its text while the slider
     * moves; it stays null until that row is first built.
     */
    TextView fontSizeLabel;

    Context context;

    public SettingsAdapter(Context context) {
        super();
        this.inflater = ((Activity) context).getLayoutInflater();
        this.context = context;

        // Each PopupItem takes an id, a viewType, a title and a description. The id is what
        // getView and onCheckedChanged test, and the viewType picks the row layout.
        items = new ArrayList();
        // 0
        PopupItem popupItem = new PopupItem(15,
                0,
                getStringRes(R.string.text_choose_accent), AppUtils.getEnglishVariant()
                );
        items.add(popupItem);
        // 1
        popupItem = new PopupItem(5,
                0,
                getStringRes(R.string.text_manage_online_dict), getStringRes(R.string.text_manage_online_dict_des));
        items.add(popupItem);
        // 2
        popupItem = new PopupItem(10,
                1,
                getStringRes(R.string.text_auto_lookup), getStringRes(R.string.text_auto_lookup_des));
        items.add(popupItem);
        // 3
        popupItem = new PopupItem(6,
                1,
                getStringRes(R.string.text_auto_pronunciation),  getStringRes(R.string.text_auto_pronunciation_des));
        items.add(popupItem);
        // 4
        popupItem = new PopupItem(8,
                1,
                getStringRes(R.string.text_word_suggestion), getStringRes(R.string.text_word_suggestion_des));
        items.add(popupItem);
        // 5
        popupItem = new PopupItem(14,
                1,
                getStringRes(R.string.text_image_search), getStringRes(R.string.text_image_search_des));
        items.add(popupItem);
        // 6
        popupItem = new PopupItem(7,
                2,
                getStringRes(R.string.font_size), "100%");
        items.add(popupItem);

        // The two cache rows put the current cache size into the title, computed once when the
        // adapter is built.
        popupItem = new PopupItem(11,
                0,
                getStringRes(R.string.text_clear_audio_cache) + " (" + SoundCache.getInstance().getCacheSize(context) + ")", getStringRes(R.string.text_clear_audio_cache_des));
        items.add(popupItem);

        popupItem = new PopupItem(12,
                0,
                getStringRes(R.string.text_clear_image_cache) + " ("+ ImageSearchSource.getPictureCacheSize(context)+" )", getStringRes(R.string.text_clear_image_cache_des));
        items.add(popupItem);

        popupItem = new PopupItem(13,
                0,
                getStringRes(R.string.text_install_tts), getStringRes(R.string.text_install_tts_des));
        items.add(popupItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position){
        // The item's viewType, which is 0, 1 or 2, chooses the branch in getView.
        return ((PopupItem)items.get(position)).viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                PreferenceHolder preferenceHolder;
                // A converted view is reused only when its plain tag holds a holder of the
                // matching type; otherwise a fresh row is inflated.
                if (rowView != null && (rowView.getTag() instanceof PreferenceHolder)) {
                    preferenceHolder = (PreferenceHolder) rowView.getTag();
                } else {
                    rowView = inflater.inflate(R.layout.listview_item_preference, parent, false);
                    preferenceHolder = new PreferenceHolder();

                    preferenceHolder.title = (TextView) rowView.findViewById(R.id.tv_Title);
                    preferenceHolder.description = (TextView) rowView.findViewById(R.id.tv_Des);
                    rowView.setTag(R.layout.listview_item_preference, preferenceHolder);
                }
                preferenceHolder.title.setText(((PopupItem)items.get(position)).title);
                preferenceHolder.description.setText(((PopupItem)items.get(position)).description);
                break;
            case 1:
                CheckboxHolder checkboxHolder;
                if (rowView != null && (rowView.getTag() instanceof CheckboxHolder)) {
                    checkboxHolder = (CheckboxHolder) rowView.getTag();
                } else {
                    rowView = inflater.inflate(R.layout.listview_item_preference_checkbox, parent, false);
                    checkboxHolder = new CheckboxHolder();
                    checkboxHolder.title = (TextView) rowView.findViewById(R.id.tv_Title);
                    checkboxHolder.description = (TextView) rowView.findViewById(R.id.tv_Des);
                    rowView.setTag(R.layout.listview_item_preference_checkbox, checkboxHolder);

                    checkboxHolder.switchButton = (SwitchCompat) rowView.findViewById(R.id.switchButton);
                }

                // The listener is attached before setChecked below, so a state change made while
                // binding also goes through onCheckedChanged and writes the matching pref value.
                checkboxHolder.switchButton.setOnCheckedChangeListener(null);
                checkboxHolder.switchButton.setOnCheckedChangeListener(this);

                // the switch is on when the stored "disabled" preference is not set
                if (((PopupItem)items.get(position)).id == 6) {
                    // The tag tells onCheckedChanged which preference this switch controls.
                    // onCheckedChanged unboxes it, so every switch row needs one; the switch rows
                    // here are ids 6, 8, 10 and 14.
                    checkboxHolder.switchButton.setTag(6);

                    boolean disabledAutoPronounce = DictBoxApp.getPrefs().optBoolean(AppConstants.DISABLED_AUTO_PRONOUNCE_KEY);
                    // On only when the key exists and holds false. optBoolean gives false for a
                    // missing key, so without the has check a missing key would also turn the
                    // switch on.
                    if (DictBoxApp.getPrefs().has(AppConstants.DISABLED_AUTO_PRONOUNCE_KEY) && disabledAutoPronounce != true) {
                        checkboxHolder.switchButton.setChecked(true);
                    }
                }
                if (((PopupItem)items.get(position)).id == 8) {
                    checkboxHolder.switchButton.setTag(8);

                    // For word suggestions only the key's presence matters: an absent key means
                    // on, whatever value was stored.
                    if (DictBoxApp.getPrefs().has(AppConstants.DISABLED_WORD_SUGGESTIONS_KEY) == false) {
                        checkboxHolder.switchButton.setChecked(true);
                    }
                }
                if (((PopupItem)items.get(position)).id == 10) {
                    checkboxHolder.switchButton.setTag(10);

                    boolean disabledAutoLookup = DictBoxApp.getPrefs().optBoolean(AppConstants.DISABLED_AUTO_CLIPBOARD_LOOKUP_KEY);
                    if (DictBoxApp.getPrefs().has(AppConstants.DISABLED_AUTO_CLIPBOARD_LOOKUP_KEY) && disabledAutoLookup != true) {
                        checkboxHolder.switchButton.setChecked(true);
                    }
                }

                if (((PopupItem)items.get(position)).id == 14) {
                    checkboxHolder.switchButton.setTag(14);

                    boolean disabled3GImageSearch = DictBoxApp.getPrefs().optBoolean(AppConstants.DISABLED_THREE_G_IMAGE_SEARCH_KEY);
                    if (DictBoxApp.getPrefs().has(AppConstants.DISABLED_THREE_G_IMAGE_SEARCH_KEY) && disabled3GImageSearch != true) {
                        checkboxHolder.switchButton.setChecked(true);
                    }
                }



                checkboxHolder.title.setText(((PopupItem)items.get(position)).title);
                checkboxHolder.description.setText(((PopupItem)items.get(position)).description);

                break;

            case 2:
                FontSizeHolder fontSizeHolder;
                if (rowView != null && (rowView.getTag() instanceof FontSizeHolder)) {
                    fontSizeHolder = (FontSizeHolder) rowView.getTag();
                } else {
                    rowView = inflater.inflate(R.layout.listview_item_preference_fontsize, parent, false);
                    fontSizeHolder = new FontSizeHolder();

                    // The label goes both into the holder and into fontSizeLabel so the slider
                    // callback can reach it. Ten steps of 10% give a range of 100% to 200%.
                    fontSizeLabel = fontSizeHolder.label = (TextView) rowView.findViewById(R.id.tvFontSizeTitle);
                    fontSizeHolder.seekBar = (SeekBar) rowView.findViewById(R.id.seekBar);
                    fontSizeHolder.seekBar.setOnSeekBarChangeListener(this);
                    fontSizeHolder.seekBar.setMax(10);
                }
                try {

                    // getInt throws when the key is missing or not a number; the catch then leaves
                    // the slider and label as they were.
                    int fontSize = DictBoxApp.getPrefs().getInt(AppConstants.FONT_SIZE_KEY);

                    // Values below 100 are shown as 110. The stored percentage maps to slider
                    // steps of 10: 130 gives progress 3, and 135 also gives 3 by integer division.
                    if (fontSize < 100) {
                        fontSize = 110;
                    }
                    int p = (fontSize - 100) / 10;
                    if (fontSizeLabel != null) {
                        fontSizeLabel.setText(getStringRes(R.string.font_size) + ": " + fontSize + "%");
                    }
                    fontSizeHolder.seekBar.setProgress(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rowView.setTag(R.layout.listview_item_preference_fontsize, fontSizeHolder);
                break;


        }



        return rowView;
    }

    private String getStringRes(int id) {
        return context.getString(id);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the item id set in getView. Cases 6, 10 and 14 store false when switched on
        // and true when switched off.
        int type = (int) compoundButton.getTag();
        switch (type) {
            case 6: {
                if (isChecked) {
                    DictBoxApp.putPref(AppConstants.DISABLED_AUTO_PRONOUNCE_KEY, false);
                } else {
                    DictBoxApp.putPref(AppConstants.DISABLED_AUTO_PRONOUNCE_KEY, true);
                }
            } break;
            case 8: {

                if (isChecked) {
                    // Word suggestions store null when on and an empty string when off; getView
                    // reads only whether the key exists, not its value.
                    DictBoxApp.putPref(AppConstants.DISABLED_WORD_SUGGESTIONS_KEY, null);
                } else {
                    DictBoxApp.putPref(AppConstants.DISABLED_WORD_SUGGESTIONS_KEY, "");
                }
            } break;
            case 10: {
                if (isChecked) {
                    DictBoxApp.putPref(AppConstants.DISABLED_AUTO_CLIPBOARD_LOOKUP_KEY, false);

                } else {
                    DictBoxApp.putPref(AppConstants.DISABLED_AUTO_CLIPBOARD_LOOKUP_KEY, true);
                }
            } break;
            case 14: {
                if (isChecked) {
                    DictBoxApp.putPref(AppConstants.DISABLED_THREE_G_IMAGE_SEARCH_KEY, false);
                } else {
                    DictBoxApp.putPref(AppConstants.DISABLED_THREE_G_IMAGE_SEARCH_KEY, true);
                }
            } break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are saved, so setProgress calls made while binding do not write the
        // pref.
        if (fromUser) {
            // Converts a slider step to a percentage: progress 3 gives 130, and progress 10 gives
            // 200.
            int finalValue = 100 + (progress * 10);
            if (fontSizeLabel != null) {
                fontSizeLabel.setText(getStringRes(R.string.font_size) + ": " + finalValue + "%");
            }
            try {
                DictBoxApp.getPrefs().put(AppConstants.FONT_SIZE_KEY, finalValue);
            } catch (Exception ex) { }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Holder for view type 0 rows.
     */
    static class PreferenceHolder {
        TextView title;
        TextView description;

    }

    /**
     * Holder for switch rows, view type 1.
     */
    static class CheckboxHolder {
        TextView title;
        TextView description;
        SwitchCompat switchButton;
    }

    /**
     * Holder for the font size row, view type 2.
     */
    static class FontSizeHolder {
        TextView label;
        SeekBar seekBar;
    }
}
