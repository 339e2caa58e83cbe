/*
 * Handles a dictionary whose entries are HTML. For a query, it gathers up to six headwords that
 * contain the query as a whole word, cleans each entry with jsoup and joins them as bulleted list
 * items.
 */
package app.dict;

import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlDictionary extends  DictionaryEntry{

    /**
     * Parses the fragment as a full document and removes every input element. Each li gets an
     * inline dark-green style that overwrites any existing style, and only the body's inner HTML
     * is returned.
     */
    public String cleanHtml(String aString) {
        org.jsoup.nodes.Document doc = Jsoup.parse(aString);

        Elements inputs = doc.select("input");
        for (Element  e: inputs) {
            e.remove();
        }

        Elements elemLis = doc.select("li");
        for (Element  e: elemLis) {
            e.attr("style", "color:#006400");
        }

        String html = doc.body().html();

         return html;
    }

    @Override
    public String getResultTemplate(String query){

        String ret = "";

        List<String> words = (List<String>) super.getMatchedWords(query, true);
        int count = 0;
        for (String aword : words) {
            // Pattern.quote makes regex characters in the query literal, and \b requires a word
            // boundary on both sides; e.g. "run" matches "run away" but not "rerun".
            String regexString = String.format(".*\\b%s\\b.*", Pattern.quote(query.toLowerCase()));
            try {
                if (aword.toLowerCase().matches(regexString) || aword.equalsIgnoreCase(query)) {
                    String info = super.getResultTemplate(aword);
                    if (info == null) {
                        continue;
                    }
                    String anInfo = String.format("<ul><li>•&nbsp; %s %s </li></ul>", aword, cleanHtml(info));
                    ret += anInfo;
                    count++;
                    if (count >=6) {
                        break;
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returns null instead of an empty string when no word produced an entry.
        return ret.length() == 0?null:ret;
    }

    public HtmlDictionary(String dictRoot, boolean open) {
        super(dictRoot, open);
    }
}
