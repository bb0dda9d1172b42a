package scm.presentation.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import scm.utilities.ScmCompManager;

/**
* Instances of this class manage main menu bars for framed windows within SCM.
*
* The following methods and their true results are available for use:
*
* - getQuitItem()	:	Get the Quit or Close item.
* - getRaiseItem()	:	Get the Raise Main window item.
* - getHelpItem()	:	Get the Help menu item.
*/

public class MainMenuBar extends JMenuBar {

	/**
	* The File menu.
	*/

	private JMenu fileMenu = null;

	/**
	* The Action menu.
	*/

	private JMenu actionMenu = null;

	/**
	* The Help menu.
	*/

	private JMenu helpMenu = null;

	/**
	* Quit or Close item.
	*/

	private JMenuItem quitItem = null;

	/**
	* Raise main window item.
	*/

	private JMenuItem raiseItem = null;

	/**
	* Help item.
	*/

	private JMenuItem helpItem = null;

	/**
	* Screen help item.
	*/

	private JMenuItem screenHelpItem = null;

	/**
	* About item.
	*/

	private JMenuItem aboutItem = null;

/**
* Allocates a new instance and builds the menu.
*
* @param mainFrame input parameter, true for a Quit item in the File menu, false for a Close item.
*/

public MainMenuBar(boolean mainFrame) {
	// Only the File and Action menus are built here. The Help menu and its items stay null until
	// rebuildHelpMenu or refreshHelpMenu runs.
	super();

	// Install the border
	setBorder(new BevelBorder(BevelBorder.RAISED));

	// Creates the file menu with the quit item
	buildFileMenu(mainFrame);

	// Creates the action menu
	buildActionMenu();
}

/**
* Gets the Quit or Close item.
*
* @return a JMenuItem for the exit option.
*/

public JMenuItem getQuitItem() {
	return quitItem;
}

/**
* Gets the Raise Main Window item.
*
* @return a JMenuItem for the raise option.
*/

public JMenuItem getRaiseItem() {
	return raiseItem;
}

/**
* Gets the Help item.
*
* @return a JMenuItem for the help option.
*/

public JMenuItem getHelpItem() {
	// Null until the help menu has been built.
	return helpItem;
}

/**
* Add the specified JMenu to the menu bar.
*
* @param menu input parameter containing a JMenu to be appended.
*/

public void addMenu(JMenu menu) {
	// Appends after any menu already present, so a menu added after the help menu lands to the
	// right of its glue.
	add(menu);
}

/**
* Inserts an item to the File menu at the specified position.
*
* @param item input parameter containing a JMenuItem, or null for a separator.
* @param position input parameter specifying the position for the new menu item.
*/

public void insertFileItem(JMenuItem item, int position) {
	// A null item means a separator, the same rule used by every add and insert method here.
	if (item == null) {
		fileMenu.insertSeparator(position);
	} else {
		fileMenu.insert(item, position);
	}
}

/**
* Appends an item to the File menu.
*
* @param item input parameter containing a JMenuItem, or null for a separator.
*/

public void addFileItem(JMenuItem item) {
	if (item == null) {
		fileMenu.addSeparator();
	} else {
		fileMenu.add(item);
	}
}

/**
* Inserts an item to the Action menu at the specified position.
*
* @param item input parameter containing a JMenuItem, or null for a separator.
* @param position input parameter specifying the position for the new menu item.
*/

public void insertActionItem(JMenuItem item, int position) {
	if (item == null) {
		actionMenu.insertSeparator(position);
	} else {
		actionMenu.insert(item, position);
	}
}

/**
* Appends an item to the Action menu.
*
* @param item input parameter containing a JMenuItem, or null for a separator.
*/

public void addActionItem(JMenuItem item) {
	if (item == null) {
		actionMenu.addSeparator();
	} else {
		actionMenu.add(item);
	}
}

/**
* Builds the help menu and installs it to a menu bar.
*
* @param menuBar input parameter specifying the menu bar to which the help menu should be added.
* @param helpUrl input parameter with the page shown by the screen help item.
* @param results output parameter for the allocated objects, result[0] is the menu, [1] = help item, [2] = screen help item, [3] = about item.
*/

public static void buildHelpMenu(JMenuBar menuBar, String helpUrl, JMenuItem[] results) {
	String url = helpUrl;

	// Create the menu
	JMenu helpMenu = new JMenu("Help");
	helpMenu.setMnemonic('H');
	// The glue takes all spare width, which pushes the help menu to the right end of the bar.
	menuBar.add(Box.createHorizontalGlue());
	menuBar.add(helpMenu);

	// Create the screen help item
	JMenuItem screenHelp = new JMenuItem("Screen Help", KeyEvent.VK_S);
	// Ctrl+H opens the page given by helpUrl, not the general help.
	screenHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
	screenHelp.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			HelpViewer.showPage(url);
		}
	});
	helpMenu.add(screenHelp);

	// Create the help item
	JMenuItem help = new JMenuItem("Help", KeyEvent.VK_H);
	help.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			HelpViewer.showHelp();
		}
	});
	helpMenu.add(help);

	// Create the about item
	helpMenu.insertSeparator(2);
	// The separator at index 2 falls after the first two items, Screen Help and Help, so it sits
	// just above About.
	JMenuItem about = new JMenuItem("About ...", KeyEvent.VK_A);
	about.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			AboutDialog.showAboutDialog();
		}
	});
	helpMenu.add(about);

	// Install items
	results[0] = helpMenu;
	// results must hold at least four slots, in the order rebuildHelpMenu reads them back.
	results[1] = help;
	results[2] = screenHelp;
	results[3] = about;
}

