/*
 * Converts an HTML report into either a fixed-width plain-text report or CSV text, reading the
 * HTML as one string with a hand-written state machine instead of an HTML parser. Each public
 * converter first takes a right-aligned date from a div and a centered header, then walks the rest
 * tag by tag. Text outside tables passes through htmlToText, and each table is gathered cell by
 * cell into a Vector of row Vectors. When a table closes, its rows go to formatTextTable, which
 * draws a bordered grid and wraps cells to a column width, or to toCsv. main reads a file and
 * prints either form.
 */
package scm.utilities;

import java.io.FileReader;
import java.util.Vector;

public class ScmRptHTMLConverter
{
	/**
	 * Line width used when no width is given, and always for CSV; the date line and header are
	 * aligned against it.
	 */
	static final int DEFAULT_WIDTH = 80;
	/**
	 * htmlToText turns any character equal to the first character of this separator into a space,
	 * so on a "\r\n" platform a bare '\r' is blanked too.
	 */
	static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * Set only by the -debug command-line flag; while false, debugLog prints nothing and
	 * formatTextTable skips its column-width dump.
	 */
	static boolean debugEnabled = false;

	/**
	 * Same as the two-argument form with the default width of 80 columns.
	 */
	public static String convertHTMLToTextReport(String rptStr) throws Exception
	{
		return convertHTMLToTextReport(rptStr, DEFAULT_WIDTH);
	}

