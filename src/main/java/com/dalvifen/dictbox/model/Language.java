/*
 * Holds a language code with a readable name, and sorts languages by that name with "auto" first.
 */
package com.dalvifen.dictbox.model;

import java.util.Locale;

public class Language implements Comparable {

    public String code, displayName;

    public String note = "";

    public Language(String code) {

        this.code = code;
        if (code.equals("auto")){
            displayName = "Auto Detect";
        }else {
            // Name the language in the current locale, then restore the default
            Locale curr = Locale.getDefault();
            try {
                // This constructor takes the whole string as a bare language, so the two Chinese
                // region codes are swapped for the matching constants below.
                Locale locale = new Locale(code);
                if (code.equals("zh_CN")) {
                    locale = Locale.SIMPLIFIED_CHINESE;
                } else if (code.equals("zh_TW")) {
                    locale = Locale.TRADITIONAL_CHINESE;
                }

                Locale.setDefault(locale);
                // For example, code "fr" with an English default yields "French".
                displayName = Locale.getDefault().getDisplayName(curr);
            } catch (Exception ex) {
                displayName ="Unknown";

            }
            // Because this sits after the try/catch, the process-wide default is put back even
            // when naming failed.
            Locale.setDefault(curr);
        }

    }

    public Language(String code, String name) {

        this.code = code;
        this.displayName = name;


    }

    public int compareLanguages(Language next) {

        // "auto" sorts ahead of any other language. Other names compare with String.compareTo,
        // which is case-sensitive and not locale-aware.
        if (code.equals("auto")){
            return -1;
        }

        if (next.code.equals("auto")){
            return 1;
        }

        int result = this.displayName.compareTo(next.displayName);

        return result;
    }

    @Override
    public int compareTo(Object obj) {
        return compareLanguages((Language) obj);
    }


}
