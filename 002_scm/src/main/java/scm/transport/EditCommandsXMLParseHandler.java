/*
 * Collects Command elements from a SAX stream into a Vector of EditCommand_d. startElement opens a
 * fresh command, and endElement copies the buffered text of Name, RegExp and ExecStr into it, then
 * appends it on the closing Command tag.
 */
package scm.transport;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import scm.xml.XmlText;

class EditCommandsXMLParseHandler extends DefaultHandler
{
	StringBuffer   textBuffer = new StringBuffer();
	EditCommand_d  currentCommand;
	Vector         commands = new Vector();

	public Vector getEditCommands(){return commands;}

	public void startElement(String uri, String localName,
		String qName, Attributes attributes) throws SAXException
	{
		if (qName.equals("Command")) {
			currentCommand = new EditCommand_d();
		}
	}

	public void characters(char[] chBuf, int start, int length)
		throws SAXException 
	{
		String content;

		content = new String(chBuf, start, length);
		textBuffer.append(content);
	}

	/**
	 * Name, RegExp and ExecStr must sit inside a Command, since currentCommand is null outside
	 * one. The buffer also holds whitespace from after the previous end tag, which trim removes;
	 * clearing the buffer after every end tag keeps one field's text out of the next.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("Name")) {
			currentCommand.setName(XmlText.unescape(textBuffer.toString().trim()));
		} else if (qName.equals("RegExp")) {
			currentCommand.setRegExp(XmlText.unescape(textBuffer.toString().trim()));
		} else if (qName.equals("ExecStr")) {
			currentCommand.setExecStr(XmlText.unescape(textBuffer.toString().trim()));
		} else if (qName.equals("Command")) {
			commands.add(currentCommand);
			currentCommand = null;
		}
		textBuffer.setLength(0);
	}
}