/**
* Rebuilds the help menu.
*
* @param helpUrl input parameter with the page shown by the screen help item.
*/

public void rebuildHelpMenu(String helpUrl) {
	JMenuItem[] args = new JMenuItem[4];
	args[0] = helpMenu;
	args[1] = helpItem;
	args[2] = screenHelpItem;
	args[3] = aboutItem;
	// buildHelpMenu overwrites all four slots, so the old values passed in are not read; the
	// fields then take the new objects.
	buildHelpMenu(this, helpUrl, args);
	helpMenu = (JMenu)args[0];
	helpItem = args[1];
	screenHelpItem = args[2];
	aboutItem = args[3];
}

/**
* Inserts an item to the Help menu at the specified position.
*
* @param item input parameter containing a JMenuItem, or null for a separator.
* @param position input parameter specifying the position for the new menu item.
*/

public void insertHelpItem(JMenuItem item, int position) {
	// The help menu must be built first; helpMenu is null before that.
	if (item == null) {
		helpMenu.insertSeparator(position);
	} else {
		helpMenu.insert(item, position);
	}
}

/**
* Refreshes the help menu. Removes the menu and rebuilds from scratch.
*
* @param helpUrl input parameter with the page shown by the screen help item.
*/

public void refreshHelpMenu(String helpUrl) {
	// The old menu is removed first so the bar does not show two Help menus.
	remove(helpMenu);
	rebuildHelpMenu(helpUrl);
}

/**
* Builds the File menu and appends the quit item.
*
* @param mainFrame input parameter, true for a Quit item, false for a Close item.
*/

private void buildFileMenu(boolean mainFrame) {
	fileMenu = new JMenu("File");
	fileMenu.setMnemonic('F');
	add(fileMenu);

	// Add the menu item
	if (mainFrame) {
		quitItem = new JMenuItem("Quit", KeyEvent.VK_Q);
	} else {
		quitItem = new JMenuItem("Close", KeyEvent.VK_C);
	}
	// Quit and Close both use Ctrl+Q.
	quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
	fileMenu.add(quitItem);
}

/**
* Builds the Action menu and appends the raise window item.
*/

private void buildActionMenu() {
	actionMenu = new JMenu("Action");
	actionMenu.setMnemonic('A');
	add(actionMenu);

	// Add the menu item
	raiseItem = new JMenuItem("Raise Main Window");
	raiseItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
	actionMenu.add(raiseItem);

	// Disable the item when no main frame is registered
	ScmBaseFrame main = (ScmBaseFrame)ScmCompManager.locate(ScmCompManager.keyMainDisplay);
	if (main == null) {
		raiseItem.setEnabled(false);
	} else {
		// Allocate a listener
		raiseItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				raiseMainWindow();
			}
		});
	}
}

/**
* Clears the mnemonic on the File menu.
*/

public void clearFileMnemonic() {
	// A mnemonic of 0 removes the keyboard mnemonic.
	fileMenu.setMnemonic(0);
}

/**
* Clears the mnemonic on the Action menu.
*/

public void clearActionMnemonic() {
	actionMenu.setMnemonic(0);
}

/**
* Raises the main window and sets its focus.
*/

static public void raiseMainWindow() {
	// Assumes a main frame is registered. setState restores it from iconified before it is shown
	// and focused.
	ScmBaseFrame main = (ScmBaseFrame)ScmCompManager.locate(ScmCompManager.keyMainDisplay);
	main.setState(JFrame.NORMAL);
	main.show();
	main.requestFocus();
}

}
