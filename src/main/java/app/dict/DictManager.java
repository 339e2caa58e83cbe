package app.dict;

import android.util.Log;

import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.DictBoxApp;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.FileUtils;

/**
 * Holds the loaded dictionaries. Every structural change to dicts is made under
 * synchronized(dicts). Readers mostly iterate a copy from getDictsCopy, so they do not hold the
 * lock while looking words up.
 */
public class DictManager {
	
	ArrayList dicts = null;
	public HashMap cache = new HashMap();
	public ImageSearchSource imageSearchDict;
	public UserNotesDict noteDict;
	public WikipediaSource wikipediaDict;
	public UrbanDictionarySource urbanDict;

	/**
	 * Returns the instance held by the application object. Nothing is created here.
	 */
	public static synchronized DictManager getInstance() {
		return DictBoxApp.getInstance().cacheManager;
	}
	
	public DictManager(boolean isReadOnly) {

		readOnly = isReadOnly;
		
		dicts = new ArrayList();
	}

	/**
	 * The four built-in fields are reset along with the list. Otherwise loadDicts would see them
	 * as non-null and never add them back to the emptied list.
	 */
	public void reloadDicts() {
		synchronized (dicts) {
			dicts.clear();
		}
		imageSearchDict = null;
		noteDict = null;
		urbanDict = null;
		wikipediaDict = null;
	
		boolean hasInternalStorage = DictBoxApp.getInstance().hasStoragePermission();
		// load dicts
		new File(getPredictsDir(true)).mkdirs();
		new File(getExtraDictsDir(true)).mkdirs();

		// Ad-supported English builds scan the whole files path instead of the two subfolders. The
		// built-ins are added from internal storage only when there is no storage permission.
		if (DictBoxApp.shouldShowAds() && DictBoxApp.getInstance().getLanguageCode().equals("en")) {
			loadDictsFromDir(DictBoxApp.getFilesPath(), !hasInternalStorage);
		} else {
			loadDictsFromDir(getPredictsDir(true), false);
			loadDictsFromDir(getExtraDictsDir(true), !hasInternalStorage);
		}

		// With storage permission, this pass always adds the built-ins, sorts and saves the order.
		// That happens after all file dictionaries are in the list.
		if (DictBoxApp.getInstance().hasStoragePermission()) {
			new File(getDefaultPredictsDir()).mkdirs();
			new File(getDefaultExtraDictsDir()).mkdirs();
			
			if (DictBoxApp.shouldShowAds() && DictBoxApp.getInstance().getLanguageCode().equals("en")) {
				loadDictsFromDir(DictBoxApp.getBaseDirectory(), true);
			} else {
				loadDictsFromDir(getDefaultPredictsDir(), false);
				loadDictsFromDir(getDefaultExtraDictsDir(), true);
			}
		}
	}
	
	public List getDicts() {
		return getDictsCopy();
	}
	
	public static String getDefaultPredictsDir() {
		return DictBoxApp.getDataDirectory() + "/predicts";
	}

    public static String getDefaultExtraDictsDir() {
        return DictBoxApp.getDataDirectory() + "/extradicts";
    }

    public static String getPredictsDir(boolean useInternalStorage) {
    	if (useInternalStorage) 
    		return DictBoxApp.getFilesDirPath() + "/predicts";
    	
    	return DictBoxApp.getDataDirectory() + "/predicts";
    }
    
    public static String getExtraDictsDir(boolean useInternalStorage) {
    	if (useInternalStorage) 
    		 return DictBoxApp.getFilesDirPath() + "/extradicts";
    	else
            return DictBoxApp.getDataDirectory() + "/extradicts";
    }
	
    public void loadDictsFromDir(String dir, boolean addBuiltIns) {
    	loadDicts(dir, addBuiltIns, false);
    }    

