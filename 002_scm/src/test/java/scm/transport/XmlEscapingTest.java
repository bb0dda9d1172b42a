/*
 * Checks that names, regular expressions, command strings and filter text holding <, >, &, ' and "
 * come back unchanged after being written as SCM XML and parsed again, and that XMLWriter's
 * decoding exactly undoes its encoding.
 */
package scm.transport;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import scm.utilities.XMLWriter;

/**
 * Text with XML's special characters written into SCM's XML and read back.
 */
public class XmlEscapingTest {

	@Test
	public void editorCommandsSurviveTheTripThroughXml() throws Exception {
		EditCommand_d cmd = new EditCommand_d("Diff <two> & 'more'", ".*\\.(c|h)$", "xterm -e \"vi %f\" < /dev/null");
		// toXML gives a single command element, so it is wrapped in a CommandList root before
		// initEditCommands parses it back.
		Vector back = EditCommand_d.initEditCommands("<CommandList>\n" + cmd.toXML() + "</CommandList>");
		assertEquals(1, back.size());
		EditCommand_d read = (EditCommand_d) back.get(0);
		assertEquals(cmd.getName(), read.getName());
		assertEquals(cmd.getRegExp(), read.getRegExp());
		assertEquals(cmd.getExecStr(), read.getExecStr());
	}

	@Test
	public void plainCommandStringIsTheDefaultCommand() throws Exception {
		// Text that is no XML is taken as one exec string, and initEditCommands returns a single
		// command named Default.
		Vector cmds = EditCommand_d.initEditCommands("emacs %f");
		assertEquals(1, cmds.size());
		assertEquals("Default", ((EditCommand_d) cmds.get(0)).getName());
		assertEquals("emacs %f", ((EditCommand_d) cmds.get(0)).getExecStr());
	}

	@Test
	public void crFilterMapEscapesItsText() {
		CRFilterProjScreenMap_d map = new CRFilterProjScreenMap_d();
		map.cProject = "R&D";
		map.cScreen = CRFilterProjScreenMap_d.MAIN_SCREEN;
		map.cFilter = "phase <> \"Done\"";
		assertEquals("<Project>R&amp;D</Project><Screen>MAIN SCREEN</Screen><Filter>phase &lt;&gt; &quot;Done&quot;</Filter>",
			map.toXMLString(false, 0));
	}

	@Test
	public void decodingTurnsEachReferenceBackOnce() {
		String text = "a&b<c>'d\"&lt;";
		// The &lt; already in the input is encoded again to &amp;lt;, so decoding yields &lt; and
		// not <; each reference is undone only once.
		assertEquals("a&amp;b&lt;c&gt;&apos;d&quot;&amp;lt;", XMLWriter.xmlSanitize(text));
		assertEquals(text, XMLWriter.reverseSanitization(XMLWriter.xmlSanitize(text)));
	}
}
