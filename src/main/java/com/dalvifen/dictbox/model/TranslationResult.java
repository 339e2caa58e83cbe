/*
 * Holds a keyed translation record: source text and translated text (both empty until set), a
 * WordList request and a parameter map.
 */
package com.dalvifen.dictbox.model;

import java.util.Map;

import app.dict.WordList;

public class TranslationResult {
    public String key;
    public String text = "";
    public String translated = "";
    public WordList request;
    public Map params;


    public TranslationResult(String key){
        this.key = key;
    }
}