	/**
	 * Scans dir recursively for .ifo files in two passes. Entries with extraOf set are collected first
	 * so the second pass can attach them through extraId. A missing path, or one that is not a
	 * directory, changes nothing.
	 */
	public void loadDicts(String dir, boolean addBuiltIns, boolean assignOrder) {
    	File f = new File(dir);
    	if (!f.exists() || !f.isDirectory()) {
    		return;
    	}
    	
    	List toAddList = new ArrayList();
    	Map extraMap = new HashMap();
		for (Iterator i = FileUtils.iterateFiles(f, null,
				true); i.hasNext();) {
			File ifoFile = (File)i.next();
			Log.v("", "file: " + ifoFile);
			if (!FilenameUtils.getExtension(ifoFile.getName()).equals("ifo")) {
				continue;
			}
			// Skips names that start with a dot.
			if (ifoFile.getName().indexOf(".") == 0) {
				continue;
			}
			String dictId = FilenameUtils.getBaseName(ifoFile.getName());
			String dictRoot = FilenameUtils.removeExtension(ifoFile.getAbsolutePath());
			
			// Entries are created unopened, whatever this manager's readOnly field holds; open()
			// runs below unless the entry is disabled.
			DictionaryEntry dict = createDict(dictRoot, false);

			// Entries with extraOf set are never added to dicts themselves. If two share the same getId(),
			// the later one replaces the earlier.
			if (dict.extraOf != null) {
				extraMap.put(dict.getId(), dict);
			} else {
				toAddList.add(dict);
			}
		
		}
		
		   
        for (DictionaryEntry dict: (List<DictionaryEntry>) toAddList) {
				
			// Skips ids already listed, including ids from an earlier directory, so the first
			// directory scanned wins.
			if (containsDict(dict.getId())) {
				continue;
			}
			// open() is called only when the entry is not marked disabled in prefs.
			if (!isDisabled(dict.getId())) {
				dict.open();
			}
			
			// The linked entry must come from this same directory's extraMap. When found, open() is
			// called on it without checking its disabled flag.
			if (dict.extraId != null) {
				DictionaryEntry extraDict = (DictionaryEntry)extraMap.get(dict.extraId);
				if (extraDict != null) {
					dict.extraDict = extraDict;
					extraDict.open();
				}
			}
			
			synchronized(dicts) {
				dicts.add(dict);
			}
			
			// An entry with no stored order is saved one below imageSearchDict's order, so it sorts
			// ahead of it. For example, if imageSearchDict's order is 12, the entry is saved as 11.
			// Nothing is saved while imageSearchDict is still null.
			if (assignOrder) {
				String key = orderKey(dict.getId());
				if (DictBoxApp.getPrefs().optInt(key, -1) == -1) {
					if (imageSearchDict != null) {
						Log.v("x","y");
						dict.saveIndex(imageSearchDict.getOrder()-1);
					}
				}
			}
        }
        
        // Each built-in is created at most once per reload, guarded by its null field. In the kid
        // app only the note dict is listed; imageSearchDict and wikipediaDict are created but not
        // added.
        if (addBuiltIns){
        	if (noteDict == null) {
        		noteDict = new UserNotesDict();
        		
        		synchronized(dicts) {
					dicts.add(noteDict);
        		}
        	}
        	 
        	if (imageSearchDict == null) {
        		imageSearchDict = new ImageSearchSource();
        		
        		if (!DictBoxApp.isKidApp()) {
        			synchronized(dicts) {
						dicts.add(imageSearchDict);
        			}
        		}
        	}

        	// The online dict is skipped when the package name contains "dictboxur", in the kid
        	// app, or when DEFAULT_ENABLED is set and ads are off.
        	if (urbanDict == null
        			&& DictBoxApp.getInstance().getPackageName().indexOf("dictboxur") < 0
        			&& !DictBoxApp.isKidApp() && (!AppConstants.DEFAULT_ENABLED || DictBoxApp.shouldShowAds())) {
        		urbanDict = new UrbanDictionarySource();
        		
        		synchronized(dicts) {
					dicts.add(urbanDict);
        		}
        	}
        	
        	if (wikipediaDict == null) {
        		wikipediaDict = new WikipediaSource("en", "x", "y");
        		
        		if (!DictBoxApp.isKidApp()) {
        			synchronized(dicts) {
						dicts.add(wikipediaDict);
        			}
        		}
        	}
        	
        	// Saving after sorting turns list positions 0..n-1 into the stored orders that later
        	// sorts read.
        	sortDicts();
        	saveOrder();
        }

	}
    
	public DictionaryEntry createDict(String dictRoot, boolean open) {
		// The whole path is checked, so a folder name containing "sents_" also selects
		// HtmlDictionary.
		if (dictRoot.indexOf("sents_") >= 0) {
			return new HtmlDictionary(dictRoot, open);
		} else {
			return new DictionaryEntry(dictRoot, open);
		}
	}

