/*
 * Holds one dictionary's hit for a word. getHtml appends each sub-result as an h3 heading with its
 * word, then its html and a line break.
 */
package app.dict;

import java.util.Iterator;
import java.util.List;

public class SearchResult {
	public DictionaryEntry dict;
	public String word;
	public String html;
	List subResults;

	public String getHtml() {
		String html = this.html;
		if (subResults != null) {
			Iterator it = subResults.iterator();
			while (it.hasNext()) {
				SearchResult innerResult = (SearchResult)it.next();
				html += String.format("<h3>%s</h3>%s<br/>", innerResult.word, innerResult.html);
			}
		}
		return html;
	}
}