	// ============================================================
	public static String convertHTMLToTextReport(String rptStr, int width) throws Exception
	// ============================================================
	{
		// parseStr is cut from the front as each piece is consumed, so every search below starts
		// at the head of what is left rather than at a saved offset.
		String      parseStr          = rptStr;
		StringBuffer onscreenBuf       = new StringBuffer();
		Vector rows                    = null;
		Vector row                     = null;
		// Both lists are indexed by column: specs hold the raw twidth text (for example "30%"),
		// widths hold the longest cell length seen in that column.
		Vector tableColsWidthSpecs     = null;
		Vector tableColsWidths         = null;
		// Becomes true once any cell in the current table is found as <th before <td;
		// formatTextTable then draws a rule under the first row.
		boolean tableHeader            = false;
		int tableColNum                = 0;

		// 1 while the current cell's content began with <pre>, so state 5 cuts the closing tag and
		// keeps its line breaks; reset to 0 after each cell.
		int c = 0;
		// 0 date, 1 header, 2 free text and tags, 3 new table, 4 cell start, 5 cell end, 6 row
		// end, 7 render table. States 4, 5 and 6 loop among themselves until the table ends.
		int state = 0;
		// i is not a position in the text: the consuming states set it back to 0, so the loop
		// condition only checks that some text is left to parse.
		for(int i = 0; i < parseStr.length(); i++)
		{
			if(state == 0)
			{
				// State 0: Looking for header date
				debugLog("Entering state 0: looking for header date");
				String headerDateTag;
				headerDateTag = "<div align=right>";
				// The date is the text between the first right-aligned div and the next closing
				// div, with tags and entities removed.
				int pos1 = parseStr.indexOf(headerDateTag) + headerDateTag.length();
				int pos2 = parseStr.indexOf("</div>", pos1);
				String dateStr = htmlToText(parseStr.substring(pos1, pos2));
				// Right-aligns the date: with width 80 and a 10-character date, 70 spaces go
				// before it.
				onscreenBuf.append(spaces(width - dateStr.length()));
				onscreenBuf.append(dateStr+lineSeparator);
				// Parsing resumes at the closing div, so the header search below begins after the
				// date.
				parseStr = parseStr.substring(pos2);
				i = 0;
				state++;
			}
			else if(state == 1)
			{
				// State 1: Looking for header
				debugLog("Entering state 1: looking for header itself");
				String headerTag = "<center>";
				int pos1 = parseStr.indexOf(headerTag) + headerTag.length();
				int pos2 = parseStr.indexOf("</center>", pos1);
				String headerStr = htmlToText(parseStr.substring(pos1, pos2)).trim();
				// Centers the header by starting it at width/2 minus half its length: for width 80
				// and a 13-character header, 40 - 6 = 34 spaces.
				if (width/2-headerStr.length()/2 > 0)
				{
					onscreenBuf.append(spaces(width/2-headerStr.length()/2));
				}
				onscreenBuf.append(headerStr+lineSeparator);
				// The dash underline is indented like the header and matches its length; if the
				// header is too wide to center, a full-width line of dashes is used instead.
				if(width/2-headerStr.length()/2 > 0)
				{
					onscreenBuf.append(spaces(width/2-headerStr.length()/2));
					onscreenBuf.append(repeatChar(headerStr.length(), '-'));
				}
				else
				{
					onscreenBuf.append(repeatChar(width, '-'));
				}
				onscreenBuf.append(lineSeparator);
				parseStr = parseStr.substring(pos2);
				i = 0;
				state++;
			}
			else if(state == 2)
			{
				// State 2: Main state looking for HTML tags or text
				debugLog("Entering state 2: main state");
				// Any text before the next '<' is output as converted text; if no tag remains, the
				// rest is output and parsing ends.
				int pos1 = parseStr.indexOf("<");
				if(pos1 == -1)
				{
					// No more tags left - all text
					onscreenBuf.append(htmlToText(parseStr));
					break;
				}
				// Text before a tag? Display it...
				if(pos1 > 0)
				{
					onscreenBuf.append(htmlToText(parseStr.substring(0, pos1)));
					parseStr = parseStr.substring(pos1);
				}

				// The <table> tag is not removed here; state 4 skips straight to the first <th or
				// <td after it.
				if(parseStr.startsWith("<table"))
				{
					onscreenBuf.append(lineSeparator);
					state = 3;
				}
				else if(parseStr.startsWith("<br>") || parseStr.startsWith("<li>")
					|| parseStr.startsWith("</ul>") || parseStr.startsWith("</nl>"))
				{
					// <br> and <li> each start a new line, while closing a list adds a blank line
					// after it.
					onscreenBuf.append(lineSeparator);
					if(parseStr.startsWith("</ul>") || parseStr.startsWith("</nl>"))
					{
						onscreenBuf.append(lineSeparator);
					}
					// Removes just this one tag, plus a newline right after it, so the next pass
					// sees the following text.
					parseStr = stripLeadingTag(parseStr, false);
				}
				else
				{
					// Any other tag, such as a closing </table> left by state 7, is dropped
					// without output.
					parseStr = stripLeadingTag(parseStr, false);
				}
				i = 0;
			}
			else if(state == 3)
			{
				// State 3: Table start
				debugLog("Entering state 3: table start");
				// Fresh collections for each table, so widths and specs from one table never carry
				// into the next.
				rows = new Vector();
				row = new Vector();
				tableColsWidthSpecs = new Vector();
				tableColsWidths = new Vector();
				tableColNum = 0;
				state++;
			}
			else if(state == 4)
			{
				// State 4: Table detail start, processing starts inside <td></td> here
				debugLog("Entering state 4: table detail start");
				// The nearest of <th and <td is the start of the next cell; a missing one is
				// treated as infinitely far so min picks the other.
				int tableElement1 = parseStr.indexOf("<th");
				int tableElement2 = parseStr.indexOf("<td");
				if (tableElement1 == -1) { tableElement1 = Integer.MAX_VALUE; }
				if (tableElement2 == -1) { tableElement2 = Integer.MAX_VALUE; }
				int tableElement = Math.min(tableElement1, tableElement2);

				// A cell opened with <th marks the whole table as having a header row.
				if (tableElement == tableElement1)
				{
					tableHeader = true;
				}

				try
				{
					// The four characters after the cell start ("<td " or "<th ") are followed by
					// an attribute name; colspan and nowrap cells are skipped to just past the
					// first '>' in the remaining text.
					if(parseStr.substring(tableElement + 4, tableElement + 12).equalsIgnoreCase("colspan=")) 
					{ parseStr = parseStr.substring(parseStr.indexOf(">") + 1); }
					else if(parseStr.substring(tableElement + 4, tableElement + 10).equalsIgnoreCase("nowrap"))
					{ parseStr = parseStr.substring(parseStr.indexOf(">") + 1); }
					else if(parseStr.substring(tableElement + 4, tableElement + 11).equals("twidth="))
					{
						// tableElement is reused here as the position of the opening quote of the
						// twidth value.
						tableElement = parseStr.indexOf('"', tableElement+4);
						int specPosTerm2 = parseStr.indexOf('"', tableElement+1);
						if(specPosTerm2 != -1)
						{
							String widthSpec = parseStr.substring(tableElement+1, specPosTerm2);
							// Stores the spec at this column's index: overwrite when a spec
							// exists, append when it is the next one, or pad earlier columns with
							// empty specs first. For example, a spec on column 2 of a first row
							// yields ["", "", spec].
							if(tableColNum < tableColsWidthSpecs.size())
							{
								tableColsWidthSpecs.setElementAt(new String(widthSpec), tableColNum);
								debugLog("Set tableColsWidthSpecs1["+tableColNum+
									"]=["+widthSpec+"]");
							}
							else if(tableColNum == tableColsWidthSpecs.size())
							{
								tableColsWidthSpecs.add(new String(widthSpec));
								debugLog("Set tableColsWidthSpecs3["+(tableColsWidthSpecs.size()-1)+
									"]=["+widthSpec+"]");
							}
							else if(tableColNum > tableColsWidthSpecs.size())
							{
								// Pad columns without a width spec before this one
								while(tableColsWidthSpecs.size() < tableColNum)
								{
									tableColsWidthSpecs.add("");
									debugLog("Set tableColsWidthSpecs2["+(tableColsWidthSpecs.size()-1)+
										"]=[]");
								}
								tableColsWidthSpecs.add(new String(widthSpec));
								debugLog("Set tableColsWidthSpecs3["+(tableColsWidthSpecs.size()-1)+
									"]=["+widthSpec+"]");
							}
						}
						// The + 2 skips the closing quote and the '>' that is expected to follow
						// it.
						parseStr = parseStr.substring(specPosTerm2 + 2);
					}
					else
					{
						parseStr = parseStr.substring(tableElement + 4);
					}
				}
				catch(IndexOutOfBoundsException ex)
				{
					// A cell tag too close to the end of the text for the attribute checks just
					// skips its first four characters.
					parseStr = parseStr.substring(tableElement + 4);
				}
				debugLog("state4: parseStr[0,20]="+parseStr.substring(0,20));

				i = 0;

				// A cell whose content opens with <pre> has that tag removed and is flagged so
				// state 5 keeps its line breaks.
				if(parseStr.substring(0,5).equals("<pre>"))
				{
					c = 1;
					parseStr = parseStr.substring(i+5);
				}

				state++;
			}
			else if(state == 5)
			{
				// State 5: Table detail element end
				debugLog("Entering state 5: table detail end");
				// The cell ends at the nearest of the closing tags </th>, </td>, </tr>, </table>
				// or the opening tags <th>, <td>, <tr>, so a cell without its own closing tag
				// still ends at the next cell or row.
				int tableElementEnd = -1;
				int tableElementEnd1 = -1, tableElementEnd2 = -1, tableElementEnd3 = -1;
				int tableElementStart1 = -1, tableElementStart2 = -1, tableElementStart3 = -1;
				tableElementEnd1 = parseStr.indexOf("</th>");
				tableElementEnd2 = parseStr.indexOf("</td>");
				tableElementEnd3 = parseStr.indexOf("</tr>");
				int tableElementEnd4 = parseStr.indexOf("</table>");
				tableElementStart1 = parseStr.indexOf("<th>");
				tableElementStart2 = parseStr.indexOf("<td>");
				tableElementStart3 = parseStr.indexOf("<tr>");

				// Find best possible end
				if(tableElementEnd == -1 || tableElementEnd4 < tableElementEnd)
				{
					tableElementEnd = tableElementEnd4;
				}
				// Starting from the </table> position, each test keeps the smaller of the current
				// end and the next marker, skipping markers that were not found.
				if(tableElementEnd == -1 || (tableElementEnd1 != -1 && tableElementEnd1 < tableElementEnd))
				{
					tableElementEnd = tableElementEnd1;
				}
				if(tableElementEnd == -1 || (tableElementEnd2 != -1 && tableElementEnd2 < tableElementEnd))
				{
					tableElementEnd = tableElementEnd2;
				}
				if(tableElementEnd == -1 || (tableElementEnd3 != -1 && tableElementEnd3 < tableElementEnd))
				{
					tableElementEnd = tableElementEnd3;
				}
				if(tableElementEnd == -1 || (tableElementStart1 != -1 && tableElementStart1 < tableElementEnd))
				{
					tableElementEnd = tableElementStart1;
				}
				if(tableElementEnd == -1 || (tableElementStart2 != -1 && tableElementStart2 < tableElementEnd))
				{
					tableElementEnd = tableElementStart2;
				}
				if(tableElementEnd == -1 || (tableElementStart3 != -1 && tableElementStart3 < tableElementEnd))
				{
					tableElementEnd = tableElementStart3;
				}

				String origElement;
				// For <pre> content the last six characters are cut, the length of "</pre>", so
				// the closing tag does not reach convertPreText.
				if(c==1)
				{
					origElement = parseStr.substring(0,tableElementEnd-6);
				}
				else
				{
					origElement = parseStr.substring(0,tableElementEnd);
				}

				String element;
				if(c==1)
				{
					element = convertPreText(origElement);
				}
				else
				{
					element = htmlToText(origElement);
				}

				// Replace tabs with spaces
				StringBuffer cleanStr = new StringBuffer(element.length());
				// Tabs become single spaces, so every character counts as one column when widths
				// are measured and padded.
				for (int j = 0; j < element.length(); j++)
				{
					if(element.charAt(j) == 0x09)
					{
						cleanStr.append(' ');
					}
					else
					{
						cleanStr.append(element.charAt(j));
					}
				}
				element =  cleanStr.toString();

				debugLog("state5: element=["+element+"]");

				// Only a </th> or </td> end is consumed (both five characters long); an opening
				// tag, </tr> or </table> is left in place for the state that handles it.
				if (tableElementEnd == tableElementStart1 || tableElementEnd == tableElementStart2
					|| tableElementEnd == tableElementStart3 || tableElementEnd == tableElementEnd3
					|| tableElementEnd == tableElementEnd4)
				{
					parseStr = parseStr.substring(tableElementEnd).trim();
				}
				else
				{
					parseStr = parseStr.substring(tableElementEnd+5).trim();
				}
				debugLog("state5: parseStr[0,10]=["+parseStr.substring(0,10).trim()+"]");
				i = 0;
				c = 0;

				// tableColsWidths keeps the widest cell length seen per column across all rows.
				// With cells of 4, 9 and 6 characters in one column, it ends at 9.
				row.add(element);

				if(tableColsWidths.size() > tableColNum)
				{
					Integer tmpWidth = (Integer)tableColsWidths.elementAt(tableColNum);
					if(element.length() > tmpWidth.intValue())
					{
						tableColsWidths.setElementAt(new Integer(element.length()), tableColNum);
					}
				}
				else
				{
					tableColsWidths.add(new Integer(element.length()));
				}
				tableColNum++;

				// Another cell right after this one loops back to state 4; anything else, such as
				// </tr> or <tr>, goes to the row-end state.
				if(parseStr.startsWith("<td") || parseStr.startsWith("<th"))
				{
					// More columns to process, cycle back to going forward in HTML
					debugLog("state5: going back to table detail start");
					state--;
				}
				else
				{
					// Done with the records
					debugLog("state5: going forward (table row end)");
					state++;
				}
			}
			else if(state == 6)
			{
				// State 6:  Table Row End to start a new row
				debugLog("Entering state 6: table row end");
				// The finished row is stored even when the next row start is missing, so the last
				// row of a table is never lost.
				int tableRowEnd = parseStr.indexOf("</tr>");
				rows.add(row);
				tableColNum = 0;
				int tableRowStart = parseStr.indexOf("<tr");
				int tableEnd = parseStr.indexOf("</table>");
				// A further row only counts if its <tr appears before the table's closing tag;
				// otherwise parsing jumps to </table>.
				if(tableRowStart != -1 && tableEnd >= tableRowStart)
				{
					row = new Vector();
					parseStr = parseStr.substring(tableRowStart);
					state = 4;
				}
				else
				{
					parseStr = parseStr.substring(tableEnd);
					state++;
				}
				i = 0;
			}
			else if(state == 7)
			{
				// State 7:  Display table we've assembled and start looking for another.
				debugLog("Entering state 7: table end");
				// The finished table is rendered into the output, and its state is cleared before
				// free-text parsing resumes in state 2.
				onscreenBuf.append(formatTextTable(rows, tableColsWidths, tableColsWidthSpecs, tableHeader, width));
				rows = null;
				row = null;
				tableColsWidthSpecs = null;
				tableColsWidths = null;
				tableHeader = false;
				tableColNum = 0;
				state = 2;
			}
		}
		return onscreenBuf.toString();
	}