	public DictionaryEntry findDict(String idxFileName) {
		synchronized(dicts) {
			Iterator it = dicts.iterator();
			while (it.hasNext()) {
				DictionaryEntry dict = (DictionaryEntry)it.next();
				if (dict.getId().equals(idxFileName)) {
					return dict;
				}
			}
		}
		
		return null;
	}

	public boolean containsDict(String idxFileName) {
		synchronized(dicts) {
			Iterator it = dicts.iterator();
			while (it.hasNext()) {
				StarDict dict = (DictionaryEntry)it.next();
				if (dict.getId().equals(idxFileName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	

	/**
	 * A missing key or a failed read counts as enabled.
	 */
	public boolean isDisabled(String dictId) {

		String key = disabledKey(dictId);
		boolean disabled = false;

		try {
			disabled = DictBoxApp.getPrefs().getBoolean(key);
		} catch (Exception e) {
            e.printStackTrace();
        }
		Log.v("", "key: " + key + " disabled: " + disabled);


		return disabled;
	}

	String orderKey(String dictId) {
		return String.format("dorder-%s", dictId);
	}
	
	String disabledKey(String dictId) {
		return String.format("ddisabled-%s", dictId);
	}

	
	public void clearCache() {
		cache.clear();
	}

	public List search(String word) {
		return searchAll(word, true);
	}

	/**
	 * Returns the first dictionary in list order that has a definition, or null if none does. If
	 * normalization fails, the word is used unchanged.
	 */
	public SearchResult lookup(String word) {
		List dictsCopy = getDictsCopy();
		Iterator it = dictsCopy.iterator();
		while (it.hasNext()) {
			DictionaryEntry dict = (DictionaryEntry)it.next();

			try {
			    word = Normalizer.normalize(word, Normalizer.Form.NFC);
            } catch (Exception e) {
			    e.printStackTrace();
            }
			
			String html = dict.lookup(word);
			if (html != null) {
                SearchResult result = new SearchResult();
                result.word = word;
                result.html = html;
                result.dict = dict;

				return result;
			}
		}
		return null;
	}
	
	/**
	 * Hidden divs are those whose style contains both "display" and "none", such as
	 * "display:none". Returns "" when there is no result.
	 */
	public String getPlainText(String word) {
		
		DictManager dictManager = DictManager.getInstance();
		String text = null;
		SearchResult result = dictManager.lookup(word);
		if (result != null) {
			// strip all tags
			String html = result.html;
			String[] tags = new String[] { "img", "style", "script", "span", "br", "hr" };
			Document doc = Jsoup.parse(html);
		    Elements e = doc.select("div");
		    for (Element divElement : e) {
		        if (divElement.attr("style") != null && divElement.attr("style").indexOf("none") >= 0 && divElement.attr("style").indexOf("display") >= 0)
		            divElement.remove();
		    }
		    int i = 0;
	    	try {
				while (i < tags.length) {
					String tag = tags[i];
					Elements styleElem = doc.getElementsByTag(tag);
					for (Element style : styleElem) {
						style.remove();
					}
					i++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			text = doc.body().text().replace("\n", " ");
		} 
		if (text == null) {
			text = "";
		}
		return text;
	}
	
	/**
	 * A null word gives an empty list. Entries where isDisabled() is true are skipped. An entry is
	 * added when it has a definition or any matched word, with html set to "" in the second case.
	 */
	public List searchAll(String word, boolean addSpeaker) {
		List results = new ArrayList();
		if (word == null) {
			return results;
		}
		
		word = Normalizer.normalize(word, Normalizer.Form.NFC);

		List dictsCopy = getDictsCopy();
        Iterator it = dictsCopy.iterator();
        while (it.hasNext()) {
            DictionaryEntry dict = (DictionaryEntry)it.next();

            if (dict.isDisabled()) {
				continue;
			}
            
            String html = dict.getResultTemplate(word);
            List similarWords = dict.getMatchedWords(word, false);

            if (html != null || (similarWords.size() > 0)) {
    			if (html == null) {
    				html = "";
				}
    			SearchResult result = new SearchResult();
    			result.html = html;
    			result.word = word;
    			result.dict = dict;

				List<SearchResult> list = new ArrayList<SearchResult>();
				Iterator wordIter = similarWords.iterator();
				while (wordIter.hasNext()) {
					String similarWord = (String)wordIter.next();
					String innerHtml = dict.getResultTemplate(similarWord);
					// Matched words with a null or empty definition are left out of subResults.
					if (innerHtml == null || innerHtml.length() <= 0) {
						continue;
					}
					// has html content
					SearchResult innerResult = new SearchResult();
					innerResult.dict = dict;
					innerResult.subResults = null;
					innerResult.word = similarWord;
					innerResult.html = innerHtml;
					list.add(innerResult);
				}
				result.subResults = list;

				results.add(result);
            }
        }

		// Only the first result whose fromLang is "en" can get the US/UK pair. needUS turns off after
		// that result even when its id contains "sents" and it got no speaker.
		if (addSpeaker) {
			boolean needUS = true;
			Iterator resultIter = results.iterator();
			while (resultIter.hasNext()) {
				SearchResult result = (SearchResult)resultIter.next();
				result.html = wrapWithSpeaker(result.html, result.dict.fromLang, result.dict.getId(), needUS);
				if (result.dict.fromLang != null && result.dict.fromLang.equals("en")) {
					needUS = false;
				}
			}
		}
    	return results;
    }
	
	/**
	 * When nothing is loaded, this returns a fresh instance that is neither stored nor listed.
	 */
	public ImageSearchSource getImageSearchDict() {
		if (imageSearchDict != null) {
			return imageSearchDict;
		}
		return new ImageSearchSource();
	}
	
	
	boolean readOnly;
	/**
	 * A stored order always wins. Without one, the defaults are: note dict -1, locale to en 4, en
	 * to locale 3, en to en 20, other pairs 10, online 50, and orderDelta is then added. When the locale is
	 * "en", an en-to-en dict matches the first branch and gets 4. For example, en to locale with orderDelta
	 * of 2 gives 5.
	 */
	int getDictOrder(StarDict dict) {
		String key = orderKey(dict.getId());

        Log.v("dictid", dict.getId());
		int index = -1;
		try {
			index = DictBoxApp.getPrefs().getInt(key);
		} catch (Exception e) {

			int defaultOrder = 10;
			if (dict == noteDict)
				defaultOrder = -1;
			else if (dict.fromLang != null && dict.toLang != null) 
			{
				if (dict.fromLang.equals(DictBoxApp.getInstance().getLanguageCode()) && dict.toLang.equals("en")) {
					// locale to en
					defaultOrder = 4;
				} else if (dict.toLang.equals(DictBoxApp.getInstance().getLanguageCode()) && dict.fromLang.equals("en")) {
							// en to locale
							defaultOrder = 3;
							
				} else if (dict.fromLang.equals("en") && dict.toLang.equals("en")) {
						// en to en
						defaultOrder = 20;
				} else {
					defaultOrder = 10;
				}
			} else if (dict instanceof OnlineDictionary) {
				defaultOrder = 20;
			}

			if (dict instanceof OnlineDictionary) {
				defaultOrder = 50;
			}

			defaultOrder += dict.orderDelta;
			index = defaultOrder;
		}
		
		Log.d("xdb", "dictOrder:" + dict.getTitle() + " | " + index + " | delta: " + dict.orderDelta);
		return index;
	}

	/**
	 * Writes each entry's current position as its order. A key that fails to save is logged and
	 * skipped.
	 */
	void saveOrder() {
		List dictsCopy = getDictsCopy();
		for(int i = 0; i < dictsCopy.size(); i++) {
			StarDict dict = (StarDict) dictsCopy.get(i);
			String key = orderKey(dict.getId());
			try {
				DictBoxApp.getPrefs().put(key, i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    int compareDicts(StarDict dict1, StarDict dict2) {
        int order1 = getDictOrder(dict1);
        int order2 = getDictOrder(dict2);
        
        return order1 - order2;
    }

	/**
	 * Shallow copy taken under the lock; the entries themselves are shared.
	 */
	List getDictsCopy() {
		List copy;
		synchronized(dicts) {
			copy = (List)dicts.clone();
		}
		return copy;
		
	}

	/**
	 * Sorts in place under the lock and returns the live list. Every comparison reads prefs
	 * through getDictOrder.
	 */
	public List sortDicts() {
		synchronized(dicts) {
	        for(int i=0;i<dicts.size();i++)
	        {
	        	for(int j=i+1;j<dicts.size();j++)
	        	{
	        		int comp = compareDicts((DictionaryEntry)dicts.get(i), (DictionaryEntry)dicts.get(j));
	        		if(comp>0)
	        		{
	        		   DictionaryEntry m = (DictionaryEntry)dicts.get(i);
	        		   dicts.set(i, (DictionaryEntry)dicts.get(j));
	        		   dicts.set(j, m);
	        		}
	        	}
	        }
		
	        return dicts;
		}
    }
	
	/**
	 * Online dictionaries are never deleted. Every file in the entry's folder whose name contains
	 * idxFileName is removed, then the first match is dropped from the list.
	 */
	public void deleteDict(String idxFileName) {
		List dictsCopy = getDictsCopy();

		Iterator it = dictsCopy.iterator();
		while(it.hasNext()) {
			DictionaryEntry dict = (DictionaryEntry) it.next();
			if (dict.getId().equals(idxFileName)) {
				// delete dict
				if (dict.isOnlineDictionary()) {
					return;
				}
				String dirPath = FilenameUtils.getFullPath(dict.path);
				File dir = new File(dirPath);
				File[] files = dir.listFiles();
				// A folder that is already gone lists nothing, and the entry is still dropped.
				if (files != null) {
					for (File file : files) {
						// delete off files
						if (file.getName().indexOf(idxFileName) >= 0) {
							file.delete();
						}
					}
				}
				
				synchronized(dicts) {
					dicts.remove(dict);
				}
				
				break;
			}
		}
	}
	
	public void resetDictOrders() {
		synchronized(dicts) {
			Iterator it = dicts.iterator();
			while (it.hasNext()) {
				DictionaryEntry dict = (DictionaryEntry)it.next();
				// Orders are cleared here but the list is not re-sorted.
				dict.saveIndex(null);
			}
		}
	}

	/**
	 * from and to must be valid indexes into dicts. saveOrder runs before sortDicts so the sort
	 * reads the new positions and keeps the move.
	 */
	public void moveDict(int from, int to) {
		
		synchronized(dicts) {
			
			
			DictionaryEntry moveDict = (DictionaryEntry)dicts.get(from);
			dicts.remove(moveDict);
			dicts.add(to, moveDict);
	
			saveOrder();
			sortDicts();
		}
	}
	
	/**
	 * If the put throws, neither close() nor open() runs.
	 */
	public void setDisabled(StarDict dict, boolean disabled) {
		try {
			DictBoxApp.getPrefs().put(disabledKey(dict.getId()), disabled);
			if (disabled) {
				dict.close();
			} else {
				dict.open();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    public String wrapWithSpeaker(String html, String lang, String dictId, boolean needUS) {
    	String speakerHtml = "";
    	
    	// Null or empty html gives "" with no speaker.
    	if (html == null || html.length() == 0) {
    		return "";
    	}
    	// A null lang adds no speaker. The result still starts with a space before html.
    	if (lang != null) {
			if (lang.equals("en") && needUS && !dictId.contains("sents")) {
				speakerHtml = "<div class='procont' style='float:right;display:block;'> "
						+ "<span lang='en-US' onclick=''>us<input class='b-sspk-ex'/></span> <span lang='en-GB' onclick=''> uk<input class='b-sspk-ex'/></span>"
						+ "</div>";
			} else if (!dictId.contains("sents")) {
				speakerHtml = String.format("<div class='procont' style='float:right;display:block;'><input class='button-dict-speaker' onclick='onDictSpeakerClicked(\"%s\")'/></div>",
				dictId);
			}
    	}
    	return String.format("%s %s", speakerHtml, html);
	}

    /**
     * Returns fromLang of the first entry where indexOf(word) >= 0 and fromLang is set, otherwise null. Holds the lock
     * for the whole scan.
     */
    public String findLanguageOf(String word) {
    	synchronized(dicts) {
			Iterator it = dicts.iterator();
			while(it.hasNext()) {
				StarDict dict =(DictionaryEntry)it.next();
				Log.v("", "wordid: " + dict.indexOf(word) + " path: " + dict.getId());
                if (dict.indexOf(word) >= 0) {
                    if (dict.fromLang != null) {
                        return dict.fromLang;
                    }
                }
			}
	    	return null;
    	}
    }
}
