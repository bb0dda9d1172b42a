package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;

/**
* Instances of this class display a text area which can be wrapped and unwrapped.
*/

public class WrapTextDialog {

	/**
	* A static instance of the dialog.
	*/

	public static WrapTextDialog instance = null;

	/**
	* The scroll pane displaying the text area.
	*/

	private JScrollPane textScroll = null;

	/**
	* The text area.
	*/

	private JTextArea textArea = null;

	/**
	* The ok button.
	*/

	private AlignButton okButton = null;

	/**
	* The cancel button.
	*/

	private AlignButton cancelButton = null;

	/**
	* The title for the dialog.
	*/

	private String title = "";

	/**
	* The owner for the dialog.
	*/

	private Frame owner = null;

	/**
	* The dialog.
	*/

	private JDialog dialog = null;

	/**
	* The word wrap check.
	*/

	private JCheckBox wordWrapBox = null;

	/**
	* The host frame.
	*/

	private JFrame frame = null;

	/**
	* The layout for the dialog.
	*/

	private GridBagLayout layout = null;

	/**
	* The constraints for the dialog.
	*/

	private GridBagConstraints constraints = null;

	/**
	* The height of the dialog.
	*/

	private int height = 0;

	/**
	* The width of the dialog.
	*/

	private int width = 0;

	/**
	* True if the dialog was confirmed.
	*/

	private boolean confirmed = false;

/**
* Constructs a new instance of WrapTextDialog and builds the dialog.
*
* @param title input parameter specifying the title for the dialog.
* @param owner input parameter specifying the owner of the dialog.
* @param width input parameter specifying the width of the dialog.
* @param height input parameter specifying the height of the dialog.
*/

public WrapTextDialog(String title, Frame owner, int width, int height) {
	this.title = title;
	this.owner = owner;
	this.width = width;
	this.height = height;
	// The dialog is built once. Each show reuses it and only resets the text, title, size and
	// position.
	buildDialog();
}

/**
* Displays the dialog with empty text.
*
* @return 0 if the dialog was confirmed, 2 if it was canceled.
*/

public int show() {
	return showWithText("");
}

/**
* Displays the dialog with the specified text.
*
* @param initialText input parameter specifying the text to display.
* @return 0 if the dialog was confirmed, 2 if it was canceled.
*/

public int showWithText(String initialText) {
	textArea.setText(initialText);
	dialog.setTitle(title);
	dialog.setSize(width, height);
	// Centres on the owner: an owner at x 100 and width 800 with a 400 wide dialog gives x 100 +
	// 400 - 200 = 300.
	dialog.setLocation(owner.getX() + (owner.getWidth() / 2 - width / 2), owner.getY() + (owner.getHeight() / 2 - height / 2));
	confirmed = false;
	// The dialog is modal, so this blocks until Ok, Cancel or the window close hides it. Closing
	// the window leaves confirmed false and returns 2.
	dialog.setVisible(true);
	// Word wrap is switched back on after each showing, so getText called after a show always
	// takes the wrapped branch.
	enableWordWrap();
	if (confirmed) {
		return 0;
	} else {
		return 2;
	}
}

/**
* Builds the dialog.
*/

private void buildDialog() {
	dialog = new JDialog(owner, title, true);
	// Hiding instead of disposing keeps the dialog for the next show.
	dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	layout = new GridBagLayout();
	constraints = new GridBagConstraints();
	dialog.getContentPane().setLayout(layout);
	constraints.insets = new Insets(4, 4, 4, 4);
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weightx = 1;
	constraints.weighty = 1;
	constraints.gridx = 0;
	constraints.gridy = 0;
	// In row 0 the text area spans all columns and takes all spare space.
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	textArea = new JTextArea("HELLO WORLD");
	textScroll = new JScrollPane(textArea);
	layout.setConstraints(textScroll, constraints);
	dialog.getContentPane().add(textScroll);
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	wordWrapBox = new JCheckBox("Word Wrap", true);
	constraints.gridx = 0;
	constraints.gridy = 1;
	constraints.gridwidth = 5;
	constraints.gridheight = 1;
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(0, 4, 0, 4);
	layout.setConstraints(wordWrapBox, constraints);
	dialog.getContentPane().add(wordWrapBox);
	constraints.weightx = 1;
	constraints.weighty = 0;
	constraints.gridx = 0;
	// Row 2 holds glue, Ok, a 5 pixel strut, Cancel and glue. The two glues share the spare width
	// equally, which centres the buttons.
	constraints.gridy = 2;
	constraints.gridwidth = 1;
	constraints.insets = new Insets(0, 0, 4, 0);
	Component firstGlue = Box.createHorizontalGlue();
	layout.setConstraints(firstGlue, constraints);
	dialog.getContentPane().add(firstGlue);
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.gridx = 1;
	constraints.gridy = 2;
	constraints.gridwidth = 1;
	okButton = new AlignButton("Ok");
	layout.setConstraints(okButton, constraints);
	dialog.getContentPane().add(okButton);
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.gridx = 2;
	constraints.gridy = 2;
	constraints.gridwidth = 1;
	Component strut = Box.createHorizontalStrut(5);
	layout.setConstraints(strut, constraints);
	dialog.getContentPane().add(strut);
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.gridx = 3;
	constraints.gridy = 2;
	constraints.gridwidth = GridBagConstraints.RELATIVE;
	cancelButton = new AlignButton("Cancel");
	layout.setConstraints(cancelButton, constraints);
	dialog.getContentPane().add(cancelButton);
	constraints.weightx = 1;
	constraints.weighty = 0;
	constraints.gridx = 4;
	constraints.gridy = 2;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	Component lastGlue = Box.createHorizontalGlue();
	layout.setConstraints(lastGlue, constraints);
	dialog.getContentPane().add(lastGlue);
	Dimension buttons = new Dimension(75, 23);
	okButton.setPreferredSize(buttons);
	cancelButton.setPreferredSize(buttons);

	// Allocate listeners
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			confirmed = true;
			dialog.setVisible(false);
		}
	});
	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			confirmed = false;
			dialog.setVisible(false);
		}
	});
	wordWrapBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// Apply or remove wrapping
			if (wordWrapBox.isSelected()) {
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);
			} else {
				textArea.setLineWrap(false);
				textArea.setWrapStyleWord(false);
			}
			textArea.revalidate();
		}
	});
}