	// ============================================================
	public static String convertHTMLToCSVReport(String rptStr) throws Exception
	// ============================================================
	{
		// Follows the same state machine as the text converter but emits each table through toCsv.
		// The date line is still right-aligned to the default width, and the header is consumed
		// without being written.
		String      parseStr          = rptStr;
		StringBuffer onscreenBuf       = new StringBuffer();
		Vector rows                    = null;
		Vector row                     = null;
		Vector tableColsWidths         = null;
		boolean tableHeader            = false;
		int tableColNum                = 0;
		// Used only to right-align the date line, since CSV output has no fixed layout.
		int width = DEFAULT_WIDTH;

		int c = 0;
		int state = 0;
		for(int i = 0; i < parseStr.length(); i++)
		{
			if(state == 0)
			{
				// State 0: Looking for header date
				debugLog("Entering state 0: looking for header date");
				String headerDateTag;
				headerDateTag = "<div align=right>";
				int pos1 = parseStr.indexOf(headerDateTag) + headerDateTag.length();
				int pos2 = parseStr.indexOf("</div>", pos1);
				String dateStr = htmlToText(parseStr.substring(pos1, pos2));
				onscreenBuf.append(spaces(width - dateStr.length()));
				onscreenBuf.append(dateStr+lineSeparator);
				parseStr = parseStr.substring(pos2);
				i = 0;
				state++;
			}
			else if(state == 1)
			{
				// State 1: Looking for header
				debugLog("Entering state 1: looking for header itself");
				String headerTag = "<center>";
				int pos1 = parseStr.indexOf(headerTag) + headerTag.length();
				int pos2 = parseStr.indexOf("</center>", pos1);
				// The header is read so parsing can move past it, but it is not added to the CSV
				// output.
				String headerStr = htmlToText(parseStr.substring(pos1, pos2)).trim();
				parseStr = parseStr.substring(pos2);
				i = 0;
				state++;
			}
			else if(state == 2)
			{
				// State 2: Main state looking for HTML tags or text
				debugLog("Entering state 2: main state");
				int pos1 = parseStr.indexOf("<");
				if(pos1 == -1)
				{
					// No more tags left - all text
					onscreenBuf.append(htmlToText(parseStr));
					break;
				}
				// Text before a tag? Display it...
				if(pos1 > 0)
				{
					onscreenBuf.append(htmlToText(parseStr.substring(0, pos1)));
					parseStr = parseStr.substring(pos1);
				}

				if(parseStr.startsWith("<table"))
				{
					onscreenBuf.append(lineSeparator);
					state = 3;
				}
				else if(parseStr.startsWith("<br>") || parseStr.startsWith("<li>")
					|| parseStr.startsWith("</ul>") || parseStr.startsWith("</nl>"))
				{
					onscreenBuf.append(lineSeparator);
					if(parseStr.startsWith("</ul>") || parseStr.startsWith("</nl>"))
					{
						onscreenBuf.append(lineSeparator);
					}
					parseStr = stripLeadingTag(parseStr, false);
				}
				else
				{
					parseStr = stripLeadingTag(parseStr, false);
				}
				i = 0;
			}
			else if(state == 3)
			{
				// State 3: Table start
				debugLog("Entering state 3: table start");
				rows = new Vector();
				row = new Vector();
				tableColsWidths = new Vector();
				tableColNum = 0;
				state++;
			}
			else if(state == 4)
			{
				// State 4: Table detail start, processing starts inside <td></td> here
				debugLog("Entering state 4: table detail start");
				int tableElement1 = parseStr.indexOf("<th");
				int tableElement2 = parseStr.indexOf("<td");
				if (tableElement1 == -1) { tableElement1 = Integer.MAX_VALUE; }
				if (tableElement2 == -1) { tableElement2 = Integer.MAX_VALUE; }
				int tableElement = Math.min(tableElement1, tableElement2);

				if (tableElement == tableElement1)
				{
					tableHeader = true;
				}

				try
				{
					if(parseStr.substring(tableElement + 4, tableElement + 12).equalsIgnoreCase("colspan=")) 
					{ parseStr = parseStr.substring(parseStr.indexOf(">") + 1); }
					else if(parseStr.substring(tableElement + 4, tableElement + 10).equalsIgnoreCase("nowrap"))
					{ parseStr = parseStr.substring(parseStr.indexOf(">") + 1); }
					else if(parseStr.substring(tableElement + 4, tableElement + 11).equals("twidth="))
					{
						// Unlike the text converter, the twidth value is only skipped; CSV keeps
						// no column widths.
						tableElement = parseStr.indexOf('"', tableElement+4);
						int specPosTerm2 = parseStr.indexOf('"', tableElement+1);
						parseStr = parseStr.substring(specPosTerm2 + 2);
					}
					else
					{
						parseStr = parseStr.substring(tableElement + 4);
					}
				}
				catch(IndexOutOfBoundsException ex)
				{
					parseStr = parseStr.substring(tableElement + 4);
				}

				i = 0;

				if(parseStr.substring(0,5).equals("<pre>"))
				{
					c = 1;
					parseStr = parseStr.substring(i+5);
				}

				state++;
			}
			else if(state == 5)
			{
				// State 5: Table detail element end
				debugLog("Entering state 5: table detail end");
				int tableElementEnd = -1;
				int tableElementEnd1 = -1, tableElementEnd2 = -1, tableElementEnd3 = -1;
				int tableElementStart1 = -1, tableElementStart2 = -1, tableElementStart3 = -1;
				tableElementEnd1 = parseStr.indexOf("</th>");
				tableElementEnd2 = parseStr.indexOf("</td>");
				tableElementEnd3 = parseStr.indexOf("</tr>");
				int tableElementEnd4 = parseStr.indexOf("</table>");
				tableElementStart1 = parseStr.indexOf("<th>");
				tableElementStart2 = parseStr.indexOf("<td>");
				tableElementStart3 = parseStr.indexOf("<tr>");

				if(tableElementEnd == -1 || tableElementEnd4 < tableElementEnd)
				{
					tableElementEnd = tableElementEnd4;
				}
				if(tableElementEnd == -1 || (tableElementEnd1 != -1 && tableElementEnd1 < tableElementEnd))
				{
					tableElementEnd = tableElementEnd1;
				}
				if(tableElementEnd == -1 || (tableElementEnd2 != -1 && tableElementEnd2 < tableElementEnd))
				{
					tableElementEnd = tableElementEnd2;
				}
				if(tableElementEnd == -1 || (tableElementEnd3 != -1 && tableElementEnd3 < tableElementEnd))
				{
					tableElementEnd = tableElementEnd3;
				}
				if(tableElementEnd == -1 || (tableElementStart1 != -1 && tableElementStart1 < tableElementEnd))
				{
					tableElementEnd = tableElementStart1;
				}
				if(tableElementEnd == -1 || (tableElementStart2 != -1 && tableElementStart2 < tableElementEnd))
				{
					tableElementEnd = tableElementStart2;
				}
				if(tableElementEnd == -1 || (tableElementStart3 != -1 && tableElementStart3 < tableElementEnd))
				{
					tableElementEnd = tableElementStart3;
				}

				String origElement;
				if(c==1)
				{
					origElement = parseStr.substring(0,tableElementEnd-6);
				}
				else
				{
					origElement = parseStr.substring(0,tableElementEnd);
				}

				String element;

				if(c==1)
				{
					element = convertPreText(origElement);
				}
				else
				{
					element = htmlToText(origElement);
				}

				if (tableElementEnd == tableElementStart1 || tableElementEnd == tableElementStart2
					|| tableElementEnd == tableElementStart3 || tableElementEnd == tableElementEnd3
					|| tableElementEnd == tableElementEnd4)
				{
					parseStr = parseStr.substring(tableElementEnd).trim();
				}
				else
				{
					parseStr = parseStr.substring(tableElementEnd+5).trim();
				}

				debugLog("state5: element={"+element+"}");
				debugLog("state5: parseStr={"+parseStr+"}");

				i = 0;
				c = 0;

				row.add(element);

				if(tableColsWidths.size() > tableColNum)
				{
					Integer tmpWidth = (Integer)tableColsWidths.elementAt(tableColNum);
					if(element.length() > tmpWidth.intValue())
					{
						tableColsWidths.setElementAt(new Integer(element.length()), tableColNum);
					}
				}
				else
				{
					tableColsWidths.add(new Integer(element.length()));
				}
				tableColNum++;

				if(parseStr.startsWith("<td") || parseStr.startsWith("<th"))
				{
					// More columns to process, cycle back to going forward in HTML
					debugLog("state5: going back to table detail start");
					state--;
				}
				else
				{
					// Done with the records
					debugLog("state5: going forward (table row end)");
					state++;
				}
			}
			else if(state == 6)
			{
				// State 6:  Table Row End to start a new row
				debugLog("Entering state 6: table row end");
				int tableRowEnd = parseStr.indexOf("</tr>");
				rows.add(row);
				tableColNum = 0;
				int tableRowStart = parseStr.indexOf("<tr");
				int tableEnd = parseStr.indexOf("</table>");
				if(tableRowStart != -1 && tableEnd >= tableRowStart)
				{
					row = new Vector();
					parseStr = parseStr.substring(tableRowStart);
					state = 4;
				}
				else
				{
					parseStr = parseStr.substring(tableEnd);
					state++;
				}
				i = 0;
			}
			else if(state == 7)
			{
				// State 7:  Display table we've assembled and start looking for another.
				debugLog("Entering state 7: table end");
				// Each table becomes quoted CSV lines followed by a blank line.
				onscreenBuf.append(toCsv(rows, tableHeader));
				rows = null;
				row = null;
				tableColsWidths = null;
				tableHeader = false;
				tableColNum = 0;
				state = 2;
			}
		}
		return onscreenBuf.toString();
	}

