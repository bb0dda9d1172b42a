/*
 * Holds one named edit command made of a name, a regular-expression string and an exec string, and
 * turns configuration text into a Vector of such commands. initEditCommands chooses between XML
 * and plain text. The XML path runs a SAX parse whose EditCommandsXMLParseHandler builds each
 * command through the package-private constructor and the setters. toXML writes one Command
 * element with escaped fields, which the handler reads back with XmlText.unescape.
 */
package scm.transport;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import scm.xml.XmlText;

public class EditCommand_d implements Serializable
{
	private String  name;
	private String  regExp;
	private String  execStr;
	private boolean openWithFlag;
	
	/**
	 * Starts every field as empty text, so a Command element that lacks Name, RegExp or ExecStr
	 * still yields non-null strings; the parse handler relies on this.
	 */
	EditCommand_d()
	{
		name        = "";
		regExp      = "";
		execStr     = "";
		openWithFlag = false;
	}
	
	public EditCommand_d(String name, String regex, String execStr)
	{
		this.name = name;
		regExp    = regex;
		this.execStr= execStr;	
		// Neither constructor sets the flag; only setOpenWithFlag changes it, and toString and
		// toXML leave it out.
		openWithFlag = false;
	}
	
	//
	// Getters:
	//
	public String  getName()        { return name;        }
	public String  getRegExp()      { return regExp;      }
	public String  getExecStr()     { return execStr;     }
	public boolean getOpenWithFlag(){ return openWithFlag;}
	
	//
	//Setters:
	//
	public void setName(String name)      { this.name = name;        }
	public void setRegExp(String regExp)  { this.regExp = regExp;    }
	public void setExecStr(String execStr){ this.execStr = execStr;  }
	public void setOpenWithFlag(boolean fl){this.openWithFlag = fl;  }
	
	//
	// Strings can be in 2 formats:
	//   <CommandList>
	//      <Command>
	//         <Name></Name>
	//         <RegExp></RegExp>
	//         <ExecStr></ExecStr>
	//      </Command>
	//      repeated as necessary
	//   </CommandList>
	// or just a plain exec string, which becomes a single "Default" command.
	//
	public static Vector initEditCommands(String inString) throws Exception
	{
		Vector commandVectorRet = new Vector();
		
		// inString must not be null. The test looks only at the first characters, so leading
		// whitespace or an XML declaration sends the text down the plain branch as a single
		// command.
		if (inString.startsWith("<CommandList")) {
			commandVectorRet = parseEditCommands(inString);
		} else {
			// Empty input gives an empty Vector; otherwise an exec string such as abc becomes one
			// command named Default with an empty regular expression.
			if (inString.length() > 0) {
				EditCommand_d defCmd = new EditCommand_d("Default", "", inString);
				commandVectorRet.addElement(defCmd);
			}
		}
		return commandVectorRet;
	}

	private static Vector parseEditCommands(String inString) throws Exception
	{
		EditCommandsXMLParseHandler xmlHandler;
		SAXParser                   saxParser;

		try	{
		    xmlHandler = new EditCommandsXMLParseHandler();
		    SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		    // keep external entities from being resolved
		    saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    saxParser  = saxFactory.newSAXParser();
		} catch (Exception e) {
			System.err.println("parseEditCmds: XML parser initialization failed");
			e.printStackTrace();
		    throw e;
		}
        // Both failures are logged to standard error and rethrown, so callers see the original
        // exception and no partial list is returned.
        try	{
		    ByteArrayInputStream byteStream;

		    byteStream = new ByteArrayInputStream(inString.getBytes());
		    saxParser.parse(new InputSource(byteStream), xmlHandler);
		} catch (Exception e) {
			System.err.println("parseEditCmds: XML parse error");
			e.printStackTrace();
			throw e;
		}
		return xmlHandler.getEditCommands();
	}

	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("Name   ={"+name+"}\n");
		strBuf.append("RegExp ={"+regExp+"}\n");
		strBuf.append("ExecStr={"+execStr+"}\n");
		return strBuf.toString();
	}

	public String toXML()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("<Command>\n");
		strBuf.append("\t<Name>"+XmlText.escape(name)+"</Name>\n");
		strBuf.append("\t<RegExp>"+XmlText.escape(regExp)+"</RegExp>\n");
		strBuf.append("\t<ExecStr>"+XmlText.escape(execStr)+"</ExecStr>\n");
		strBuf.append("</Command>\n");

		return strBuf.toString();
	}
}
