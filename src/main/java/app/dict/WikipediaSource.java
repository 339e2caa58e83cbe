/*
 * Wikipedia source for one language, whose title and id are both built from the language code.
 */
package app.dict;

public class WikipediaSource extends OnlineDictionary{
	
	public String language;
	
	public WikipediaSource(String language, String title, String id)
	{
		this.language = language;
	}
	
	 @Override
	 public String getResultTemplate(String query) {
	        // The placeholder takes the id, so language en gives a block with id wikipedia_en-def.
	        return "<div style='text-align:left' id='__DICTID__-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>".replace("__DICTID__", getId());
	    }


	    @Override
	    public String getTitle() {
	        // Without a language both title and id are null; en gives Wikipedia (EN).
	        if(language==null)
	            return null;
	        
	        return "Wikipedia (" + language.toUpperCase() + ")";
	    }

	    @Override
	    public String getId() {
	        if(language==null)
	            return null;
	        
	        return "wikipedia_" + language;
	    }

}
