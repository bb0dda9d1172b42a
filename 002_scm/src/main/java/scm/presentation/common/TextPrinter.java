package scm.presentation.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;

/**
* Class with a static printing facility for ascii text blocks. The following call
* presents a form, as an example for use:
*
* TextPrinter.printText(frame, byteArray, new Font("Monospaced", Font.PLAIN, 10), 2, "Footing");
*/

public class TextPrinter {

/**
* Prints the character data with the specified parameters.
*
* @param jframe input parameter with the parent javax.swing.JFrame.
* @param data input parameter with a block of text to print.
* @param font the font to use.
* @param tabSize the tab size to use.
* @param footing the title of the print job.
*/

static public void printText(JFrame jframe, byte[] data, Font font, int tabSize, String footing) {
	// Get the printer
	PrintJob printJob = jframe.getToolkit().getPrintJob(jframe, footing, null);
	// getPrintJob returns null when the print dialog is cancelled.
	if (printJob == null) {
		ScmDialog.showError(jframe, "Failed to initialize print facility.", null);
		return;
	}

	// Prepare
	int topMarg = 20;
	int leftMarg = 20;
	int rightMarg = 20;
	int bottomMarg = 20;
	int fontHeight = font.getSize();
	// The width of 'm' is used for every character, which assumes a monospaced font as in the
	// class example.
	int charWidth = jframe.getFontMetrics(font).charWidth('m');
	int pageHeight = printJob.getPageDimension().height;
	int pageWidth = printJob.getPageDimension().width;
	// For example a page width of 612, less 40 of margins, at 6 per character gives 95 characters.
	int maxCharsPerLine = (pageWidth - leftMarg - rightMarg) / charWidth;

	// Initialize the graphics engine
	Graphics g = printJob.getGraphics();
	g.setFont(font);
	g.setColor(Color.black);

	// Prepare input
	int lineY = topMarg + fontHeight;
	ByteArrayInputStream bIn = new ByteArrayInputStream(data);
	// Bytes are decoded with the platform default charset.
	BufferedReader bBuff = new BufferedReader(new InputStreamReader(bIn));
	String line = null;

	// Read each line
	try {
		while ((line = bBuff.readLine()) != null) {
			// Expand the tabs
			line = expandTabs(line, tabSize);
			// Print one line or partial
			if (line.length() * charWidth + leftMarg + rightMarg > pageWidth) {
				// A line too wide is split once at maxCharsPerLine and takes two rows.
				g.drawString(line.substring(0, maxCharsPerLine), leftMarg, lineY);
				lineY += fontHeight;
				g.drawString(line.substring(maxCharsPerLine), leftMarg, lineY);
				lineY += fontHeight;
			} else {
				g.drawString(line, leftMarg, lineY);
				lineY += fontHeight;
			}
			// Check page break
			if (lineY + bottomMarg > pageHeight) {
				// Each page uses a fresh Graphics from the job, and disposing the old one ends
				// that page.
				g.dispose();
				g = printJob.getGraphics();
				g.setFont(font);
				g.setColor(Color.black);
				lineY = topMarg + fontHeight;
			}
		}
	} catch (Exception e) {
		// After a read error the job is still ended below, so the lines already drawn are printed.
		ScmDialog.showError(jframe, "Failed to read printer information.", e);
	}

	// Flush and exit
	g.dispose();
	printJob.end();
}

/**
* Expands all tabs with character blanks.
*
* @param line input parameter with the line containing some tabs.
* @param tabSize the tab size to use.
* @return the string with tabs expanded to blanks.
*/

static public String expandTabs(String line, int tabSize) {
	Vector strChars = new Vector();
	int offs = 0;
	int len = line.length();
	int tabBlanks = 0;
	// A tab size of zero throws ArithmeticException.
	for (int i = 0; i < len; i++) {
		// Process one character at a time
		if (line.charAt(i) == '\t') {
			// Expand the tab
			tabBlanks = tabSize - (i + offs) % tabSize;
			// Add one extra blank unless the tab starts the line
			if (tabBlanks != 0 && i != 0) {
				// With tab size 4, the tab in "ab\tc" gives 4 - 2 = 2 blanks plus this extra one,
				// three in all. A tab at index 0 gives just 4.
				strChars.add(new Character(' '));
			}
			for (int j = 0; j < tabBlanks; j++) {
				strChars.add(new Character(' '));
				offs++;
			}
		} else {
			// Replicate the character
			strChars.add(new Character(line.charAt(i)));
		}
	}
	// Now recreate the string
	String newLine = new String();
	len = strChars.size();
	for (int i = 0; i < len; i++) {
		newLine = newLine + (Character)strChars.get(i);
	}
	return newLine;
}

}
