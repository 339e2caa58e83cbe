/*
 * Holds one search result taken from JSON, exposing its title and url; toString returns the title,
 * so adapters that display toString show it.
 */
package app.dict;

import org.json.JSONObject;

public class SearchResult2 {
    public boolean isLoaded;
    public boolean isPinned = false;
    public JSONObject json;
    public String title;
    public String url;

    public SearchResult2() {
    }

    /**
     * optString turns a missing title or url into an empty string; the json argument must not be
     * null.
     */
    public SearchResult2(JSONObject json) {
        this.json = json;
        this.title = this.json.optString("title");
        this.url = this.json.optString("url");
        this.isLoaded = true;
        this.isPinned = false;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
