package app.dict;

/**
 * One row of a language list: the language and the text and key the row shows.
 */
public class RowItem {
    public String id;
    public String englishName;
    public String nativeName;
    public String title;
    public String key;
}