/**
* Gets the text from the dialog.
*
* @return the wrapped text with line separators.
*/

public String getText() {
	// Unwrapped, the text is returned as typed.
	if (!wordWrapBox.isSelected()) {
		// The text is correctly formatted
		return textArea.getText();
	} else {
		// We must rebuild the text
		textArea.revalidate();
		int textHeight = textArea.getHeight();
		// Each pixel row is probed at x = 1. Where the model offset changes a new visual line
		// starts, and the text since the previous start forms one wrapped line.
		Point pt = new Point(1, 0);
		int lineStart = 0;
		int firstCharIndex = 0;
		String text = "";
		for (int i = 1; i <= textHeight; i++) {
			pt.y = i;
			lineStart = ((BasicTextAreaUI)textArea.getUI()).viewToModel(textArea, pt);
			if (lineStart != firstCharIndex) {
				// Read the line data
				try {
					String line = textArea.getText(firstCharIndex, lineStart - firstCharIndex);
					if (!line.endsWith("\n")) {
						// Each wrapped line ends in a newline so the result keeps the wrapping as
						// shown. A line that already ends in its own newline gets none added.
						line = line + "\n";
					}
					text = text + line;
				} catch (Exception e) {
					e.printStackTrace();
				}
				firstCharIndex = lineStart;
			}
		}
		int length = textArea.getDocument().getLength();
		// The last visual line has no following start, so the remainder is appended here without a
		// newline. For example, "aaaa bbbb" wrapped after the blank gives "aaaa \nbbbb".
		if (firstCharIndex < length) {
			try {
				text = text + textArea.getText(firstCharIndex, length - firstCharIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text;
	}
}

/**
* Enables word wrap after the dialog was shown.
*/

public void enableWordWrap() {
	if (!wordWrapBox.isSelected()) {
		// doClick also fires the listener, so the text area's wrap settings follow the box.
		wordWrapBox.doClick();
	}
	wordWrapBox.setSelected(true);
	wordWrapBox.repaint();
	wordWrapBox.revalidate();
}

}
