package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import scm.utilities.ParseThrowable;

/**
* Modal error dialog for a failed operation. Constructing the dialog shows it:
* the message, the tidied exception message and, on request, the exception's
* stack trace.
*/
public class ErrorDialog
{
	private static final String[] options = {"OK", "Details"};

	/**
	* Shows an error message with the exception that caused it.
	*
	* @param parent the component the dialog is centred on, may be null.
	* @param message the error message.
	* @param e the exception, may be null.
	*/
	public ErrorDialog(Component parent, String message, Exception e)
	{
		this(parent, message, e, false);
	}

	/**
	* Shows an error message with the exception that caused it.
	*
	* @param parent the component the dialog is centred on, may be null.
	* @param message the error message.
	* @param e the exception, may be null.
	* @param isSerious true to title the dialog as a serious error.
	*/
	public ErrorDialog(Component parent, String message, Exception e, boolean isSerious)
	{
		String title = isSerious ? "Serious Error" : "Error";
		String text = message == null ? "" : message;

		if (e == null)
		{
			ScmDialog.showError(parent, text);
			return;
		}

		String detail = ParseThrowable.tidyExceptionMessage(e);
		if (detail != null && detail.length() > 0)
			text += "\n" + ScmDialog.tidyExceptionMessage(detail);

		int ans = JOptionPane.showOptionDialog(parent, text, title, JOptionPane.DEFAULT_OPTION,
			JOptionPane.ERROR_MESSAGE, null, options, options[0]);
		if (ans == 1)
		{
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			JTextArea area = new JTextArea(trace.toString());
			area.setEditable(false);
			JScrollPane scroller = new JScrollPane(area);
			scroller.setPreferredSize(new Dimension(600, 300));
			JOptionPane.showMessageDialog(parent, scroller, title, JOptionPane.ERROR_MESSAGE);
		}
	}
}
