package app.dict;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tracks the offline translation models already downloaded (downloadedModels) and those whose
 * download is still running (pendingModels, keyed by language), and tells registered listeners
 * about changes.
 */
public class WordbookManager {
    
    private List listeners = new ArrayList();

    public interface WordSyncListener {
        public void onDownloadFailed(String language);

        public void onModelsChanged();

        public void onModelDownloaded(String language);
    }

    public interface AccountHandle {

    }
    
    protected static WordbookManager instance = null;
    HashMap pendingModels= new HashMap();
    Set downloadedModels = new HashSet();
    private AccountHandle account;

    private WordbookManager() {

    }

    /**
     * Created on first call; every caller then shares this one instance.
     */
    public static WordbookManager getInstance() {
        if (instance == null) {
            instance = new WordbookManager();
        }

        return instance;
    }
    
    /**
     * Drops each pending entry whose language has now arrived in downloadedModels, so isPending
     * turns false once the model is downloaded. Listeners are notified even when nothing was
     * removed.
     */
    private void reconcile()
    {
        Iterator it = downloadedModels.iterator();
        while (it.hasNext()) {
            TranslateRemoteModel model = (TranslateRemoteModel)it.next();
            
            if(pendingModels.containsKey(model.getLanguage()))
            {
                pendingModels.remove(model.getLanguage());
            }
        }

        // after the models are loaded, notify the listeners
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            WordSyncListener listener = (WordSyncListener)i.next();
            if (listener != null) {
                listener.onModelsChanged();
            }
        }
    }
    
    /**
     * Maps "iw" to "he" and "zh_CN" to "zh"; every other code is returned unchanged. A null lang
     * throws NullPointerException.
     */
    public String normalizeLang(String lang)
    {

        if(lang.equals("iw"))
        {
            return "he";
        }
        else if(lang.equals("zh_CN"))
        {
            return "zh";
        }
        
        return lang;
    }

    /**
     * A language that is already pending is ignored. It is marked pending before the download
     * starts, so a second call made during the download does nothing.
     */
    public void downloadModel(final String language){
        if(pendingModels.containsKey(language))
            return;

        RemoteModelManager modelManager = RemoteModelManager.getInstance();
        DownloadConditions conditions = new DownloadConditions.Builder().requireWifi()
                .build();
        final TranslateRemoteModel model = new TranslateRemoteModel.Builder(language).build();
        
        pendingModels.put(language, model);
        
        // Both outcomes reload the model list. Only reconcile() clears the pending entry, so after
        // a failed download the language stays pending unless the model is already present.
        modelManager.download(model, conditions).addOnSuccessListener(
                new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        
                        // after the model is downloaded, notify the listeners
                        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                            WordSyncListener listener = (WordSyncListener) i.next();
                            if (listener != null) {
                                listener.onModelDownloaded(model.getLanguage());
                            }
                        }
                        
                        loadModels();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // the model could not be downloaded, notify the listeners
                        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                            WordSyncListener listener = (WordSyncListener) i.next();
                            if (listener != null) {
                                listener.onDownloadFailed(model.getLanguage());
                            }
                        }
                        
                        loadModels();
                    }
                });
    }
    
    /**
     * Checks only models already downloaded; models still downloading are reported by isPending
     * instead.
     */
    public boolean isModelDownloaded(String language)
    {
        Iterator it = downloadedModels.iterator();
        while( it.hasNext() )
        {
            TranslateRemoteModel model = (TranslateRemoteModel)it.next();
            if(model.getLanguage().equals(language))
            {
                return true;
            }
        }

        return false;
    }
    
    public boolean isSupportedLanguage(String lang)
    {
        lang = normalizeLang(lang);
        if(TranslateLanguage.getAllLanguages().contains(lang)){
                return true;
        }
      
        return false;
    }

    /**
     * Merges the downloaded models into downloadedModels; the set is never cleared here. A failed
     * load is ignored and no listener is notified.
     */
    public void loadModels() {

        RemoteModelManager modelManager = RemoteModelManager.getInstance();
        modelManager.getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(
                new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        Set models = (Set) o;
                        if(models!=null)
                        {
                            downloadedModels.addAll(models);
                        }
                        
                        // after the models are loaded, notify the listeners
                        reconcile();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }
    
    /**
     * Removes the model only from downloadedModels; nothing is deleted from the device and
     * listeners are not notified.
     */
    public void removeModel(String language)
    {
        Iterator it = downloadedModels.iterator();
        TranslateRemoteModel model = null;
        while( it.hasNext() )
        {
            model = (TranslateRemoteModel)it.next();
            if(model.getLanguage().equals(language))
            {
                break;
            }
            // Reset so that a loop ending without a match leaves model null and nothing is
            // removed.
            model = null;
        }
        
        if(model!=null)
            downloadedModels.remove(model);
    }
    
    /**
     * Counts matches over all downloaded models after passing each argument through normalizeLang.
     * One model can supply both counts: hasBothModels("a", "a") is true with only "a" downloaded.
     */
    public boolean hasBothModels(String language1, String language2)
    {
        
        int exist = 0;

        Iterator it = downloadedModels.iterator();
        while( it.hasNext() )
        {
            TranslateRemoteModel model = (TranslateRemoteModel)it.next();
            if(model.getLanguage().equals(normalizeLang(language1)))
            {
                exist+=1;
            }

            if(model.getLanguage().equals(normalizeLang(language2)))
            {
                exist+=1;
            }
        }

        return (exist>=2);
    }

    /**
     * Null is ignored; a listener added twice is notified twice.
     */
    public void addListener(WordSyncListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public boolean isPending(String language) {
        if (pendingModels.containsKey(language))
            return true;

        return false;
    }

    /**
     * Removes one occurrence, so a listener added twice must be removed twice.
     */
    public void removeListener(WordSyncListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void setAccount(AccountHandle account) {
        this.account = account;
    }
}
