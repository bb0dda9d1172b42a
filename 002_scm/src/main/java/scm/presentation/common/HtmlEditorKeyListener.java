package scm.presentation.common;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;

/**
 * The KeyListener class for the HtmlEditor. It listens for all keyboard events in order to change the
 * output of what the user is typing to proper HTML.
 */
class HtmlEditorKeyListener extends KeyAdapter {
    private final HtmlEditor editor;

    HtmlEditorKeyListener(HtmlEditor editor) {
        this.editor = editor;
    }

    /**
     * Handles the formatting shortcuts (ctrl-B, ctrl-U, ctrl-I), pastes clipboard text with its
     * newlines turned into &lt;br&gt; tags, and handles backspace across line breaks and list items.
     *
     * @param e User presses a key on the keyboard.
     */
    public void keyPressed(KeyEvent e) {
    	
    	if ( (e.getKeyCode() == KeyEvent.VK_B) && e.isControlDown() ) {
    		editor.toggleBold();
    	}
    	else if ( (e.getKeyCode() == KeyEvent.VK_U) && e.isControlDown() ) {
    		editor.toggleUnderline();
    	}
    	else if ( (e.getKeyCode() == KeyEvent.VK_I) && e.isControlDown() ) {
    		editor.toggleItalic();
    	}
    	else if( (e.getKeyCode() == KeyEvent.VK_V) && e.isControlDown() ) {
    		// get contents of clipboard
	    	String clipboardContents = null;
	    	// Text put in through replaceSelection is stored as characters, not markup, so each
	    	// edit here works on the HTML source: a marker is inserted at the caret, found in
	    	// getText(), edited there, and the source is reloaded with setText(). The marker text
	    	// must not occur elsewhere in the document.
	    	try {
		    	// If the clipboard holds no text, the lookup or the cast throws before consume(),
		    	// so the event is left unconsumed for the default handling.
		    	clipboardContents = (String)editor.textPane.getToolkit()
		    						.getSystemClipboard()
		    						.getContents(null)
		    						.getTransferData(DataFlavor.stringFlavor);
				
				// prepare text
				clipboardContents = clipboardContents.replaceAll("\n", "SOLROTOR_NEWLINE\n" );
		    	editor.textPane.replaceSelection(clipboardContents);
		    	String newText = editor.textPane.getText().replaceAll("SOLROTOR_NEWLINE", "<br>" );
		    	editor.textPane.setText(newText);
		    	e.consume();
	    	}
	    	catch(Exception exc) {}
    	}
    	else if(e.getKeyChar() == '\b') {
    		// figure out what we're in
    		int caretPos = editor.textPane.getCaretPosition();
    		int startSelect = editor.textPane.getSelectionStart();
    		int endSelect = editor.textPane.getSelectionEnd();
    		String oldText = editor.textPane.getText();
    		// The selection, if any, is replaced by the marker. oldText keeps the document so the
    		// backspace can still be passed through untouched.
    		editor.textPane.replaceSelection("SOLROTOR_BACKSPACE");
    		String newText = editor.textPane.getText();
    		boolean inBreak = false;
    		boolean inListItem = false;
    		boolean inTag = false;
    		HtmlEditor.debugLog(1, "Start of delete, newText={" + newText + "}");
    		int backspaceIndex = newText.indexOf("SOLROTOR_BACKSPACE");
    		int startBreak = backspaceIndex - 1;
    		int endBreak = -1;
    		int startListTag = -1;
    		// Walk back from the marker over whitespace and whole tags. A <br> stops the walk, and
    		// a <li> is noted and passed over. A closing </li>, </ol> or </ul> marks the spot. Any
    		// other tag stops the walk, and an opening <ul or <ol clears the list-item flag.
    		while(startBreak >= 0) {    			
    			char theChar = newText.charAt(startBreak);
    			if(Character.isWhitespace(theChar))
    				startBreak--;
    			else if(theChar == '>') {
    				inTag = true;
    				endBreak = startBreak;
    				startBreak--;
    			}
    			else if(theChar == '<') {
    				// endBreak is the last '>' found, so the chunk is the whole tag, for example
    				// "<br>".
    				String theChunk = newText.substring(startBreak, endBreak + 1);
    				if(theChunk.equals("<br>")) {
    					inBreak = true;
    					break;
    				}
    				else if(theChunk.equals("<li>")) {
    					inListItem = true;
    					inTag = false;
    					startBreak--;
    				}
    				else if(theChunk.equals("</li>") || theChunk.equals("</ol>") || theChunk.equals("</ul>")) {
    					startListTag = startBreak;
    					break;
    				}
    				else {
    					// clear flag since we may have unindented and made a space within the list
    					if( newText.substring(startBreak, startBreak + 3).equals("<ul") || newText.substring(startBreak, startBreak + 3).equals("<ol") ) {
    						inListItem = false;
    					}
	    				inTag = false;
	    				break;
    				}
    			}
    			else if(inTag) {
    				startBreak--;
    			}
    			else {
    				break;
    			}
    		}
    		
    		if(!inBreak && !inListItem) {
    			if(startListTag != -1) { // backspace at the beginning of a line and we are in a list
    				// The text after the marker, up to the next <br> or <p>, moves into the list.
    				// After a </li> it is appended to the last item; before an </ol> or </ul> it
    				// is wrapped in a new <li>. The ending <br> or <p> tag itself is dropped.
    				String firstPart = newText.substring(0, startListTag);
    				String tagName = newText.substring(startListTag, newText.indexOf(">", startListTag) + 1);
    				int startSecondPart = backspaceIndex + "SOLROTOR_BACKSPACE".length();
    				int endParagraph = newText.indexOf("<", startSecondPart);
    				String paragraph = null;
    				while(endParagraph != -1) {
    					// Four characters from the '<' cover "<br>", and "<p>" is tested as a
    					// prefix of them.
    					String blockDesignator = newText.substring(endParagraph, endParagraph + 4);
    					if(blockDesignator.startsWith("<br>") || blockDesignator.startsWith("<p>")) {
    						paragraph = newText.substring(startSecondPart, endParagraph);
    						endParagraph = newText.indexOf(">", endParagraph + 1);
    						break;
    					}    						
    					endParagraph = newText.indexOf("<", endParagraph + 1);
    				}
					String finalText = null;
    				if(paragraph == null) { // no more <br> to be found, so insert the end of the string
    					// With no ending tag, the rest of the text follows firstPart directly and
    					// the closing list tag is not put back.
    					String endPart = newText.substring(startSecondPart);
    					finalText = firstPart + endPart;
    				}
    				else { // insert the section up until the <br>
	    				String endPart = newText.substring(endParagraph + 1);
	    				
	    				if(tagName.equals("</li>")) {
	    					finalText = firstPart + " " + paragraph + tagName + endPart;
	    				}
	    				else {
	    					finalText = firstPart + "<li>" + paragraph + tagName + endPart;
	    				}
    				}
    				
		    		editor.textPane.setText(finalText);
		    		editor.textPane.setCaretPosition(caretPos);
		    		HtmlEditor.debugLog(1, "End of delete (listEnd), newText={" + finalText + "}");
		    		e.consume();
    			}
    			else { // backspace in the middle of the line and we're not in a <br>
    				// pass the key handling through to the system
    				editor.textPane.setText(oldText); // undo the damage we did above to preserve the backspace
    				HtmlEditor.debugLog(1, "Passing delete through to system");
    				// setText moves the caret, so the caret and the selection are put back before
    				// the unconsumed event reaches the default backspace.
    				try {
    					editor.textPane.setCaretPosition(caretPos);
    					editor.textPane.setSelectionStart(startSelect);
    					editor.textPane.setSelectionEnd(endSelect);
    				}
    				catch(Exception err) {
    				}
    			}
    		}
    		else {
    			// Everything from startBreak, where the walk stopped, through the marker is cut.
    			// For a <br> that is the tag and the whitespace after it. For a <li> it is the
    			// item start, which is replaced by <br>&nbsp;.
    			String finalString;
    			int endSecondPart = backspaceIndex + "SOLROTOR_BACKSPACE".length();
    			if(inListItem)
    				finalString = newText.substring(0, startBreak) + "<br>&nbsp;" + newText.substring(endSecondPart);
    			else
    				finalString = newText.substring(0, startBreak) + newText.substring(endSecondPart);
    			
    			editor.textPane.setText(finalString);
    			HtmlEditor.debugLog(1, "End of delete (br|li), newText={" + finalString + "}, getText={" + editor.textPane.getText() + "}");
    			try {
    				editor.textPane.setCaretPosition(caretPos);
    			}
    			catch(IllegalArgumentException err) {
    				// The old caret offset can lie past the end of the shorter document. Step back
    				// until a one-character selection ending at i is accepted.
    				for(int i = caretPos; i > 0; i--) {
    					boolean failed = false;
    					try {
    						editor.textPane.setSelectionStart(i - 1);
    						editor.textPane.setSelectionEnd(i);
    					}
    					catch(Exception exc) {
    						failed = true;
    					}
    					if(!failed)
    						break;
    				}
    			}
    			e.consume();
    		}
    	}
    }
    
