/*
 * Lists the per-file options a user can choose from, and reads the EOL setting back out of a
 * chosen option map keyed by option name.
 */
package scm.transport;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

@SuppressWarnings("serial")
public class FileOptions_d implements Serializable {
	public static String EOL_EXPAND_NO = "No";
	
	public static String EOL_EXPANSION = "EOL Expansion";
	public static String CHARACTER_SET = "Character Set";
	public static String CS_BINARY     = "Binary";
	
	public static String OptionNames[] = {EOL_EXPANSION, CHARACTER_SET};
	public static String OptionValues[][] = { {"Yes",EOL_EXPAND_NO} , {""}};
	
	
	// maps each option name to a Vector of its available values
	public static TreeMap getAvailableOptions() {
		TreeMap options = new TreeMap();
	    Vector theValues = null;
		for (int i=0; i < OptionNames.length; ++i) {
			// Character-set values come from the running JVM's available charsets rather than
			// OptionValues, so that row of the table is not read here.
			if (OptionNames[i].equals(CHARACTER_SET)) {
				theValues = new Vector(Charset.availableCharsets().keySet());
			} else {
				theValues = new Vector(Arrays.asList(OptionValues[i]));
			}
			options.put(OptionNames[i], theValues);
		}
		return options;
	}
	
	// EOLs are converted unless EOL expansion is set to "No"
	public static boolean getConvertEOLsOption(TreeMap options) {
		// Only a value equal to "No", ignoring case, turns conversion off; a missing entry or
		// "Yes" keeps it on.
		String eolPreference = (String)options.get(EOL_EXPANSION);
		return (eolPreference == null || !eolPreference.equalsIgnoreCase(EOL_EXPAND_NO));
	}
}
