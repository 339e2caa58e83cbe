/*
 * Dictionary entry that shows the user's own note for a word, looked up in the notes list of
 * WordListManager.
 */
package app.dict;

public class UserNotesDict extends DictionaryEntry{

	@Override
	public String lookup(String queryWord) {
		// Returns null when the word has no note, and an empty string when the note exists but has
		// no text; getResultTemplate passes this straight through as the result.
		WordNote wordNote = WordListManager.getInstance().notes.findWord(queryWord);
        if(wordNote !=null)
        {
            return wordNote.getNotes();
        }
        
        return null;
	}

    @Override
    public String getResultTemplate(String queryWord) {
        return lookup(queryWord);
    }

    @Override
    public String getTitle() {
        if(customTitle !=null)
            return customTitle;
        
        return "User Notes";
    }

    @Override
    public String getId() {
        return "notedict";
    }

}
