package app.dict;

/**
 * A saved word entry; the archived flag is the only property it lets callers change.
 */
public interface WordEntry {
    String getWord();

    String getPhonetic();

    String getDefinition();

    String getTranslation();

    String getNotes();

    String getDisplayText();

    int getPriority();

    int getCount();

    String getTimestamp();

    boolean isArchived();

    void setArchived(boolean archived);
}
