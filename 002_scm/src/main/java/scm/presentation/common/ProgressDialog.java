package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import scm.interfaces.UserSignal_int;
import scm.utilities.ScmCompManager;

/**
* Non-modal results window of a long job: a progress bar, a log of messages and a
* Stop button that signals the job. The window can be closed once the job calls
* finish(). All methods may be called from any thread.
*
* The extract dialogs use different names for the same operations; each is listed
* with its aliases.
*/
public class ProgressDialog
{
	private String title;
	/**
	 * Set only by buildDisplay, which must run before any method that shows, closes or changes the
	 * cursor of the window.
	 */
	private JDialog dialog = null;
	private JProgressBar bar = new JProgressBar();
	private JLabel itemLabel = new JLabel(" ");
	private JTextArea logArea = new JTextArea(15, 60);
	private JButton stopButton = null;
	private JButton closeButton = new JButton("Close");
	private UserSignal_int stopListener = null;

	/**
	* @param title the window's title.
	*/
	public ProgressDialog(String title)
	{
		this.title = title;
		bar.setStringPainted(true);
		logArea.setEditable(false);
		closeButton.setEnabled(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
	}

	/**
	* Adds a Stop button which signals the job.
	*
	* @param label the button's tool tip.
	* @param listener the job, told through stopSignalled().
	*/
	public void addStopButton(String label, UserSignal_int listener)
	{
		// Call this before buildDisplay, because the button is added to the window only there.
		stopListener = listener;
		stopButton = new JButton("Stop");
		stopButton.setToolTipText(label);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button disables itself, so it signals at most once. The listener runs on the
				// event thread, so the message is appended before stopSignalled is called.
				stopButton.setEnabled(false);
				appendMessage("Stop requested...");
				stopListener.stopSignalled();
			}
		});
	}

	/** Same as addStopButton. */
	public void setStopAction(String label, UserSignal_int listener)
	{
		addStopButton(label, listener);
	}

	/**
	* Sets the start of the progress bar and its current value.
	*/
	public void setMinimum(final int value)
	{
		later(new Runnable() {
			public void run() {
				bar.setMinimum(value);
				// The value follows the minimum so the bar starts empty.
				bar.setValue(value);
			}
		});
	}

	/**
	* Sets the current value of the progress bar.
	*/
	public void setProgressValue(final int value)
	{
		later(new Runnable() {
			public void run() {
				bar.setValue(value);
			}
		});
	}

	/**
	* Sets the total of the progress bar (the number of files).
	*/
	public void setMaximum(final int total)
	{
		later(new Runnable() {
			public void run() {
				bar.setMaximum(total);
			}
		});
	}

	/** Same as setMaximum. */
	public void setProgressMaximum(int total)
	{
		setMaximum(total);
	}

	/** Same as setMaximum. */
	public void setFileTotal(int total)
	{
		setMaximum(total);
	}

	/**
	* Builds the window.
	*/
	public void buildDisplay()
	{
		Frame owner = null;
		// The main display owns the window only while it is visible; otherwise the dialog has no
		// owner.
		Object main = ScmCompManager.locate(ScmCompManager.keyMainDisplay);
		if (main instanceof Frame && ((Frame) main).isVisible())
			owner = (Frame) main;
		dialog = new JDialog(owner, title, false);
		// Closing is refused until finish() allows it.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		top.add(itemLabel, BorderLayout.NORTH);
		top.add(bar, BorderLayout.CENTER);

		JScrollPane scroller = new JScrollPane(logArea);
		scroller.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 10, 0, 10), scroller.getBorder()));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		if (stopButton != null)
			buttons.add(stopButton);
		buttons.add(closeButton);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(top, BorderLayout.NORTH);
		dialog.getContentPane().add(scroller, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		// Set after pack(); a packed window smaller than 400 x 250 is enlarged to that size.
		dialog.setMinimumSize(new Dimension(400, 250));
		dialog.setLocationRelativeTo(owner);
	}

	/** Same as buildDisplay. */
	public void prepare()
	{
		buildDisplay();
	}

	/** Same as buildDisplay. */
	public void initDisplay()
	{
		buildDisplay();
	}

	/**
	* Shows the window.
	*/
	public void showDisplay()
	{
		later(new Runnable() {
			public void run() {
				dialog.setVisible(true);
			}
		});
	}

	/** Same as showDisplay. */
	public void display()
	{
		showDisplay();
	}

	/** Same as showDisplay. */
	public void showWindow()
	{
		showDisplay();
	}

	/**
	* Adds a line to the log.
	*/
	public void appendMessage(final String message)
	{
		later(new Runnable() {
			public void run() {
				logArea.append(message + "\n");
				logArea.setCaretPosition(logArea.getDocument().getLength());
			}
		});
	}

	/** Same as appendMessage. */
	public void addMessage(String message)
	{
		appendMessage(message);
	}

	/** Same as appendMessage. */
	public void log(String message)
	{
		appendMessage(message);
	}

	/**
	* Counts one more file done.
	*/
	public void incrementProgress()
	{
		later(new Runnable() {
			public void run() {
				// The bar is read when the task runs, so queued increments add up. JProgressBar
				// keeps the value between its minimum and maximum.
				bar.setValue(bar.getValue() + 1);
			}
		});
	}

	/** Same as incrementProgress. */
	public void step()
	{
		incrementProgress();
	}

	/**
	* Counts one more file done in an item of a job of several items.
	*
	* @param itemIndex the number of the item, from 1.
	* @param itemCount the number of items.
	*/
	public void advanceProgress(int itemIndex, int itemCount)
	{
		showItem(itemIndex, itemCount);
		incrementProgress();
	}

	/**
	* Starts the next item of a job of several items.
	*
	* @param value the start value of the progress bar.
	* @param itemIndex the number of the item, from 1.
	* @param itemCount the number of items.
	*/
	public void startItemProgress(int value, int itemIndex, int itemCount)
	{
		showItem(itemIndex, itemCount);
		setProgressValue(value);
	}

	/**
	* Ends the work: no more stopping.
	*/
	public void complete()
	{
		later(new Runnable() {
			public void run() {
				if (stopButton != null)
					stopButton.setEnabled(false);
			}
		});
	}

	/** Same as complete. */
	public void stopProgress()
	{
		complete();
	}

	/** Same as complete. */
	public void disableStop()
	{
		complete();
	}

	/**
	* The job is done: the window can be closed.
	*/
	public void finish()
	{
		// complete() is queued first, so the Stop button is disabled before Close is enabled.
		complete();
		later(new Runnable() {
			public void run() {
				dialog.setCursor(Cursor.getDefaultCursor());
				dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				closeButton.setEnabled(true);
			}
		});
	}

	private void showItem(final int itemIndex, final int itemCount)
	{
		later(new Runnable() {
			public void run() {
				itemLabel.setText("Item " + itemIndex + " of " + itemCount);
			}
		});
	}

	private static void later(Runnable task)
	{
		// On the event thread the task runs at once; from other threads it is queued, so tasks
		// from one thread keep their order. A call made on the event thread can run before tasks
		// that other threads queued earlier.
		if (SwingUtilities.isEventDispatchThread())
			task.run();
		else
			SwingUtilities.invokeLater(task);
	}
}
