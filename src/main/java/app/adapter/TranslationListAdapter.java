/*
 * Drives a RecyclerView that mixes translator rows with native ad rows in one shared list,
 * choosing each row's layout from the entry's getOrder() value. Each translator added through
 * addItem() reports back through the TranslatorListener callbacks, which find the row by its state
 * id and redraw it. User taps on a row become TranslationActionListener calls that carry the state
 * id. Ads come from a NativeAdLoader: once loading ends the first ad goes to the top, and
 * insertAdIntoList() later moves it to index 3 when at least two translations have succeeded.
 * Per-entry state such as result, phase and text lives in each translator's TranslationStatus and
 * is read again on every bind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.AdEntry;
import com.dalvifen.dictbox.model.GoogleTranslator;
import com.dalvifen.dictbox.model.ListEntry;
import com.dalvifen.dictbox.model.NativeAdLoader;
import com.dalvifen.dictbox.model.TranslationStatus;
import com.dalvifen.dictbox.model.YandexTranslator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.dict.AppUtils;

import voice.translate.speak.translation.R;

public class TranslationListAdapter extends RecyclerView.Adapter implements GoogleTranslator.TranslatorListener, NativeAdLoader.NativeAdListener {
    /**
     * Receives row actions; it may be null, and every callback checks for that before use.
     */
    TranslationActionListener listener;
    /**
     * Shared with the caller, which passed it in and can read it back through getItems(). Every
     * entry must be a ListEntry, as the casts in findPositionById() and getItemViewType() assume.
     */
    private List items;
    NativeAdLoader adLoader;
    private Context context;
    /**
     * When set, every translator row is bound with the gray background, whatever its result.
     */
    public  boolean compactMode = false;




    /**
     * Despite the parameter names, the first argument the adapter passes to the position-taking
     * methods is the translator's state id, not a list index.
     */
    public interface TranslationActionListener {
        void onHeaderClick();
        void onDetailClick(int position, String url);
        void onSpeak(int position, String text);
        void onCopy(int position, String text);
        void onTranslationFailed(int position, String text);
        void onRemove(int position, String text);
        void onEdit(int position, String name, String url, String text);
        void onTranslationUpdated(int position, String text);
        void onRefresh();

    }
    /**
     * Creates the ad loader now, but no ads are requested until loadAds() is called.
     */
    public TranslationListAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        adLoader = new NativeAdLoader(context);
    }

    /**
     * Counts translator entries whose state result is 1, the same value that gives a row black
     * text and the white background in onBindViewHolder(). insertAdIntoList() needs at least two.
     */
    private int countTranslatedItems(){
        int n = 0;
        for(Object item:items){
            if(item instanceof GoogleTranslator){
                GoogleTranslator  g = (GoogleTranslator)item;
                if(g.getState().result == 1){
                    n++;
                }
            }
        }
        return n;
    }

    private void applyTextColor(TextView textView, boolean isError){
        if(isError){
            textView.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    public void addItem(GoogleTranslator translator){
        // Registering the adapter as the translator's listener routes its start, result and error
        // callbacks to the methods below. The adapter is not notified of the added entry here.
        translator.setListener(this);
        items.add(translator);
    }



    /**
     * Registers for the loader's callbacks before requesting, so onLoadFinished() and
     * onAdClicked() reach this adapter. The request is skipped when shouldShowAds() returns true.
     */
    public void loadAds(){
        if (DictBoxApp.getInstance().shouldShowAds()) {
            return;
        }
        adLoader.setListener(this);
        adLoader.requestAds();

    }

    /**
     * Linear scan over translator entries comparing state ids. It returns the first match, or -1
     * when no translator has that id.
     */
    public int findPositionById(int id){
        int result = -1;
        for(int i=0;i<items.size();i++){
            ListEntry listEntry = (ListEntry)items.get(i);
            if(listEntry instanceof GoogleTranslator){
                TranslationStatus status = ((GoogleTranslator) listEntry).getState();
                if(status.id == id){
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The id is matched against the state id, not a list index. Phase 1 brings back the
     * sound and copy buttons and hides the sound progress bar.
     */
    public void resetItemState(int id){
        for(Object item:items){
            if(item instanceof GoogleTranslator && ((GoogleTranslator)item).getState().id == id){
                ((GoogleTranslator)item).getState().phase = 1;

                break;
            }
        }
        // The position is looked up after the state change, so the redraw hits the row that now
        // holds this translator.
        int cur = findPositionById(id);
        notifyItemChanged(cur);
    }

    public void removeAds(){
        // Ads are gathered first and removed in one call, because removing from the list inside
        // the for-each loop would throw ConcurrentModificationException.
        List adsToRemove = new ArrayList();
        for(Object item:items){
            if(item instanceof AdEntry){
                adsToRemove.add(item);
            }
        }

        items.removeAll(adsToRemove);
    }

    public  void clearAds(){
        // Same collect-then-removeAll pattern as removeAds(), for the same reason.
        List removeAds = new ArrayList();
        for(Object item:items){
            if(item instanceof  AdEntry){
                removeAds.add(item);
            }
        }

        items.removeAll(removeAds);

    }

    /**
     * Marks every translator with result 2 and empty text. Nothing is notified here, so rows show
     * the reset only after the caller refreshes the adapter.
     */
    public void resetTranslations(){
        for(Object item:items){
            if(item instanceof GoogleTranslator){
                GoogleTranslator translator = (GoogleTranslator) item;
                translator.getState().result = 2;
                translator.getState().text = "";
            }
        }
    }

    /**
     * Only YandexTranslator entries receive the keyword, as their session id; other entries are
     * left alone.
     */
    public void setKeyword(String keyword){
        for(Object item:items){
            if(item instanceof YandexTranslator){
                YandexTranslator translator = (YandexTranslator)item;
                translator.setSessionId(keyword);
            }
        }
    }

    public void insertAdIntoList(){
        if (DictBoxApp.getInstance().shouldShowAds()) {
            return;
        }

        // With fewer than two rows at result 1, the method returns without touching or refreshing
        // the list.
        int n = countTranslatedItems();
        if(n < 2){
            return;
        }
        // Locks on the list, as onLoadFinished() does, so the two ad moves do not interleave. At
        // least two loaded ads and four entries are required, and only the first loaded ad is
        // placed.
        synchronized (items){
            if(adLoader.ads.size() >= 2){
                if (items.size() >= 4) {
                    // The ad is removed first so it never appears twice. For example, with the ad
                    // at 0 in a five-entry list, removal leaves four entries and the ad goes back
                    // at index 3, after three translators; in a four-entry list it goes last.
                    if (items.contains(adLoader.ads.get(0))) {
                        items.remove(adLoader.ads.get(0));
                    }
                    // The size check comes first, so get(3) is not read when removal left exactly
                    // three entries. If index 3 already holds another ad entry, nothing is
                    // inserted.
                    if(items.size() == 3 || !(items.get(3) instanceof  AdEntry)) {
                        items.add(3, (ListEntry) adLoader.ads.get(0));
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The '&' characters are stripped from the query before it is sent. Disabled translators are
     * failed instead of translated, and this happens only after the loop finishes walking the
     * list.
     */
    public void updateTranslations(String query, String inputLang, String outputLang){
        List removeItems = new ArrayList();
        for(Object item:items){
            if(item instanceof GoogleTranslator){
                GoogleTranslator translator = (GoogleTranslator)item;
                if(translator.isTranslatorDisabled() == false){
                    // Each enabled translator starts its own request. Because addItem() registered
                    // this adapter as listener, results come back through the TranslatorListener
                    // methods below, not as a return value.
                    translator.translate(query.replace("&",""),inputLang,outputLang);
                }else{
                    removeItems.add(translator);
                }
            }
        }
        for(Object objectToRemove : removeItems){
            ((GoogleTranslator)objectToRemove).onTranslateFailed();
        }
        removeItems.clear();

    }

    @Override
    public void onAdClicked() {
        // An ad click is forwarded as a refresh request.
        if(listener != null){
            listener.onRefresh();
        }
    }

    @Override
    public void onLoadFinished() {
        // Moves the first loaded ad to index 0, removing it first if it is already listed so it
        // never appears twice. For example, with the ad at 3 in a six-entry list, removal leaves
        // five entries and reinserting at 0 gives six again.
        synchronized (items) {
            if (adLoader.ads.size() >= 2) {
                if (items.contains(adLoader.ads.get(0))) {
                    items.remove(adLoader.ads.get(0));
                }
                items.add(0, (ListEntry) adLoader.ads.get(0));
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public void onTranslationStart(int id) {
        // The row is found by id because a translator's list index shifts when ads are inserted or
        // moved.
        int position= findPositionById(id);
        notifyItemChanged(position);
    }


    /**
     * The model is looked up through holder.getBindingAdapterPosition(), while the click tags store the position argument.
     * Every branch sets colors, listeners and visibility again, because a bound holder keeps
     * whatever an earlier row left on it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ListEntry model =(ListEntry) items.get(holder.getBindingAdapterPosition());
        switch (holder.getItemViewType()){
            case 6:
                AdViewHolder adViewHolder = (AdViewHolder)holder;
                NativeAd nativeAd = ((AdEntry)model).nativeAd;

                // Only the main background is styled; the template's other settings keep their
                // defaults.
                ColorDrawable background = new ColorDrawable(0xFFFFFF);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(background)
                        .build();
                TemplateView template = adViewHolder.adTemplate;
                template.setStyles(styles);
                template.setNativeAd(nativeAd);
                break;

            case 2:
                TranslationViewHolder translationViewHolder = (TranslationViewHolder)holder;
                TranslationStatus translationStatus = ((GoogleTranslator)model).getState();
                translationViewHolder.translationText.setText(translationStatus.text);
                translationViewHolder.titleText.setText(translationStatus.name);
                // Tags carry the bound position for the click listeners, which check it against
                // the list size before reading.
                translationViewHolder.soundButton.setTag(position);
                translationViewHolder.soundButton.setOnClickListener(soundClickListener);
                translationViewHolder.copyButton.setTag(position);
                translationViewHolder.copyButton.setOnClickListener(copyClickListener);
                translationViewHolder.translationText.setTextColor(context.getResources().getColor(R.color.black));

                // Rows with state id 5 get grey text and a visible edit button wired to
                // removeClickListener. Their controls are hidden and the title and row have no
                // click action.
                if(translationStatus.id == 5){ // your translation
                    Log.d("text", "firebase_translate1");
                    translationViewHolder.translationText.setTag(position);
                    translationViewHolder.translationText.setOnClickListener(removeClickListener);
                    translationViewHolder.translationText.setTextColor(context.getResources().getColor(R.color.grey));
                    translationViewHolder.editButton.setVisibility(View.VISIBLE);
                    translationViewHolder.editButton.setTag(position);
                    translationViewHolder.editButton.setOnClickListener(removeClickListener);
                    translationViewHolder.controlFrame.setVisibility(View.GONE);

                    translationViewHolder.titleText.setTextColor(ContextCompat.getColor(context,R.color.material_grey_dark));
                    translationViewHolder.titleText.setTag(position);
                    // Clearing these listeners matters because a recycled holder may still carry
                    // detailClickListener or editClickListener from a row with another id.
                    translationViewHolder.titleText.setOnClickListener(null);

                    translationViewHolder.rootView.setTag(position);
                    translationViewHolder.rootView.setOnClickListener(null);

                }else{
                    translationViewHolder.translationText.setTag(position);
                    translationViewHolder.translationText.setOnClickListener(editClickListener);
                    translationViewHolder.editButton.setTag(position);
                    translationViewHolder.editButton.setOnClickListener(null);
                    // Result 1 gives black text; any other result, including 2 from
                    // resetTranslations(), gives red.
                    if(translationStatus.result == 1){
                        applyTextColor(translationViewHolder.translationText, false);
                    }else{
                        applyTextColor(translationViewHolder.translationText, true);
                    }

                    translationViewHolder.editButton.setVisibility(View.GONE);
                    // Id 6 hides the control frame here, but the phase switch below sets it again.
                    // Phase 1 hides it for ids 5 and 6, while phase 3 shows it for any id.
                    if(translationStatus.id == 6){
                        translationViewHolder.controlFrame.setVisibility(View.GONE);
                    }else {
                        translationViewHolder.controlFrame.setVisibility(View.VISIBLE);
                    }
                    translationViewHolder.titleText.setTextColor(ContextCompat.getColor(context,R.color.material_blue_500));
                    if(translationStatus.id == 9){
                        translationViewHolder.titleText.setTextColor(ContextCompat.getColor(context,R.color.material_grey_dark));
                    }
                    translationViewHolder.titleText.setTag(position);
                    translationViewHolder.titleText.setOnClickListener(detailClickListener);
                    translationViewHolder.rootView.setTag(position);
                    translationViewHolder.rootView.setOnClickListener(editClickListener);
                }
                // Phase 3, set by soundClickListener, shows the sound progress in place of the
                // sound button. Phase 2 hides all controls, and phase 1, set by resetItemState(),
                // shows both buttons. Any other phase leaves the views as the branch above and
                // earlier binds left them.
                switch (translationStatus.phase){
                    case 1:
                        translationViewHolder.soundProgress.setVisibility(View.GONE);
                        translationViewHolder.soundButton.setVisibility(View.VISIBLE);
                        translationViewHolder.copyButton.setVisibility(View.VISIBLE);
                        if(translationStatus.id == 5 || translationStatus.id == 6) {
                            translationViewHolder.controlFrame.setVisibility(View.GONE);
                        }else{
                            translationViewHolder.controlFrame.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 2:
                        translationViewHolder.soundProgress.setVisibility(View.GONE);
                        translationViewHolder.soundButton.setVisibility(View.GONE);
                        translationViewHolder.copyButton.setVisibility(View.GONE);
                        translationViewHolder.controlFrame.setVisibility(View.GONE);
                        break;
                    case 3:
                        translationViewHolder.soundProgress.setVisibility(View.VISIBLE);
                        translationViewHolder.soundButton.setVisibility(View.GONE);
                        translationViewHolder.copyButton.setVisibility(View.VISIBLE);
                        translationViewHolder.controlFrame.setVisibility(View.VISIBLE);
                        break;
                }

                // Result 1 keeps the full-height white card; any other result collapses the item
                // container to a 1-pixel gray strip.
                if(translationStatus.result == 1){
                    translationViewHolder.applyWhiteBackground();
                }else{
                    translationViewHolder.applyGrayBackground();
                }

                // Runs after the result check, so compact mode overrides the white card for every
                // row.
                if(compactMode) {
                    translationViewHolder.applyGrayBackground();
                }
                break;
        }

    }

    /**
     * Only view types 6 and 2 get a holder; any other value returns null. Those types come from
     * getOrder() in getItemViewType().
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Inflating from the parent's context applies the RecyclerView's theme to the row.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 6:
                View adsView = inflater.inflate(R.layout.listview_item_native_ads_template_small, parent, false);
                holder = new AdViewHolder(adsView);
                break;
            case 2:
                View translationView = inflater.inflate(R.layout.listview_item_translator, parent, false);
                holder = new TranslationViewHolder(translationView);
                break;
        }


        return holder;
    }

    @Override
    public void onTranslationError(int id) {
        // The failure is reported with the state id and an empty text before the row is redrawn.
        if (listener != null) {
            listener.onTranslationFailed(id, "");
        }
        int position = findPositionById(id);
        notifyItemChanged(position);
    }

    /**
     * The listener receives the translator id, not the list position. The position is then looked
     * up for notifyItemChanged().
     */
    @Override
    public void onTranslationResult(int id, String text, boolean error) {
        if (listener != null) {
            listener.onTranslationUpdated(id, text);
        }
        int position = findPositionById(id);
        notifyItemChanged(position);
    }

    /**
     * Looks up all row views once at construction, so binding only sets values. The two background
     * methods replace the item container's layout params on each call.
     */
    private class TranslationViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView titleText;
        TextView translationText;
        ImageButton editButton;
        ImageButton soundButton;
        ImageButton copyButton;
        ProgressBar soundProgress;
        SmoothProgressBar smoothProgress;
        FrameLayout controlFrame;
        ViewGroup itemContainer;
        ViewGroup contentContainer;

        public TranslationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            translationText = (TextView) itemView.findViewById(R.id.txtTranslation);
            titleText = (TextView) itemView.findViewById(R.id.translatorTitle);
            soundProgress = (ProgressBar) itemView.findViewById(R.id.soundProgressBar);
            smoothProgress = (SmoothProgressBar) itemView.findViewById(R.id.smoothProgressBar);
            soundButton = (ImageButton) itemView.findViewById(R.id.btnSound);
            copyButton = (ImageButton) itemView.findViewById(R.id.btnCopy);
            editButton = (ImageButton) itemView.findViewById(R.id.buttonYourTranslationEdit);
            controlFrame = (FrameLayout)itemView.findViewById(R.id.frameControl);
            itemContainer = (ViewGroup)itemView.findViewById(R.id.itemContainer);
            contentContainer = (ViewGroup)itemView.findViewById(R.id.contentContainer);
        }

        public void applyWhiteBackground(){

            // Full width, wrapped height and 5 dp margins on every side, converted to pixels by
            // AppUtils.dpToPx().
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins((int)AppUtils.dpToPx(5),(int)AppUtils.dpToPx(5),(int)AppUtils.dpToPx(5),(int)AppUtils.dpToPx(5));
            this.itemContainer.setLayoutParams(linearLayoutParams);
            this.itemContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            this.contentContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.white));

        }

        public void applyGrayBackground(){
            // A height of 1 pixel and no margins shrink the container to a thin gray line,
            // whatever its content.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,1);
            this.itemContainer.setLayoutParams(linearLayoutParams);
            this.itemContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.new_gray));
            this.contentContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.new_gray));
        }

    }

    private boolean expanded = true;

    /**
     * Forwards a tap to onHeaderClick() without reading any tag.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onHeaderClick();
            }
        }
    };

    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set at bind time. A position at or past the end means the
            // list shrank since then, so the click is dropped.
            int position = (int)v.getTag();
            if(position >= items.size()){
                return;
            }

            // Only translator entries react; a tap that lands on an ad position does nothing.
            if(items.get(position) instanceof GoogleTranslator){
                GoogleTranslator item = (GoogleTranslator)items.get(position);
                int id = item.getState().id;
                String translatedText = item.getState().text;

                if(listener != null){
                    listener.onEdit(id,item.getState().name, item.getCurrentUrl(), translatedText);
                }
            }
        }
    };

    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            if(position >= items.size()){
                return;
            }

            if(items.get(position) instanceof GoogleTranslator){
                GoogleTranslator item = (GoogleTranslator)items.get(position);
                int id = item.getState().id;

                if(listener != null){
                    listener.onDetailClick(id, item.getCurrentUrl());
                }
            }
        }
    };

    View.OnClickListener soundClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            if(position >= items.size()){
                return;
            }

            if(items.get(position) instanceof GoogleTranslator){
                GoogleTranslator item = (GoogleTranslator)items.get(position);
                int id = item.getState().id;
                String translatedText = item.getState().text;
                // Setting phase 3 before notifying shows the sound progress on this row until
                // something sets the phase back, as resetItemState() does.
                item.getState().phase = 3;
                // The row is found again by id rather than by the tag, in case the entry has
                // moved.
                notifyItemChanged(findPositionById(id));
                if(listener != null){
                    listener.onSpeak(id, translatedText);
                }
            }

        }

    };

    View.OnClickListener copyClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            if(position >= items.size()){
                return;
            }

            if(items.get(position) instanceof GoogleTranslator){
                GoogleTranslator item = (GoogleTranslator)items.get(position);
                int id = item.getState().id;
                String translatedText = item.getState().text;
                // Passes the state id with the current text, which may be empty after
                // resetTranslations().
                if(listener != null){
                    listener.onCopy(id, translatedText);
                }
            }

        }

    };


    View.OnClickListener removeClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Passes the state id and current text to onRemove(). This listener is attached to the
            // text and edit button of id-5 rows.
            int position = (int)v.getTag();
            if(position >= items.size()){
                return;
            }

            if(items.get(position) instanceof GoogleTranslator){
                GoogleTranslator item = (GoogleTranslator)items.get(position);
                int id = item.getState().id;
                String translatedText = item.getState().text;
                if(listener != null){
                    listener.onRemove(id, translatedText);
                }
            }

        }

    };

    /**
     * Returns the live list, not a copy, so changes made through it need an adapter notification
     * to show.
     */
    public List getItems() {
        return items;
    }

    public void setListener(TranslationActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The entry's getOrder() must be 6 or 2 to match the holders built in onCreateViewHolder().
     */
    @Override
    public int getItemViewType(int position) {
        return ((ListEntry)items.get(position)).getOrder();
    }


}
