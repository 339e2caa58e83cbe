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
 * Tracks words already saved in the cloud (savedWords) and words whose save is still running
 * (wordMap, keyed by word), and tells registered listeners about changes.
 */
public class WordbookManager {
    
    private List listeners = new ArrayList();

    public interface WordSyncListener {
        public void onSyncFailed(String word);

        public void onWordsChanged();

        public void onWordAdded(String word);
    }

    public interface AccountHandle {

    }
    
    protected static WordbookManager instance = null;
    HashMap wordMap= new HashMap();
    Set savedWords = new HashSet();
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
     * Drops each pending entry whose key has now arrived in savedWords, so isPending turns false
     * once the server copy loads. Listeners are notified even when nothing was removed.
     */
    private void reconcile()
    {
        Iterator it = savedWords.iterator();
        while (it.hasNext()) {
            TranslateRemoteModel record = (TranslateRemoteModel)it.next();
            
            if(wordMap.containsKey(record.getLanguage()))
            {
                wordMap.remove(record.getLanguage());
            }
        }

        // after the words are loaded, notify the listeners
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            WordSyncListener listener = (WordSyncListener)i.next();
            if (listener != null) {
                listener.onWordsChanged();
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
     * A word that is already pending is ignored. It is marked pending before the save starts, so a
     * second call made during the save does nothing.
     */
    public void addWord(final String word){
        if(wordMap.containsKey(word))
            return;

        RemoteModelManager db = RemoteModelManager.getInstance();
        DownloadConditions config = new DownloadConditions.Builder().requireWifi()
                .build();
        final TranslateRemoteModel record = new TranslateRemoteModel.Builder(word).build();
        
        wordMap.put(word, record);
        
        // Both outcomes reload the word list. Only reconcile() clears the pending entry, so after
        // a failed save the word stays pending unless the server already holds it.
        db.download(record, config).addOnSuccessListener(
                new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        
                        // after the words are added, notify the listeners
                        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                            WordSyncListener listener = (WordSyncListener) i.next();
                            if (listener != null) {
                                listener.onWordAdded(record.getLanguage());
                            }
                        }
                        
                        loadWords();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // the word could not be added, notify the listeners
                        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                            WordSyncListener listener = (WordSyncListener) i.next();
                            if (listener != null) {
                                listener.onSyncFailed(record.getLanguage());
                            }
                        }
                        
                        loadWords();
                    }
                });
    }
    
    /**
     * Checks only words loaded from the cloud; words still being saved are reported by isPending
     * instead.
     */
    public boolean hasWord(String word)
    {
        Iterator it = savedWords.iterator();
        while( it.hasNext() )
        {
            TranslateRemoteModel record = (TranslateRemoteModel)it.next();
            if(record.getLanguage().equals(word))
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
     * Merges the server's records into savedWords; the set is never cleared here. A failed load is
     * ignored and no listener is notified.
     */
    public void loadWords() {

        RemoteModelManager db = RemoteModelManager.getInstance();
        db.getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(
                new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        Set records = (Set) o;
                        if(records!=null)
                        {
                            savedWords.addAll(records);
                        }
                        
                        // after the words are loaded, notify the listeners
                        reconcile();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }
    
    /**
     * Removes only the local copy from savedWords; nothing is deleted in the cloud and listeners
     * are not notified.
     */
    public void removeWord(String word)
    {
        Iterator it = savedWords.iterator();
        TranslateRemoteModel record = null;
        while( it.hasNext() )
        {
            record = (TranslateRemoteModel)it.next();
            if(record.getLanguage().equals(word))
            {
                break;
            }
            // Reset so that a loop ending without a match leaves record null and nothing is
            // removed.
            record = null;
        }
        
        if(record!=null)
            savedWords.remove(record);
    }
    
    /**
     * Counts matches over all saved keys after passing each argument through normalizeLang. One
     * word can supply both counts: hasBothWords("a", "a") is true with only "a" saved.
     */
    public boolean hasBothWords(String word1, String word2)
    {
        
        int exist = 0;

        Iterator it = savedWords.iterator();
        while( it.hasNext() )
        {
            TranslateRemoteModel record = (TranslateRemoteModel)it.next();
            if(record.getLanguage().equals(normalizeLang(word1)))
            {
                exist+=1;
            }

            if(record.getLanguage().equals(normalizeLang(word2)))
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

    public boolean isPending(String word) {
        if (wordMap.containsKey(word))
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
