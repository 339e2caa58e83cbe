/*
 * A saved word entry with optional definition, example, phonetic, translation and notes, plus a
 * count and creation timestamps. The Expose fields are the ones Gson writes and reads when
 * exposure filtering is on, while selected is only list state. Entries sort by word, count as
 * equal by word, phonetic and translation, and show their notes before their definition.
 */
package app.dict;

import com.google.gson.annotations.Expose;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WordNote implements  Comparable, WordEntry{

    /**
     * Stamps the creation time twice from one Date, createdAt to the second and createdAtPrecise
     * with milliseconds, so the two always agree.
     */
    public WordNote(String word) {
        this.word = word;
        Date currentDate = new Date();
        this.createdAt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(currentDate);
        this.createdAtPrecise = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(currentDate);
    }

	/**
	 * Parses only the seconds-precision createdAt pattern; text it cannot parse gives null.
	 */
	public static Date parseDate(String s){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		try {
			Date d = df.parse(s);
			return d;
		} catch (ParseException e) {
			return null;
		}
	}
	
	@Expose
	public String word, createdAt;
	@Expose
	public String definition;
	@Expose
	public String example;
	@Expose
	public String phonetic;
	@Expose
	public String translation;
	/**
	 * Starts at 1 for a newly created note.
	 */
	@Expose
	public int count = 1;
    @Expose
    public String notes;
    @Expose
    public String createdAtPrecise;
    @Expose
    public boolean flagged = false;
    
    @Override
    public String getTimestamp()
    {
        // Prefers the millisecond stamp, then falls back to the seconds one, then to an empty
        // string, so the result is never null.
        if(this.createdAtPrecise==null || this.createdAtPrecise.equals(""))
        {
            if(this.createdAt !=null)
                return this.createdAt;
            else
                return "";
        }
        
        return this.createdAtPrecise;
    }

    @Override
    public boolean equals(Object o)
    {
        // The getters turn a null phonetic or translation into an empty string, so null and empty
        // compare equal; word must not be null.
        if (!(o instanceof WordNote)) {
            return false;
        }
        WordNote wordNote = (WordNote)o;
        if(wordNote.word.equals(this.word) && wordNote.getPhonetic().equals(this.getPhonetic()) && wordNote.getTranslation().equals(this.getTranslation()))
        {
            return true;
        }
        
        return false;
    }
  
    @Override
    public String getNotes()
    {
        if(this.notes==null || this.notes.equals(""))
        {
            return "";
        }
        
        return this.notes;
    }
    
    @Override
    public String getDisplayText()
    {
        // Notes win over the definition, and the result is never null.
        if(this.notes!=null && this.notes.length()>0)
            return this.notes;
        
        if(this.definition !=null)
            return this.definition;
        
        return "";
            
    }

    /**
     * What follows the word on a line of an exported list: a tab and the display text, if any.
     */
    public String getExportText()
    {
        String text = getDisplayText();
        // Newlines become spaces so the entry stays on one line: text a, a newline and b exports
        // as a tab followed by a b.
        return text.length() > 0 ? "\t" + text.replace('\n', ' ') : "";
    }

    /**
     * Count is stored boxed, and notes is added only when non-empty, so a map without notes has
     * three keys.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("word", this.word);
        map.put("count", this.count);
        map.put("creation-date", this.createdAt);
        if (this.notes != null && this.notes.length() > 0) {
            map.put("notes", this.notes);
        }
        return map;
    }

	
	/**
	 * Not exposed, so selection is not serialized.
	 */
	private boolean selected = false;

    @Override
    public String getPhonetic() {
        if(phonetic==null)
        {
            return "";
        }
                
        return phonetic;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int compareTo(Object another) {
        return compareWord((WordNote) another);
    }

    @Override
    public String getWord() {
        return word;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getDefinition() {
        if(definition==null)
        {
            return "";
        }
        
        return definition;
    }

    /**
     * Uses only word, which stays consistent with equals since equal notes share their word.
     */
    @Override
    public int hashCode() {
        return word.hashCode();
    }

    @Override
    public int getViewType() {
        return 1;
    }

	@Override
	public String getTranslation()
    {
        if(translation==null)
        {
            return "";
        }
                
		return translation;
	}

    /**
     * Case-sensitive comparison, so uppercase words sort before lowercase ones.
     */
    public int compareWord(WordNote another) {
        return this.word.compareTo(another.word);
    }

    @Override
    public String toString()
    {
        return "(word: " + this.word + " | date: " + this.createdAt + ")";
    }
	
}
