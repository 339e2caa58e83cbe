package app.dict;

/**
 * A saved word entry; the selected flag is the only property it lets callers change.
 */
public interface WordEntry {
    String getWord();

    String getPhonetic();

    String getDefinition();

    String getTranslation();

    String getNotes();

    String getDisplayText();

    int getViewType();

    int getCount();

    String getTimestamp();

    boolean isSelected();

    void setSelected(boolean selected);
}
