package scm.presentation.common.datefield.input;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import scm.presentation.common.event.ValueEvent;
import scm.presentation.common.event.ValueListener;

/**
 * Base class for date selection behaviors.
 */
public class DateFieldBehavior  implements KeyListener, InputMethodListener, FocusListener {

	/**
	 * One instance is registered as the key, focus and input-method listener. The event methods
	 * below do nothing, so subclasses override only what they need.
	 */
	private ValueListener errorListener = null;
	private DateFormat formatter = null;

	/**
	 * Return value listener which is used to report parse error.
	 * 
	 * @return value listener registered.
	 */
	public ValueListener getErrorListener() {
		return errorListener;
	}

	/**
	 * Set error listener.
	 * 
	 * @param errorListener listener which will be report to on error in parse.
	 */
	public void setErrorListener(ValueListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Check for an error listener.
	 * 
	 * @return true if yes, else false.
	 */
	public boolean hasErrorListener() {
		return errorListener != null;
	}

	/**
	 * Register formatter to parse date.
	 */
	public void setFormatter(DateFormat formatter) {
		this.formatter = formatter;
	}

	/**
	 * Return current formatter.
	 */
	public DateFormat getFormatter() {
		return formatter;
	}

	/**
	 * Report error event to error listener.
	 * 
	 * @param event
	 *            error event which needs to be dispatched.
	 */
	protected void reportError(ValueEvent event) {
		// Errors are dropped silently when no listener is set.
		if (errorListener == null) {
			return;
		}
		errorListener.valueChanged(event);
	}

	// / KEY LISTENER methods.

	public void keyPressed(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	// FOCUS.
	public void focusGained(FocusEvent event) {

	}

	public void focusLost(FocusEvent event) {

	}

	// INPUT.

	public void caretPositionChanged(InputMethodEvent event) {

	}

	public void inputMethodTextChanged(InputMethodEvent event) {

	}

}
