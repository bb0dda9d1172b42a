package scm.presentation.common.datefield;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

import scm.presentation.common.datefield.input.CombinedDateFieldListener;
import scm.presentation.common.datefield.input.CombinedDateFormat;
import scm.presentation.common.datefield.input.DateFieldBehavior;
import scm.presentation.common.datefield.input.DateFormat;
import scm.presentation.common.datefield.input.MonthNameFieldListener;
import scm.presentation.common.datefield.input.ScmDateFieldListener;
import scm.presentation.common.datefield.input.SlashDateFieldListener;
import scm.presentation.common.event.ValueListener;

public class DateTextField extends JTextField {
	// supported modes.
	public final static int NONE = 0;
	public final static int NUMERIC = 1;
	public final static int MONTH_NAME = 2;
	public final static int COMBINED = 3;
	public final static int SCM = 4;

	public final static String INVALID_TEXT = "Invalid";

	private DateFieldBehavior mode = null;

	public DateTextField() {
		this(COMBINED);
	}

	public DateTextField(int mode) {
		setMode(mode);
	}

	public DateTextField(int mode, Date date) {
		setMode(mode);
		// set date.
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			setCalendar(cal);
		}
	}

	public DateTextField(int mode, Calendar calendar) {
		setMode(mode);
		// set date.
		if (calendar != null) {
			setCalendar(calendar);
		}
	}

	public ValueListener getErrorListener() {
		return mode.getErrorListener();
	}

	public void setErrorListener(ValueListener listener) {
		mode.setErrorListener(listener);
	}

	public void clearErrorListener() {
		mode.setErrorListener((ValueListener) null);
	}

	public DateFormat getFormatter() {
		return mode.getFormatter();
	}

	public void setFormatter(DateFormat formatter) {
		mode.setFormatter(formatter);
	}

	public void setMode(int newMode) {
		ValueListener listener = null;
		if (mode != null) {
			listener = mode.getErrorListener();
		}
		// first remove old listener.
		removeKeyListener(mode);
		removeFocusListener(mode);
		removeInputMethodListener(mode);
		// remove reference and create new instance based on mode.
		switch (newMode) {
			case DateTextField.NUMERIC:
				mode = new SlashDateFieldListener();
			break;
			case DateTextField.MONTH_NAME:
				mode = new MonthNameFieldListener();
			break;
			case DateTextField.COMBINED:
				mode = new CombinedDateFieldListener();
			break;
			case DateTextField.SCM:
				mode = new ScmDateFieldListener();
			break;
			case DateTextField.NONE:
			default:
				// no input checks, the default mode's format
				mode = new DateFieldBehavior();
				mode.setFormatter(new CombinedDateFormat());
		}
		if (mode == null) {
			return;
		}
		// add listeners.
		addKeyListener(mode);
		addFocusListener(mode);
		addInputMethodListener(mode);
		// set old error listener.
		mode.setErrorListener(listener);
	}

	/**
	 * Set calendar to display.
	 * 
	 * @param calendar
	 *            to display.
	 */
	public void setCalendar(Calendar calendar) {
		String text = mode.getFormatter().format(calendar);
		setText(text);
	}

	/**
	 * Return the date in the text field in calendar format.
	 * 
	 * @return calendar parsed from the text field.
	 * @exception ParseException
	 *                if text in text field is invalid.
	 */
	public Calendar getCalendar() throws ParseException {
		String text = getText();
		return mode.getFormatter().parse(text);
	}
}
