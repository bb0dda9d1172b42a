/*
 * Limits a date field to month-name input and rewrites it in a standard form once focus leaves for
 * good. keyTyped and inputMethodTextChanged reject characters other than letters, digits, spaces
 * and commas. focusLost parses the text as month, day and year tokens (day first if the first
 * token starts with a digit) and writes it back as month name, day, comma and year. Text that
 * cannot be parsed is sent to the error listener, if one is set, and the field is cleared.
 */
package scm.presentation.common.datefield.input;

import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.text.AttributedCharacterIterator;
import java.text.ParseException;

import javax.swing.JTextField;

import scm.presentation.common.calendar.CalendarSymbols;
import scm.presentation.common.event.ValueEvent;
import scm.presentation.common.event.ValueListener;

public class MonthNameFieldListener extends DateFieldBehavior implements
	CalendarSymbols {

	public MonthNameFieldListener() {
		setFormatter(new MonthNameDateFormat());
	}

	public MonthNameFieldListener(ValueListener errorListener) {
		setFormatter(new MonthNameDateFormat());
		setErrorListener(errorListener);
	}

	
	// KEY.

	public void keyTyped(KeyEvent event) {
		char c = event.getKeyChar();
		// The slash is rejected here, unlike in the combined mode; backspace passes so deleting
		// still works.
		if (!(Character.isDigit(c) || Character.isLetter(c)
				|| Character.isSpaceChar(c) || (c == ',') || (c == '\b'))) {
			event.consume();
		}
	}

	// FOCUS.

	public void focusLost(FocusEvent event) {
		Object source = event.getSource();
		String text = null;
		// cast source as JTextField/TextField and get contents.
		if (source instanceof JTextField) {
			// Both Swing and AWT text fields are handled, because this listener may be attached to
			// either.
			text = ((JTextField) source).getText();
		} else if (source instanceof TextField) {
			text = ((TextField) source).getText();
		} else {
			return;
		}
		// A temporary focus loss leaves partial input untouched, and blank text is neither checked
		// nor reported.
		if ((event.isTemporary() == false) && (text.trim().length() != 0)) {
			DateFormat formatter = getFormatter();
			// The parse/format round trip both validates the text and normalizes it; for example,
			// a two-digit year gets the current century added.
			try {
				// try parsing the string to validate input.
				text = formatter.format(formatter.parse(text));
			} catch (ParseException parseException) {
				// The event carries the rejected text, because the failed assignment above never
				// ran.
				reportError(new ValueEvent(source, text));
				text = "";
			}
			// set to source.
			if (source instanceof JTextField) {
				((JTextField) source).setText(text);
			} else if (source instanceof TextField) {
				((TextField) source).setText(text);
			}
		}
	}
	// INPUT METHOD.

	public void inputMethodTextChanged(InputMethodEvent event) {
		AttributedCharacterIterator text = event.getText();
		// scan through the characters, and consume if character
		// is not one of selectable..
		for (char c = text.first(); c != AttributedCharacterIterator.DONE; c = text
				.next()) {
			// One disallowed character drops the whole composed text; backspace is not accepted
			// here.
			if (!(Character.isDigit(c) || Character.isLetter(c)
					|| Character.isSpaceChar(c) || (c == ','))) {
				event.consume();
				return;
			}
		}
	}
}
