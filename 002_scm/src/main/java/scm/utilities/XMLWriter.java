package scm.utilities;

/**
 * Provides a means of replacing XML special characters with their entity
 * references, as well as reversing this in order to read the text back
 * into its original form.
 */
public class XMLWriter {

	/**special characters and, at the same index, their entity references*/
	private static char[] specialCharacters = 
		{'&','<','>','\'','"'	};
	/**
	 * Both arrays must stay the same length and aligned by index; '&' must stay at index 0 so the
	 * reverse loop decodes it last.
	 */
	private static String[] entityReferences = 	
		{"&amp;","&lt;","&gt;","&apos;","&quot;"};
	
	
	/**
	 * In order to properly encode strings into valid XML, use '&amp;' to show &,
	 * '&apos;' for ', '&quot;' for ", '&lt;' and '&gt;' for < and > respectively.
	 * 
	 * @param input text to encode
	 * @return string that is sanitized for use in XML
	 */
	public static String xmlSanitize(String input){
		StringBuffer cleaned = new StringBuffer(input);
		for (int i=0;i<cleaned.length();i++){
			char a = cleaned.charAt(i);
			
			for (int j=0;j<specialCharacters.length;j++){
				if (a == specialCharacters[j]){
					// Skipping past the inserted reference keeps its '&' from being encoded again:
					// "a<b" becomes "a&lt;b", with i moving from 1 to 4.
					cleaned.replace(i, i+1, entityReferences[j]);
					// move to the last character of the inserted reference
					i = i + entityReferences[j].length() - 1;
					break;
				}
			} // end of j loop
		} // end of i loop
		return cleaned.toString();
	}
	
	/**
	 * Returns a string with entity references replaced with their corresponding
	 * character.
	 * @param input text containing entity references
	 * @return text with the entity references decoded
	 */
	public static String reverseSanitization(String input){
		String cleaned = new String(input);
		
		//and reverse it, decoding '&amp;' last so its result is not decoded again
		for (int j=entityReferences.length-1;j>=0;j--){
			String anchor = Character.toString(specialCharacters[j]);
			// replaceAll reads a regex. That works only because no reference holds regex
			// metacharacters and no replacement holds '$' or '\'. With this order, "&amp;lt;"
			// becomes "&lt;", not "<".
			cleaned = cleaned.replaceAll(entityReferences[j], anchor);
		} // end of j loop

		return cleaned;
	}

}
