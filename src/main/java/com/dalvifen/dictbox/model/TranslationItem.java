/*
 * Holds one saved translation entry and mirrors its title and file name into a JSONObject under
 * the keys "title" and "fileNameSave".
 */
package com.dalvifen.dictbox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationItem
{
    public String title;
    public String fileName;
    public JSONObject json;
    public boolean modified = false;
    public boolean selected;
    public int kind;
    public int position;

    /**
     * json is filled straight away.
     */
    public TranslationItem(String title, String fileName, int kind) {
        this.title = title;
        this.fileName = fileName;
        this.kind = kind;
        position = 0;
        json = new JSONObject();
        toJson();
    }

    /**
     * Overwrites those two keys; fields changed later reach json only after another call.
     */
    public void toJson() {
        try {
            json.put("title", title);
            json.put("fileNameSave", fileName);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same keys, missing ones as empty strings; kind is always 2, and the given object
     * itself is kept.
     */
    public TranslationItem(JSONObject json) {

        this.title = json.optString("title");
        this.fileName = json.optString("fileNameSave");
        this.kind = 2;
        this.json = json;
    }
}