    public void keyReleased(KeyEvent e) {}

    /**
     * For all key presses:
     * <ul>
     * <li>If the user presses a space, insert a non-breaking space, turning it back into a plain
     * space where it stands between two letters or digits.
     *
     * <li>If the user presses a tab, insert non-breaking spaces.
     *
     * <li>If the user presses a newline, replace the keystroke with a &lt;br&gt; unless a new
     * paragraph has just started, or with a &lt;li&gt; within a list item.
     * </ul>
     *
     * @param e User presses a key on the keyboard.
     */
    public void keyTyped(KeyEvent e) {
		if(e.getKeyChar() == ' ') {
			e.consume();
			int caretPos = editor.textPane.getCaretPosition();
	    	// The space goes in as &nbsp; through a marker, so runs of spaces survive the HTML
	    	// reload.
	    	editor.textPane.replaceSelection("SOLROTOR_SPACE");
	    	String newSelection = editor.textPane.getText();
	    	int index = newSelection.indexOf("SOLROTOR_SPACE");
	    	String lastChar = "";
	    	// lastChar is the source character just before the space. It stays empty when the
	    	// marker is at index 0 or 1.
	    	if(index > 1) {
	    		lastChar = newSelection.substring(index - 1, index);
	    	}
			newSelection = newSelection.replaceFirst("SOLROTOR_SPACE", "&nbsp;");
			String searchString = "&nbsp;";
			String numeric = "&#160;";
			// Both entities are six characters long, so one length serves for either.
			int length = searchString.length();
			// Every non-breaking space in the whole source that stands between two letters or
			// digits becomes a plain space, for example "a&nbsp;b" becomes "a b". Other
			// non-breaking spaces stay. After a replacement the source is five characters shorter
			// and the search goes on from i + 1.
			for(int i = 0; i < newSelection.length(); i++) {
				int nbsp = newSelection.indexOf(searchString, i);
				int nums = newSelection.indexOf(numeric, i);
				int smallest;
				if(nbsp == -1)
					smallest = nums;
				else if(nums == -1)
					smallest = nbsp;
				else
					smallest = Math.min(nbsp, nums);
				if(smallest == -1)
					break;
				i = smallest;
				// don't let the whitespace be the first or last character
				if(i < 1 || i >= newSelection.length() - (length + 1))
					continue;
				char before = newSelection.charAt(i - 1);
				char after = newSelection.charAt(i + length);
				if(Character.isLetterOrDigit(before) && Character.isLetterOrDigit(after)) {
					newSelection = newSelection.substring(0, i) + " " + newSelection.substring(i + length);
				}
			}
			editor.textPane.setText(newSelection);
			// The caret goes one past the typed space. If the document character at the old caret
			// equals lastChar, it goes one further.
			try {
				editor.textPane.setCaretPosition(caretPos + 1);
				String found = editor.textPane.getText(caretPos, 1);
				if(found.equals(lastChar))
					editor.textPane.setCaretPosition(caretPos + 2);
			}
			catch(BadLocationException err) {}
		}
		else if(e.getKeyChar() == '\t') {
			// Ctrl-Tab is left unconsumed for the default handling.
			if(e.isControlDown()) {
				return;
			}
			else {
				e.consume();
				int caretPos = editor.textPane.getCaretPosition();
				editor.textPane.replaceSelection("SOLROTOR_TAB");
		    	String newSelection = editor.textPane.getText().replaceFirst("SOLROTOR_TAB", " &nbsp;&nbsp;SOLROTOR_TAB");
		    	editor.textPane.setText(newSelection);
		    	
		    	// check if we're attempting to do un-indenting
		    	editor.textPane.setSelectionStart(caretPos + 3);
		    	editor.textPane.setSelectionEnd(caretPos + 4);
		    	String selectedChar = editor.textPane.getSelectedText();
		    	if(selectedChar.equals("S")) { // unsuccessful at highlighting the "&nbsp;" means we're un-indenting
		    		newSelection = newSelection.replaceFirst("SOLROTOR_TAB", "");
		    	}
		    	else {
		    		newSelection = newSelection.replaceFirst("SOLROTOR_TAB", "&nbsp;");
		    	}
		    	editor.textPane.setText(newSelection);
				try {
					editor.textPane.setCaretPosition(caretPos + 3);
				}
				catch(IllegalArgumentException err) {
					editor.textPane.setCaretPosition(caretPos);
				}
			}
		}
		// create a newline
		else if(e.getKeyChar() == '\n') {
			e.consume();
			int caretPos = editor.textPane.getCaretPosition();
			editor.textPane.replaceSelection("SOLROTOR_NEWLINE");
			String selection = editor.textPane.getText();
			String finalString;
			boolean inList = false;
			
			// Outside a list item, the walk goes back over whitespace, &nbsp;, &#160; and whole
			// tags to the nearest tag opening.
			if(!editor.isInListItem(selection)) {
				short state = 0;
				int startAt = selection.indexOf("SOLROTOR_NEWLINE") - 1;
				
				boolean newParagraph = false;
				
				String hint = "";
		
				while(startAt >= 0) {
					char theChar = selection.charAt(startAt);
					if(Character.isWhitespace(theChar))
						startAt--;
					// check for '&nbsp;' that we've created
					else if(theChar == ';' && !newParagraph && ((startAt >= 5 && selection.substring(startAt - 5, startAt + 1).equals("&nbsp;")) || (startAt >= 5 && selection.substring(startAt - 5, startAt + 1).equals("&#160;")))) {
						startAt--;
				}
				else if(theChar == '>') {
					state = 1; // now in a tag
					startAt--;
				}
				else if(theChar == '<') {
					// hint holds the first three characters of that tag. "<p>" or "<p " means only
					// spaces lie between the paragraph start and the caret, and Enter then adds
					// nothing.
					hint = selection.substring(startAt, startAt + 3);
					if(hint.startsWith("<p>") || hint.startsWith("<p ")) {
						newParagraph = true;
					}
					break;
				}
				else if(state == 1)
					startAt--;
				else
					break;
			}
			
				// When the next tag after the marker is </body>, the break gets an &nbsp; after
				// it; otherwise a bare <br> is used.
				if(newParagraph)
					finalString = selection.replaceFirst("SOLROTOR_NEWLINE", "");
				
				else if(selection.substring( selection.indexOf('<', selection.indexOf("SOLROTOR_NEWLINE")), selection.indexOf('<', selection.indexOf("SOLROTOR_NEWLINE")) + 7 ).equals("</body>"))
					finalString = selection.replaceFirst("SOLROTOR_NEWLINE", "<br>&nbsp;");
				else
					finalString = selection.replaceFirst("SOLROTOR_NEWLINE", "<br>");
			}
			else {
				// Inside a list item, Enter starts a new <li>.
				finalString = selection.replaceFirst("SOLROTOR_NEWLINE", "<li>");
				inList = true;
			}
			
			editor.textPane.setText(finalString);
			
			try {
				// After a <br> the document holds a "\n" at the old caret, so the caret moves past
				// it. In a list, or when the "\n" is not there, the caret stays at the old offset.
				String actualText = editor.textPane.getText(caretPos, 1);
				
				if(!inList && actualText.equals("\n")) {
					try {
						editor.textPane.setCaretPosition(caretPos + 1);
					}
					catch(IllegalArgumentException err) {
						editor.textPane.setCaretPosition(caretPos);
					}
				}
				else {
					editor.textPane.setCaretPosition(caretPos);
				}
			}
			catch(Exception err) {}
		}
	}
}