	/**
	 * Returns num spaces by doubling a block of blanks until it is at least num long, then cutting
	 * it to size.
	 */
	private static String spaces(int num)
	{
		StringBuffer result = new StringBuffer("                                                                                                    ");
		while(num > result.length())
		{
			result = result.append(result);
		}
		return result.substring(0, num);
	}

	private static String repeatChar(int num, char c)
	{
		StringBuffer result = new StringBuffer(num);
		for(int i = 0; i < num; i++)
		{
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Strips a leading HTML tag and one newline right after its '>'. With stripAllLeadingTags
	 * false only the first tag goes: "<br>\nText" becomes "Text". With true, consecutive tags are
	 * removed until the first character outside a tag. Text that does not start with '<' is
	 * returned unchanged.
	 */
	private static String stripLeadingTag(String str, boolean stripAllLeadingTags)
	{
		boolean inTag = false;
		int i = 0;
		for(i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == '<')
			{
				inTag = true;
			}
			else if(str.charAt(i) == '>')
			{
				inTag = false;
				// A newline right after '>' is treated as part of the tag, so a tag on its own
				// line leaves no blank line behind.
				if(i+1 < str.length() && str.charAt(i+1) == '\n')
				{
					i++;
				}
				// Single-tag mode steps past the '>' (or the newline after it) and stops here.
				if(!stripAllLeadingTags)
				{
					i++;
					break;
				}
			}
			else
			{
				// The first character outside any tag ends the scan, and everything from it on is
				// kept.
				if(!inTag)
				{
					break;
				}
			}
		}
		if(i > 0)
		{
			return str.substring(i);
		}
		return str;
	}

	/**
	 * Decodes the content of a <pre> cell, keeping its newlines. <br> becomes "\n", other tags are
	 * dropped, and only &lt; and &nbsp; are decoded; any other '&' is copied as is.
	 */
	private static String convertPreText(String str)
	{
		String htmlStr = "";
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == '<')
			{
				int pos = str.indexOf('>', i);
				// For <br>, adding 3 plus the loop's own step moves past all four characters;
				// adding 4 also skips a newline right after it, so the break is not doubled.
				if(str.substring(i, pos+1).equals("<br>"))
				{
					htmlStr += "\n";
					if(pos+1 < str.length() && str.charAt(pos+1) == '\n')
					{
						i += 4;
					}
					else
					{
						i += 3;
					}
				}
				else
				{
					i = pos;
				}
			}
			else if(str.charAt(i) == '&')
			{
				// The entity runs from '&' to the next ';'; adding its length minus one, plus the
				// loop step, lands just after the ';'.
				int pos = str.indexOf(';', i);
				if(pos != -1)
				{
					String s = str.substring(i, pos + 1);
					if(s.equals("&lt;"))
					{
						htmlStr += "<";
						i += 3;
						continue;
					}
					if(s.equals("&nbsp;"))
					{
						htmlStr += " ";
						i += 5;
						continue;
					}
				}
				// An '&' that does not start a known entity is written out, and the characters
				// after it are copied normally.
				htmlStr += "&";
			}
			else
			{
				htmlStr += str.substring(i, i + 1);
			}
		}
		return htmlStr;
	}

	// ============================================================
	private static String htmlToText(String str)
	// ============================================================
	{
		// Flattens HTML to a single run of text: newlines and line-separator characters become
		// spaces, <br> becomes "\n", other tags are dropped, and &lt;, &nbsp;, &#160; and &quot;
		// are decoded. &quot; becomes a single quote. For example, "a<b>b</b>&lt;c" gives "ab<c".
		String htmlStr = "";
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == '<')
			{
				int pos = str.indexOf('>', i);
				// A '<' with no '>' after it is dropped, and the text after it is kept as plain
				// characters.
				if(pos != -1)
				{
					if(str.substring(i, pos+1).equals("<br>"))
					{
						htmlStr += "\n";
						// A <br> at the very end stops the scan, since no character follows to
						// check for a newline.
						if(pos+1 == str.length())
						{
							break;
						}
						if(str.charAt(pos+1) == '\n')
						{
							i += 4;
						}
						else
						{
							i += 3;
						}
					}
					else
					{
						i = pos;
					}
				}
			}
			else if(str.charAt(i) == '&')
			{
				int pos = str.indexOf(';', i);
				if(pos != -1)
				{
					String s = str.substring(i, pos + 1);
					if(s.equals("&lt;"))
					{
						htmlStr += "<";
						i += 3;
						continue;
					}
					// &nbsp; and &#160; are both six characters long, so the same skip of 5 fits
					// either one.
					if(s.equals("&nbsp;") || s.equals("&#160;"))
					{
						htmlStr += " ";
						i += 5;
						continue;
					}
					if(s.equals("&quot;"))
					{
						htmlStr += "'";
						i += 5;
						continue;
					}
				}
				// Any other '&' is copied literally, so unknown entities pass through unchanged.
				htmlStr += "&";
			}
			else if(str.charAt(i) == '\n' || str.charAt(i) == lineSeparator.charAt(0))
			{
				// Replacing line feeds with space to get rid of unwanted ugly new lines
				htmlStr += " ";
			}
			else
			{
				htmlStr += str.substring(i, i + 1);
			}
		}
		return htmlStr;
	}

	/**
	 * Returns str without its leading run of '\r' and '\n' characters, or str itself if it has
	 * none.
	 */
	private static String stripLeadingNewlines(String str)
	{
		int i = 0;
		while(i < str.length() && (str.charAt(i) == '\r' || str.charAt(i) == '\n'))
		{
			i++;
		}
		if(i > 0)
		{
			return str.substring(i);
		}
		return str;
	}

	/**
	 * Writes each row as one CSV line with every field in double quotes and embedded quotes
	 * doubled. For example, the cells a and b"c give "a","b""c". The table ends with an extra
	 * blank line.
	 */
	private static String toCsv(Vector rows, boolean showLines)
	{
		StringBuffer sb = new StringBuffer(4096);
		boolean hitHeader = false;
		int underlineSizes = 0;

		for(int i = 0; i < rows.size(); i++)
		{
			Vector row = (Vector)rows.elementAt(i);
			int j = 0;
			sb.append("\"");
			while(j < row.size())
			{
				String data = (String)row.elementAt(j);
				data = data.replaceAll("\"", "\"\"");
				sb.append(data+"\"");
				if (j < row.size()-1)
				{
					sb.append(",\"");
				}

				j++;
			}
			sb.append("\n");
		}
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Draws rows as a '|'-bordered grid whose lines are exactly tableContentsWidth wide. If the
	 * natural width is more than the given width, columns are narrowed to fit. Cells longer than
	 * their column, or holding a newline, wrap onto extra lines of the same row.
	 */
	private static String formatTextTable(Vector rows, Vector tableColsWidths, Vector tableColsWidthSpecs, boolean showLines, int width)
	{
		StringBuffer sb = new StringBuffer(4096);
		String last = "";
		boolean hitHeader = false;
		int underlineSizes = 0;

		// Let's add sum of column widths plus column grid spacing into what we'll call the table-contents-width
		int tableContentsWidth = 0;
		Vector origTableColsWidths = new Vector(tableColsWidths);
		for(int i = 0; i < tableColsWidths.size(); i++)
		{
			// Each column takes its width plus 2 (its '|' and one trailing blank), plus 1 for the
			// final '|'. For widths 10 and 20 that is 12 + 22 + 1 = 35.
			tableContentsWidth += ((Integer)tableColsWidths.elementAt(i)).intValue();
			tableContentsWidth += 2;
		}
		tableContentsWidth++;

		// Each column is capped at its share of the width. Then the widest capped column takes up
		// the difference, so the total becomes exactly width.
		if(tableContentsWidth > width)
		{
			debugLog("Resizing: "+tableContentsWidth+" > "+width);

			int adjWidth = 0;
			// Specs are used only if every column has one; otherwise each column gets 100/n
			// percent. With 3 columns that is "33%".
			if (tableColsWidthSpecs == null || tableColsWidthSpecs.size() != tableColsWidths.size())
			{
				// No usable width specs: split the width evenly
				int widthPercent = 100 / tableColsWidths.size();
				tableColsWidthSpecs = new Vector();
				for (int i = 0; i < tableColsWidths.size(); i++)
				{
					tableColsWidthSpecs.add(""+widthPercent+"%");
				}
			}

			int max = -1;
			int maxIndex = -1;
			for (int i = 0; i < tableColsWidths.size(); i++)
			{
				String tmpWidthStr = (String)tableColsWidthSpecs.elementAt(i);
				debugLog("widthSpec["+i+"]="+tmpWidthStr);
				if (tmpWidthStr.indexOf('%') != -1)
				{
					tmpWidthStr = tmpWidthStr.substring(0,tmpWidthStr.indexOf('%'));
				}
				// A spec such as "30%" has its percent sign stripped, and a bare number is read as
				// a percent too. The cap is width*percent/100 minus the 2 grid characters, but
				// never below 1. For width 80 and 50% it is 38.
				int tmpWidth = (width*Integer.parseInt(tmpWidthStr))/100-2;
				if (tmpWidth < 1) { tmpWidth = 1; }
				int currentWidth = ((Integer)tableColsWidths.elementAt(i)).intValue();
				debugLog("widthSpec colWidth="+tmpWidth+", current="+currentWidth);
				if(tmpWidth < currentWidth)
				{
					tableColsWidths.setElementAt(new Integer(tmpWidth), i);
					adjWidth += tmpWidth;
				}
				else
				{
					adjWidth += currentWidth;
					tmpWidth = currentWidth;
				}
				adjWidth += 2;
				// Only a strictly larger width replaces max, so ties keep the leftmost column.
				if(tmpWidth > max)
				{
					debugLog("colWidth="+tmpWidth+" > "+max+", col="+i);
					max = tmpWidth;
					maxIndex = i;
				}
			}
			// Sets the widest column so the total comes out exactly at width. Example: width 80,
			// two columns of 60 and 50 with no specs are capped to 38 each, adjWidth = 80, and
			// column 0 becomes 38 + 80 - 80 - 1 = 37. The line is then 39 + 40 + 1 = 80.
			Integer tmpWidthObj = new Integer(max+width-adjWidth-1);
			tableColsWidths.setElementAt(tmpWidthObj, maxIndex);
			debugLog("col "+maxIndex+" adjusted to "+(max+width-adjWidth-1));
			tableContentsWidth = width;
		}

		if(debugEnabled)
		{
			for(int i = 0; i < tableColsWidths.size(); i++)
			{
				debugLog("colWidth["+i+"]="+(Integer)tableColsWidths.elementAt(i));
			}
		}

		// The same dash rule is drawn above the table, below it, and under the first row when a
		// header was seen.
		String rule = repeatChar(tableContentsWidth, '-');
		sb.append("\n");
		sb.append(rule + "\n");

		int  tablePart     = 0;
		int  moreRecords   = 0;

		for(int i=0; i<rows.size(); i++)
		{
			Vector row = (Vector)rows.elementAt(i);
			Vector extraData = new Vector(row.size());
			int c = 1;
			boolean parsed = false;

			// Each pass prints one line of the row. Text that did not fit each column goes into
			// extraData, and passes repeat until no column has any left. Example: width 5,
			// "abcdefgh" prints "abcde" then "fgh".
			while(!parsed)
			{
				moreRecords = 0;
				for(int j = 0; j < row.size(); j++)
				{
					int columnWidth = ((Integer)tableColsWidths.elementAt(j)).intValue();
					String data = "";
					if(c == 1)
					{
						data = (String)row.elementAt(j);
					}
					else
					{
						data = (String)extraData.elementAt(j);
					}
					sb.append("|");
					// A newline that falls within the column width ends this line of the cell. The
					// text after it, trimmed, is kept for the next pass; padding keeps the cell at
					// columnWidth + 1 characters.
					int pos = data.indexOf('\n');
					if (pos != -1 && pos < columnWidth)
					{
						sb.append(data.substring(0, pos) + " ");
						if(c == 1)
						{
							extraData.add(data.substring(pos + 1).trim());
						}
						else
						{
							extraData.setElementAt(data.substring(pos + 1).trim(), j);
						}
						moreRecords = 1;
	
						if (columnWidth-pos > 0)
						{
							sb.append(spaces(columnWidth - pos));
						}
					}
					else if(data.length() <= columnWidth)
					{
						// Text that fits is padded to columnWidth + 1 characters, and this column
						// has nothing left for later passes.
						sb.append(data);
						sb.append(spaces(columnWidth-data.length()+1));
						if(c == 1)
						{
							extraData.add("");
						}
						else
						{
							extraData.setElementAt("", j);
						}
					}
					else
					{
						// Too-long text is cut at the column width, and the trimmed rest is kept
						// for the next line.
						sb.append(data.substring(0, columnWidth) + " ");
						if(c == 1)
						{
							extraData.add(data.substring(columnWidth).trim());
						}
						else
						{
							extraData.setElementAt(data.substring(columnWidth).trim(), j);
						}
						moreRecords = 1;
					}
				}
				sb.append("|\n");
				if (moreRecords == 0)
				{
					parsed = true;
				}
				c++;
			}

			// The header rule goes only after the first row, and only in tables that had a <th
			// cell.
			if(showLines && i == 0)
			{
				sb.append(rule + "\n");
			}
		}

		sb.append(rule + "\n");
		return sb.toString();
	}

	/**
	 * Writes to standard error with a fixed prefix, so debug output stays apart from the converted
	 * report on standard output.
	 */
	private static void debugLog(String str)
	{
		if(debugEnabled)
		{
			System.err.println("PARSE_DEBUG: " + str);
		}
	}

	/**
	 * Expects [-debug] [-csv] file [width], in that order. It reads the whole file into memory,
	 * converts it, and prints the result to standard output, sending errors to standard error.
	 */
	public static void main(String[] args)
	{
		FileReader fileRead = null;
		if((args.length < 1) || (args.length > 3))
		{
			System.err.println("Usage: ScmRptHTMLConverter [-debug] [-csv] rptHtmlFile [width]");
			System.err.println("where the width option is only applicable to text conversion");
			System.err.println("not to CSV.");
			System.exit(1);
		}

		int     i     = 0;
		// -debug is only recognized as the first argument; i shifts where the other arguments are
		// read.
		if (args[0].equals("-debug"))
		{
			debugEnabled = true;
			i++;
		}

        boolean csv = false;
        int width = DEFAULT_WIDTH;
        String file = null;
		// In CSV mode the argument after -csv is the file, and any width given is ignored.
		if (args[0+i].equals("-csv"))
		{
			csv = true;
			file = args[1+i];
		}
		else
		{
			file = args[0+i];
			// A width is read only when exactly one argument follows the file name. A width that
			// is not a number keeps the default of 80.
			if (args.length == 2+i)
			{
				try 
				{
					width = Integer.parseInt(args[1+i]); 
				} 
				catch (Exception Ex) 
				{
					System.err.println("Invalid width specified, using the default " + width);
				}
			}
		}

		try {
			fileRead = new FileReader(file);
		} catch(Exception e) {
			System.err.println("Could not open input file (" + file + "), exception: "+e.getMessage());
			System.exit(1);
		}

		StringBuffer htmlBuf = new StringBuffer();
		// The file is read in chunks of 1024 characters until the reader reports end of input.
		char buffer[] = new char[1024];
		int bytes = 0;

		try
		{
			while((bytes = fileRead.read(buffer, 0, 1024)) != -1)
			{
				htmlBuf.append(buffer, 0, bytes);
			}
		}
		catch (Exception Ex)
		{
			System.err.println("Exception caught reading file, exception: "+Ex.getMessage());
		}

		try
		{
			// Any exception from the converter is reported with its stack trace, and the reader is
			// closed afterwards either way.
			if (csv)
			{
				System.out.println(convertHTMLToCSVReport(htmlBuf.toString()));
			}
			else
			{
				System.out.println(convertHTMLToTextReport(htmlBuf.toString(), width));
			}
		}
		catch(Exception Ex)
		{
			System.err.println("Exception caught from convertHTMLToText");
			Ex.printStackTrace();
		}

		try
		{
			fileRead.close();
		}
		catch (Exception e)
		{
		}
	}
}
