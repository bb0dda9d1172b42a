/*
 * Static helpers that wrap JOptionPane to show errors, information, confirmations, text input and
 * list pickers, returning the user's answer as a JOptionPane code, a string or null. Plain
 * messages, confirmations, inputs and showList pass their text through wrapText, which breaks long
 * text into lines of about 100 characters. The list dialogs put the Vector's entries in a JList
 * inside a scroll pane showing five rows, most with a message label above it laid out by
 * GridBagLayout, and read the selection after the modal dialog closes. tidyExceptionMessage and
 * the two-argument showError strip remote-call text from messages.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScmDialog 
{
	/**
	 * Target line length for wrapText: messages up to wrapWidth+6 characters stay whole, and
	 * breaks fall back to wrapWidth when no space lies near it.
	 */
	static final int wrapWidth = 100;
	/**
	 * List dialogs show visibleRowLimit-1, that is five, rows before scrolling.
	 */
	static final int visibleRowLimit = 6;
	
	public ScmDialog()
	{
	}
	
	public static void showError(Component parent, String message, Exception e)
	{
		new ErrorDialog(parent, message, e);
	}
	
	public static void showError(Component parent, String message, Exception e, boolean isSerious)
	{
		new ErrorDialog(parent, message, e, isSerious);
	}
	
	 /**
	  * Removes the marker and the 92 characters from its start, then wraps; if the message ends
	  * too soon for that, substring throws and the untrimmed text is shown. The message must not
	  * be null.
	  */
	 public static void showError(Component parent, String message)
	 {
		String tidiedMsg;
		int cut;
		
		cut = message.indexOf("RemoteException occurred in server thread;");
		if (cut != -1)
		{
			try
			{
				tidiedMsg = message.substring(0, cut)+message.substring(cut+92);
			}
			catch (Exception ex)
			{
				tidiedMsg = message;
			}
		}
		else
			tidiedMsg = message;
			

	 	JOptionPane.showMessageDialog(parent, wrapText(tidiedMsg), "Error",
	     	JOptionPane.ERROR_MESSAGE);
	 }
  
	/**
	 * Repeats passes over the three phrases, removing the first occurrence of each, until a pass
	 * removes nothing, so every occurrence goes: java.rmi.RemoteException: nested exception is: x
	 * becomes " x". Null gives an empty string.
	 */
	public static String tidyExceptionMessage(String message)
	{
		String[] words =
		{
			"RemoteException occurred in server thread;",
			"java.rmi.RemoteException: ",
			"nested exception is:"
		};
		String tidiedMsg;
		int cut, wordLen;
	 
		if (message == null)
			return "";
		
		tidiedMsg = message;
		boolean done;
		do
		{
			done = true;
			for (int i = 0; i < words.length; i++)
			{
				cut = tidiedMsg.indexOf(words[i]);
				wordLen = words[i].length();
				if (cut != -1)
				{
					tidiedMsg = tidiedMsg.substring(0, cut)+tidiedMsg.substring(cut+wordLen);
					done = false;
				}
			}
		} while (!done);
		return tidiedMsg;
	}
	
	public static void showInfo(Component parent, String message)
	{
		JOptionPane.showMessageDialog(parent, wrapText(message), "Click Ok",
			JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static int confirmYesNo(Component parent, String message)
	{
		return confirmYesNo(parent, "Select an Option", message);
	}

	public static int confirmYesNo(Component parent, String title, String message)
	{
		return JOptionPane.showConfirmDialog(
			parent, wrapText(message), title, JOptionPane.YES_NO_OPTION);
	}
	
	/**
	 * Cancel is the default button; any answer but Yes, including closing the dialog, comes back
	 * as CANCEL_OPTION.
	 */
	public static int confirmYesCancel(Component parent, String title, String message)
	{
		String wrapMessage = wrapText(message);
		Object[] options = {"Yes", "Cancel"};
		int ans = JOptionPane.showOptionDialog(
			parent,
    		wrapMessage,
			title,
		    JOptionPane.YES_NO_OPTION,
		    JOptionPane.QUESTION_MESSAGE,
		    null, options,
		    options[1]);
		
		return ans == JOptionPane.YES_OPTION ? JOptionPane.YES_OPTION : JOptionPane.CANCEL_OPTION;
	}
	  
	public static int confirmDialog(Component parent, String message)
	{
		return JOptionPane.showConfirmDialog(parent, wrapText(message));
	}

	/**
	 * Returns the index as JOptionPane gives it: 0 for Continue, 1 for Cancel, CLOSED_OPTION if
	 * the window is closed; Continue is the default.
	 */
	public static int confirmContinue(Component parent, String message)
	{
		String wrapMessage = wrapText(message);
		Object[] options = {"Continue", "Cancel"};
		int ans = JOptionPane.showOptionDialog(
			parent,
    		wrapMessage,
			"Continue ?",
		    JOptionPane.OK_CANCEL_OPTION,
		    JOptionPane.QUESTION_MESSAGE,
		    null, options,
		    options[0]);
	    
	    return ans;
	}
	
	public static String inputDialog(Component parent, String message)
	{
		return JOptionPane.showInputDialog(parent, wrapText(message));
	}

	public static String inputDialog(Component parent, String message, String initialValue)
	{
		return JOptionPane.showInputDialog(parent, wrapText(message), initialValue);
	}
   
  	/**
  	 * Shows the entries as selection values with the first preselected, or none for an empty list;
  	 * the choice is discarded. Every entry must be a String or the copy throws ClassCastException.
  	 */
  	public static void showList(Component parent, String title, String message, Vector list)
	{
		String choices [] = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			choices[i] = (String) list.get(i);
		
		JOptionPane.showInputDialog(parent, wrapText(message), title,
		    JOptionPane.PLAIN_MESSAGE, null, choices, choices.length > 0 ? choices[0] : null);
	}
	
	/**
	 * The selection is read after the modal dialog closes, so closing the window still returns any
	 * selected entry; null if nothing was selected.
	 */
	public static String showJList(Component parent, String title, Vector list)
	{
		String [] strings = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			strings[i] = (String) list.get(i);
			
		JList jList = new JList(list);
	    JScrollPane scroller = new JScrollPane(jList);
		jList.setVisibleRowCount(visibleRowLimit-1);
	    
	    JOptionPane.showMessageDialog(parent, scroller, title, JOptionPane.PLAIN_MESSAGE);
	    
	    return (String) jList.getSelectedValue();
	}
	
	/**
	 * Same as the two-argument form with a message label above the list, whose cell takes all
	 * extra space.
	 */
	public static String showJList(Component parent, String title, String message, Vector list)
	{
		String [] strings = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			strings[i] = (String) list.get(i);
			
		JList jList = new JList(list);
	    JScrollPane scroller = new JScrollPane(jList);

	    // create a panel to hold the label and the main pane
	    JPanel pane = new JPanel(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    
	    // message label above...
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.insets = new Insets(5, 10, 5, 10);
	    pane.add(new JLabel(message), gbc);
	    
	    // ... the main pane below
	    gbc.gridy++;
	    gbc.weightx = 100.; gbc.weighty = 100.;
	    gbc.fill = GridBagConstraints.BOTH;
	    pane.add(scroller, gbc);

		jList.setVisibleRowCount(visibleRowLimit-1);
	    
	    JOptionPane.showMessageDialog(parent, pane, title, JOptionPane.PLAIN_MESSAGE);
	    
	    return (String) jList.getSelectedValue();
	}

	/**
	 * Warning-style display only; any selection made in the list is not returned.
	 */
	public static void showOkList(Component parent, String title, String message, Vector list)
	{
		String choices [] = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			choices[i] = (String) list.get(i);
		
		GridBagConstraints gbcon = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		JList jList = new JList(list);
		JScrollPane scroller = new JScrollPane(jList);

		gbcon.gridx = 0;
		gbcon.gridy = 0;
		gbcon.insets = new Insets(0, 0, 0, 0);
		gbcon.weightx = 0; gbcon.weighty = 0;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.RELATIVE;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(new JLabel(message), gbcon);

		gbcon.gridy = 1;
		gbcon.weightx = 100.; gbcon.weighty = 100.;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.REMAINDER;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(scroller, gbcon);

		jList.setVisibleRowCount(visibleRowLimit-1);

		JOptionPane.showMessageDialog(parent, panel, title,
			JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Same layout as showOkList with an information icon; returns the selected entry or null,
	 * whether the dialog was confirmed or closed.
	 */
	public static String showOkListGetSelection(Component parent, String title, String message, Vector list)
	{
		String[] choices = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			choices[i] = (String) list.get(i);

		GridBagConstraints gbcon = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		JList jList = new JList(list);
		JScrollPane scroller = new JScrollPane(jList);
		
		// message label above...
		gbcon.gridx = 0;
		gbcon.gridy = 0;
		gbcon.insets = new Insets(0, 0, 0, 0);
		gbcon.weightx = 0; gbcon.weighty = 0;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.RELATIVE;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(new JLabel(message), gbcon);


			// ... the main pane below
			gbcon.gridy = 1;
		gbcon.weightx = 100.; gbcon.weighty = 100.;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.REMAINDER;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(scroller, gbcon);

		jList.setVisibleRowCount(visibleRowLimit-1);

		JOptionPane.showMessageDialog(parent, panel, title,
			JOptionPane.INFORMATION_MESSAGE);
				
		// return the selected item - could be null
	    return (String) jList.getSelectedValue();
	}


	/**
	 * The empty starting value preselects only an entry equal to the empty string. OK with nothing
	 * selected returns null, the same as Cancel.
	 */
	public static String showOkCancelList(Component parent, String title, String message, Vector list)
	{
		return showOkCancelListInternal(parent, title, message, list, "", false);
	}

	// pre-select the item
	public static String showOkCancelList(Component parent, String title, String message, Vector list, String sel)
	{
		return showOkCancelListInternal(parent, title, message, list, sel, false);
	}
	
	/**
	 * Display-only variant: the list's selection is cleared as soon as it changes, and the result
	 * reduces to OK_OPTION or CANCEL_OPTION.
	 */
	public static int showOkCancelList(Component parent, String title, String message, Vector list, boolean noSel)
	{
		String sel;
		sel = showOkCancelListInternal(parent, title, message, list, null, true);
		return sel != null ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
	}
		
	/**
	 * When sel is null the choices array is never filled, so nothing is preselected; otherwise the
	 * last entry equal to sel is selected and scrolled into view. Returns null unless OK is
	 * pressed, the empty string in display-only mode, else the selected entry or null.
	 */
	private static String showOkCancelListInternal(
	Component parent, String title, String message, Vector list, String sel, boolean setFocusOnSel)
	{
		String[] choices = new String[list.size()];
		int i;
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int selectedIndex = -1;
		
		if (sel != null)
		{
			for (i = 0; i < list.size(); i++)
			{
				choices[i] = (String) list.get(i);
				if (choices[i].equals(sel))
					selectedIndex = i;
			}
		}
		
		GridBagConstraints gbcon = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		JList jList = new JList(list);
		JScrollPane scroller = new JScrollPane(jList);
		
		// message label above...
		gbcon.gridx = 0;
		gbcon.gridy = 0;
		gbcon.insets = new Insets(0, 0, 0, 0);
		gbcon.weightx = 0; gbcon.weighty = 0;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.RELATIVE;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(new JLabel(message), gbcon);


		// ... the main pane below
		gbcon.gridy = 1;
		gbcon.weightx = 100.; gbcon.weighty = 100.;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.REMAINDER;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(scroller, gbcon);

		jList.setVisibleRowCount(visibleRowLimit-1);

		if (selectedIndex != -1)
		{
			jList.setSelectedIndex(selectedIndex);
			jList.ensureIndexIsVisible(selectedIndex);
		}
		else if (setFocusOnSel)
		{
			// Each selection is undone and focus moves to the next component in the focus cycle,
			// so the user cannot pick an entry.
			jList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					JList list = (JList) e.getSource();
					list.clearSelection();
					Container cont = list.getFocusCycleRootAncestor();
					cont.getFocusTraversalPolicy().getComponentAfter(cont, list).requestFocus();
				}
    			});
    		}
		
		int choice = JOptionPane.showConfirmDialog(parent, panel, title, optionType);
		if (choice != JOptionPane.OK_OPTION)
			return null;
		else if (setFocusOnSel)
			return "";
		else
			return (String) jList.getSelectedValue();
	}
	
	// return the array of selected values
	public static Object[] showOkCancelListReturnSelection(Component parent, String title, String message, Vector list)
	{
		String[] choices = new String[list.size()];
		
		for (int i = 0; i < list.size(); i++)
			choices[i] = (String) list.get(i);
		
		GridBagConstraints gbcon = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		JList jList = new JList(list);
		JScrollPane scroller = new JScrollPane(jList);
		int optionType = JOptionPane.OK_CANCEL_OPTION;

		// message label above...
		gbcon.gridx = 0;
		gbcon.gridy = 0;
		gbcon.insets = new Insets(0, 0, 0, 0);
		gbcon.weightx = 0; gbcon.weighty = 0;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.RELATIVE;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(new JLabel(message), gbcon);

		// ... the main pane below
		gbcon.gridy = 1;
		gbcon.weightx = 100.; gbcon.weighty = 100.;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.gridheight = GridBagConstraints.REMAINDER;
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(scroller, gbcon);

		jList.setVisibleRowCount(visibleRowLimit-1);

		int choice = JOptionPane.showConfirmDialog(parent, panel, title, optionType);
		// Returns every selected entry, an empty array if none, or null on Cancel or close.
		return choice == JOptionPane.OK_OPTION ? (Object[]) jList.getSelectedValues() : null;
	}
	
	/**
	 * A newline within the first 107 characters ends a line as it stands; otherwise spaces are
	 * scanned forward, and the last one at index 106 or less becomes the break, and is dropped, if
	 * it lies at 94 or more, else the line is cut hard at 100. For example 150 characters with no
	 * spaces become 100 characters, a newline, then 50; with spaces only at 97 and 120, the first
	 * line is characters 0 to 96.
	 */
	private static String wrapText(String message)
	{
		String wrapstr = "";
		int lineStart = -1, cut, newLineAt;
		
		if (message.length() <= wrapWidth+6)
		{
			return message;
		}
		
		String tempstr = message;
		while (tempstr.length() > wrapWidth+6)
		{
			// first check is there is a newline character in the first section - if so just add
			// to the wrapstr and continue
			if ((newLineAt = tempstr.indexOf('\n', 0)) != -1
			&&  newLineAt <= wrapWidth+6)
			{
				wrapstr += tempstr.substring(0, newLineAt+1);
				tempstr = tempstr.substring(newLineAt+1);
				lineStart = newLineAt;
				continue;
			}
			
			if ((cut = tempstr.indexOf(' ', lineStart+1)) != -1 && cut <= wrapWidth+6)
			{
				lineStart = cut;
			}
			else
			{
				if (lineStart != -1
				&&  lineStart >= wrapWidth-6)
					cut = lineStart;
				else
					cut = wrapWidth;

				wrapstr	+= tempstr.substring(0, cut) + "\n";

				if (tempstr.charAt(cut) == ' ')
				{
					tempstr = tempstr.substring(cut+1);
				}
				else
				{
					tempstr = tempstr.substring(cut);
				}
			}
		}
		// The remainder is at most 106 characters and is appended without a trailing newline.
		if (tempstr.length() > 0)
			wrapstr += tempstr;

		return wrapstr;
	}

	/**
	 * Shows the first command-line argument as an error dialog and exits, so it needs one
	 * argument.
	 */
	public static void main(String args[])
  	{
		ScmDialog.showError(null, args[0]);
		System.exit(0);
	}

}
