/*
 * Online source titled Urban Dictionary with id urbandict, whose template is an empty definition
 * block for the result to fill.
 */
package app.dict;

public class UrbanDictionarySource extends OnlineDictionary{
	
	public UrbanDictionarySource()
	{
	}
	
	  @Override
	  public String getResultTemplate(String query) {
	        // The block id urbandict-def matches the value getId returns.
	        return "<div style='text-align:left' id='urbandict-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>";
	    }


	    @Override
	    public String getTitle() {
	     
	        return "Urban Dictionary";
	     
	    }

		@Override
		public String getId() {
			return "urbandict";
		}
}
