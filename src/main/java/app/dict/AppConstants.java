/*
 * Gathers the string keys, default values and limits that other classes read as static fields;
 * because the class is abstract and has only static members, it cannot be instantiated directly.
 */
package app.dict;

abstract public class AppConstants {

    /**
     * Apart from the last two, these fields are not final, so any class can reassign them at run
     * time and every later reader sees the new value.
     */
    static public String SCROLL_INDEX_KEY = "SCROLLINDEX";

    static public String WORD_SELECTED_KEY = "WORDSELECTED";
    static public String MY_TRANSLATOR_KEY = "MY_TRANSLATOR";
    static public String IMAGE_URL_PATH_KEY = "IMAGE_URL_PATH";
    static public String LIVE_TRANSLATION_ENABLED_KEY = "KEY_LIVE_TRANSLATION_ENABLED";
    static public String SHOW_LIVE_TRANSLATION_ONE_STEP_KEY = "KEY_SHOW_LIVE_TRANSLATION_ONE_STEP";
    static public String ASKED_LIVE_TRANSLATION_KEY = "KEY_ASKED_LIVE_TRANSLATION";
    static public int DEFAULT_PAGE_SIZE = 20;
    static public String MAIN_ACTIVITY_RESUME_COUNT_KEY = "KEY_MAIN_ACTIVITY_RESUME_COUNT";

    static public String SERVER_URL = "https://dictserver.example";
    static public boolean DEFAULT_ENABLED = true;
    static public String FONT_SIZE_KEY = "keyFontSize";
    static public String LAST_APP_POPUP_DATE_KEY = "KEY_LAST_APP_POPUP_DATE";
    static public String ADMOB_BANNER_ID = "and-admob-banner";
    static public String APP_CONFIG_KEY = "app-config";

    static public String DISABLED_AUTO_PRONOUNCE_KEY = "KEY_DISABLED_AUTO_PRONOUNCE";
    static public String DISABLED_WORD_SUGGESTIONS_KEY = "KEY_DISABLED_WORD_SUGGESTIONS";
    static public String DISABLED_AUTO_CLIPBOARD_LOOKUP_KEY = "KEY_DISABLED_AUTO_CLIPBOARD_LOOKUP";
    static public String DISABLED_THREE_G_IMAGE_SEARCH_KEY = "KEY_DISABLED_THREE_G_IMAGE_SEARCH";
    static public String ACCENT_KEY = "KEY_ACCENT";
    /**
     * Locale tags in language-region form, distinguishing the US and British English accents.
     */
    static public String LOCALE_EN_US = "en-US";
    static public String LOCALE_EN_GB = "en-GB";

    static public String ONLINE_DICT_DATA_KEY = "online-dict-data";
    static public String GOOGLE_EMAIL_KEY = "google-email";
    static public String GOOGLE_NAME_KEY = "google-name";

    static public String AUTO_SYNC_ENABLED_KEY = "KeyAutoSyncEnabled";
    static public String ADDED_LOCAL_WORDS_FIRST_SYNC_KEY = "KeyAddedLocalWordsForFirstSync";



    static public String ADD_ACTION = "add";
    static public String REMOVE_ACTION = "remove";

    static public String WORD_LIST_CHANGED_NOTIFICATION = "NotificationWordListChanged";
    static public String PREPARE_FOR_SAVING_NOTIFICATION = "NotificationPrepareForSaving";
    static public String CREATION_DATE_KEY = "creation-date";

    static public String WORDLIST_TRANS_INDEX_KEY = "WORDLIST_TRANS_INDEX";
    static public String ONLINE_DICT_INDEX_KEY = "ONLINE_DICT_INDEX";

    static public String WORDLIST_NOTIFICATION_KEY = "WORDLISTNOTIFICATION";
    /**
     * The ID of the Google Drive folder that word lists are exported to.
     */
    static public String DRIVE_FOLDER_ID = "DRIVE_FOLDER_ID";
    /**
     * Upper bound of the reminder's words per day.
     */
    static public int MAX_WORDS_PER_DAY = 10;


    /**
     * Characters barred from file names: both path separators, the control characters newline,
     * carriage return, tab, NUL and form feed, plus backtick and ? * < > | " :.
     */
    static public final char[] INVALID_FILENAME_CHARS = {'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':'};
    /**
     * Built once when the class loads, by casting code point 0x2713 to a char and wrapping it as
     * "( ", char, " )", which gives a five-character string.
     */
    static public final String CHECKMARK_LABEL = "( " + Character.toString ((char) 0x2713) + " )";
}
