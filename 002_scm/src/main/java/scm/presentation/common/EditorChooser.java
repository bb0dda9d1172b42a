/*
 * Lets the user pick an editor command for one file from a list shown inside a JOptionPane, then
 * reports which button closed the dialog. Construction builds the radio group and the list, and
 * fills the shared matchingCommands vector through buildEditorCommands. CommandListModel reads
 * that vector live, and the radio buttons rebuild it. A caller then runs chooseEditor or
 * chooseCheckOutEditor, which add that mode's buttons and create optionPane. Each button stores
 * itself as the pane's value, which closes the dialog. The caller compares the returned object
 * using the isXButton methods and reads getSelectedEditor.
 */
package scm.presentation.common;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import scm.Scm;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmMainTable;
import scm.presentation.ScmTreeComponent;
import scm.transport.EditCommand_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.ParsePerms;
import scm.utilities.ScmCompManager;

public class EditorChooser
{
  /**
   * Parent for the dialog; when null, the main display from the component manager is used instead.
   */
  private JFrame 
    owner;
  
  /**
   * Explicit file name; when set, it is matched instead of any selection, and it disables the
   * write check-out buttons.
   */
  private String 
    fileName;
  
  /**
   * Optional descriptor; when present, its type decides the default editor and it is used ahead of
   * any tree or table selection.
   */
  private FileDescriptor_d
    descriptor;
  
  /**
   * Package-visible so EditorListMouseHandler can map clicks to rows and press buttons.
   */
  JList 
    editorList;

  /**
   * Listed first when the file is not binary or all executables are shown, so getSelectedEditor
   * can return this exact string.
   */
  public static final String
    DEFAULT_EDITOR_NAME = "SolroTor Default Editor";
  
  /**
   * Names shown in the list; null when no file could be found, which the list model treats as an
   * empty list.
   */
  private Vector 
    matchingCommands;

  private JPanel
    radioPanel;

  private JRadioButton 
    matchingRadio,
    allRadio;

  /**
   * Null until one of the init*Buttons methods runs; button listeners check for null before
   * setting the value that closes the dialog.
   */
  private JOptionPane 
    optionPane;

  /**
   * After initOpenEditButtons only one of these two is non-null, and EditorListMouseHandler relies
   * on that to choose the button a double click presses.
   */
  AlignButton 
    openButton,
    editButton;

  private AlignButton
    commonButton,
    uncommonButton,
    concurrentButton,
    cancelButton;

  public EditorChooser(JFrame owner, String fileName) {
    this.owner = owner;
    this.fileName = fileName;
    initEditorSelector(); 
  }
  
  public EditorChooser(JFrame owner, FileDescriptor_d descriptor) {
    this.owner = owner;
    this.descriptor = descriptor;
    this.fileName = descriptor.cFile;
    initEditorSelector(); 
  }

  /**
   * With neither a name nor a descriptor, the file comes from the current tree or table selection.
   */
  public EditorChooser() {
    initEditorSelector();    
  }

  /**
   * Builds the two-row radio group, fills the list and sizes its scroll pane; the buttons are
   * added later by whichever mode is chosen.
   */
  private void initEditorSelector() {
    radioPanel = new JPanel(new GridBagLayout());

    ButtonGroup bGroup = new ButtonGroup();
    matchingRadio = new JRadioButton("Matching executables");
    allRadio      = new JRadioButton("All executables");

    bGroup.add(matchingRadio);
    bGroup.add(allRadio);

    matchingRadio.setSelected(true);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill      = GridBagConstraints.BOTH;
    gbc.insets    = new Insets(1, 0, 1, 1);
    gbc.gridx     = 0;                                // 1st component, col 0,
    gbc.gridy     = 0;                                //                row 0
    gbc.weightx   = 0.0;                              // No horizontal stretch
    gbc.weighty   = 0.0;                              // No vertical stretch
    // gridwidth -1 and 0 are GridBagConstraints.RELATIVE and REMAINDER.
    gbc.gridwidth = -1;                               // Next to last in this row
    gbc.gridheight= 1;
    radioPanel.add(matchingRadio, gbc);

    gbc.gridx     = 1;                                // 2nd component, col 1, 
    gbc.weightx   = 1.0;                              // Expand horizontally
    gbc.gridwidth  = 0;                               // goes to end of  row
    // The glue takes all spare width (weightx 1), so the radio button stays at the left edge.
    radioPanel.add(Box.createHorizontalGlue(), gbc);  // and push next to left
    
    gbc.gridy      = 1;                               //                row 1
    gbc.gridx      = 0;                               // Col 0
    gbc.weightx    = .0;                              // No horizontal stretch
    gbc.gridheight = 1;
    gbc.gridwidth  = -1;
    radioPanel.add(allRadio, gbc);          

    gbc.gridx      = 1;
    gbc.weightx    = 1.0;                             // Expand horizontally
    gbc.gridwidth  = 0;                               // End of row
    radioPanel.add(Box.createHorizontalGlue(), gbc);
    

    matchingCommands = buildEditorCommands();

    editorList = new JList(new CommandListModel());
    
    JScrollPane scrollPane = new JScrollPane(editorList);

    // Measures the preferred size with the vertical scrollbar shown, then fixes that size, so the
    // pane keeps the same width whether or not the scrollbar later appears.
    editorList.setVisibleRowCount(5);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.validate();
    Dimension preferredSize = scrollPane.getPreferredSize();
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setPreferredSize(preferredSize);
    
    gbc.gridx      = 0;                               // 1st column,
    // Column 1 of this row is left free; initCheckOutButtons places its column of buttons there.
    gbc.gridy      = 2;                               // 3rd row !!!
    gbc.gridwidth  = -1; 
    gbc.gridheight = GridBagConstraints.REMAINDER;    // End of column.
    gbc.weightx    = 1.0;    
    gbc.weighty    = 1.0;
    gbc.insets     = new Insets(1, 1, 1, 1);
    radioPanel.add(scrollPane, gbc);

    // Both radios rebuild the list the same way, because buildEditorCommands reads which radio is
    // selected.
    matchingRadio.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        matchingCommands = buildEditorCommands();
        ((CommandListModel)editorList.getModel()).refresh();
      }
    });

    allRadio.addActionListener(new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        matchingCommands = buildEditorCommands();
        ((CommandListModel)editorList.getModel()).refresh();
      }
    });

  }

  /**
   * Open mode gets an Open button and edit mode an Edit button. The other field is set to null, so
   * the mouse handler and the isXButton checks see only the button shown.
   */
  private void initOpenEditButtons(boolean open) {
    if(open) {
      URL openURL = Scm.class.getResource("images/CheckOutRead.gif");
      ImageIcon openIcon = new ImageIcon(openURL);
      editButton   = null;
      openButton = new AlignButton(openIcon, "Open");
      openButton.setToolTipText("Open file with selected editor");
      
      openButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (optionPane != null) {
            optionPane.setValue(openButton);
          }
        }
      });

    }
    else {
      URL editURL = Scm.class.getResource("images/CheckOutWrite.gif");
      ImageIcon editIcon = new ImageIcon(editURL);
      openButton   = null;
      editButton = new AlignButton(editIcon, "Edit");
      editButton.setToolTipText("Continue the selected edit");

      editButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (optionPane != null) {
            optionPane.setValue(editButton);
          }
        }
      });
    }

    URL cancelURL = Scm.class.getResource("images/Exit.gif");
    ImageIcon cancelIcon = new ImageIcon(cancelURL);
    cancelButton = new AlignButton(cancelIcon, "Cancel");
    cancelButton.setToolTipText("Cancel this operation");

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (optionPane != null) {
          optionPane.setValue(cancelButton);
        }
      }
    });

    // Add an event listener to capture a double click
    editorList.addMouseListener(new EditorListMouseHandler(this));

    // A one-row GridLayout adds columns as needed, putting the two buttons side by side with a
    // 10-pixel gap.
    JPanel buttonPanel = new JPanel(new GridLayout(1, 1, 10, 0));
    if (editButton != null) {
      buttonPanel.add(editButton);
    }
    else {
      buttonPanel.add(openButton);
    }
    buttonPanel.add(cancelButton);

    // Passing the panel as the only option replaces the pane's standard buttons with these custom
    // ones.
    Object [] buttons = { buttonPanel };
    optionPane = new JOptionPane(radioPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, buttons);
  } 

  /**
   * Adds a column of four actions next to the list, plus a Cancel option. Each action refuses to
   * close the dialog until an editor row is selected.
   */
  private void initCheckOutButtons() {
   
    URL openURL = Scm.class.getResource("images/CheckOutRead.gif");
    ImageIcon openIcon = new ImageIcon(openURL);
    openButton = new AlignButton(openIcon, "Read-Only");
    openButton.setHorizontalAlignment(SwingConstants.LEFT);

    openButton.setToolTipText("Open Read-Only");

    URL checkOutURL = Scm.class.getResource("images/CheckOutWrite.gif");
    ImageIcon checkOutIcon = new ImageIcon(checkOutURL);
    
    uncommonButton = new AlignButton(checkOutIcon, "Uncommon");
    uncommonButton.setHorizontalAlignment(SwingConstants.LEFT);
    uncommonButton.setToolTipText("<html>Check-out this file with Write access and<br>uncommon it into the current generic");
    
    commonButton = new AlignButton(checkOutIcon, "Common");
    commonButton.setHorizontalAlignment(SwingConstants.LEFT);
    commonButton.setToolTipText("<html>Check-out this file with Write access and<br>leave it common to all its generics");

    concurrentButton = new AlignButton(checkOutIcon, "Concurrent");
    concurrentButton.setHorizontalAlignment(SwingConstants.LEFT);
    concurrentButton.setToolTipText("Check-out this file for common concurrent Write access");

    URL cancelURL = Scm.class.getResource("images/Exit.gif");
    ImageIcon cancelIcon = new ImageIcon(cancelURL);
    cancelButton = new AlignButton(cancelIcon, "Cancel");
    cancelButton.setToolTipText("Cancel this operation");

    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (optionPane != null) {
          
          // Index -1 means no row is selected; the error is shown and the dialog stays open.
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane,"Please select an editor to use");
            return;
          }
          
          optionPane.setValue(openButton);
        }
      }
    });

    uncommonButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (optionPane != null) {
          
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane,"Please select an editor to use");
            return;
          }
          
          optionPane.setValue(uncommonButton);
        }
      }
    });

    commonButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (optionPane != null) {
          
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane,"Please select an editor to use");
            return;
          }
          
          optionPane.setValue(commonButton);
        }
      }
    });

    concurrentButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (optionPane != null) {
          
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane,"Please select an editor to use");
            return;
          }
          
          optionPane.setValue(concurrentButton);
        }
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (optionPane != null) {
          optionPane.setValue(cancelButton);
        }
      }
    });

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx      = 1;                               // 2nd column,
    gbc.gridy      = 2;                               // 3rd row !!!
    gbc.gridwidth  = GridBagConstraints.REMAINDER; 
    gbc.gridheight = 1;
    gbc.weightx    = 0.0;                             // No horizontal stretch
    gbc.weighty    = 0.0;                             // No vertical stretch
    gbc.insets     = new Insets(1, 5, 1, 1);
    // Four rows and one column, so the actions stack vertically beside the list.
    JPanel buttonPanel = new JPanel(new GridLayout(4, 1));
    buttonPanel.add(openButton);
    buttonPanel.add(uncommonButton);
    buttonPanel.add(commonButton);
    buttonPanel.add(concurrentButton);

    radioPanel.add(buttonPanel, gbc);

    ScmMainProjBar scmMainProjBar = (ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar);
    //  
    //  Permissions decide what you can do:
    //
    ParsePerms perms = null;
    if (scmMainProjBar != null) {
      perms = scmMainProjBar.getProjectPerms();
    }

    // Write check-out stays enabled when no permissions are available. Only permissions that are
    // present and lack the check-out flag disable it.
    if (perms != null && !perms.IsCheckOutFilesSet()) {
      uncommonButton.setEnabled(false);
      commonButton.setEnabled(false);
      concurrentButton.setEnabled(false);
    }
    else {
      uncommonButton.setEnabled(true);
      commonButton.setEnabled(true);
      concurrentButton.setEnabled(true);
    }

    // A non-null fileName disables the write actions whatever the permissions allow, leaving only
    // Read-Only and Cancel.
    if (fileName != null) {
      uncommonButton.setEnabled(false);
      commonButton.setEnabled(false);
      concurrentButton.setEnabled(false);
    }

    JPanel cancelPanel = new JPanel(new GridLayout(1, 1, 0, 0));
    cancelPanel.add(cancelButton);
      
    Object [] buttons = { cancelPanel };
    optionPane = new JOptionPane(radioPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, buttons);
  }

  /**
   * Shows the modal dialog and returns the value the pane holds after it closes, normally the
   * button a listener stored.
   */
  public Object chooseEditor(boolean open) {
    // Configure the selector to have the 'Open' or
    // 'Continue Edit' buttons.
    initOpenEditButtons(open);
    
    // Create and show the dialog.
    if (owner == null) {
      ScmMainDisplay main = (ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
      JDialog dialog = optionPane.createDialog(main, "Select desired editor");
      // JOptionPane.createDialog returns a modal dialog, so show blocks until a button sets the
      // value and the pane hides the dialog.
      dialog.show();
    }
    else {
      JDialog dialog = optionPane.createDialog(owner, "Select desired editor");
      dialog.show();
    }

    return optionPane.getValue();
  }

  public Object chooseCheckOutEditor() {
    
    // Configure the selector to have the 'Check-Out Read-Only',
    // 'Check-Out Uncommon', 'Check-Out Common', 'Check-Out Concurrent'
    // and 'Cancel' buttons.
    initCheckOutButtons();
    
    // Create and show the dialog.
    if (owner == null) {
      ScmMainDisplay main = (ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
      JDialog dialog = optionPane.createDialog(main, "Select desired editor");
      dialog.show();
    }
    else {
      JDialog dialog = optionPane.createDialog(owner, "Select desired editor");
      dialog.show();
    }

    return optionPane.getValue();
  }

  /**
   * Returns the names of the editor commands offered for the target file, or null if no file can
   * be found.
   */
  private Vector buildEditorCommands() {


    // Determine the file to be edited.
    FileDescriptor_d fd = null;

    // Resolution order: the descriptor first, then, only when no file name was given, the tree
    // selection, then the main table selection.
    if (descriptor != null) {
      fd = descriptor;
    }
    else if (fileName == null) {
      //  First, attempt to get the file from the folder view.
      ScmTreeComponent tree = (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
      fd = tree.getSelectedFile();
      
      if (fd == null) {
        //  Next, attempt to get the file from the main table.
        ScmMainTable table = (ScmMainTable) ScmCompManager.locate(ScmCompManager.keyMainTable);
        fd = table.getSelectedItemFileDescriptor();
        
        if (fd == null) {
          // A null result makes the list empty through CommandListModel.getSize.
          return(null);
        }
      }
    }

    // Get the preference descriptor.
    Pref_d pd = (Pref_d) ScmCompManager.locate(ScmCompManager.keyPreferences);
    
    // Get the collection of all edit commands.
    Vector all = null;

    // Without stored preferences, the default editor is the only entry that can be offered.
    if (pd != null) {
      all = pd.cEditorCmdLines;
    }
    else {
      all = new Vector();
    }
    
    // Create a vector to hold the matching commands.
    Vector matching = new Vector();
    String name = "";
    
    // Add the default to the front of the list
    if (allRadio.isSelected() || (fd != null && fd.cFileType != FileDescriptor_d.FILE_TYPE_BINARY)) {
      matching.add(DEFAULT_EDITOR_NAME);
    }
    
    //  Use the explicit file name when one was given
    String cFileName;
    // fd is non-null here whenever fileName is null, because the branches above either set it or
    // returned.
    if (fileName == null) {
      cFileName = fd.cFile;
    } else {
      cFileName = fileName;
    }

    // Add the names of all commands whose expressions match the selected file.
    for (int i = 0 ; i < all.size() ; i++) {
      
      EditCommand_d ed = (EditCommand_d) all.elementAt(i);

      // All executables lists every command and ignores its expression.
      if (allRadio.isSelected()) {
        matching.add(ed.getName());
      }
      else {
	RE globRE = null;
	try {
	  // Detects expressions that start with a dot followed by a letter or digit.
	  globRE = new RE("^\\.[A-Za-z0-9]", RE.REG_ICASE | RE.REG_MULTILINE, RESyntax.RE_SYNTAX_EGREP);
	}
	catch (REException reExc) {}
	// Expressions starting with an extension (like ".c|.h") are matched as file suffixes
	if (globRE.getMatch(ed.getRegExp()) != null
        ) {
          // Suffix lists are split on '|' and compared with endsWith, which is case-sensitive.
          // Matching ".c|.h" against "main.h" gives [".c", ".h"] and adds the name on the ".h"
          // match, while "MAIN.H" does not match.
          String re[] = null;
          if (ed.getRegExp().indexOf('|') == -1)
            {
              re = new String[1];
              re[0] = ed.getRegExp();
            }
          else
            {
              re = ((String)ed.getRegExp()).split("\\|");
            }
          for(int j=0;j<re.length;j++)
            {
              if(cFileName.endsWith(re[j]))
                {
                  matching.add(ed.getName());
                }
            }
	}
	else {
	  RE re = null;
	  try {
	    // Other expressions are egrep-style and case-insensitive, and they match anywhere in the
	    // name unless anchored. An expression that fails to compile is skipped.
	    re = new RE(ed.getRegExp(), RE.REG_ICASE | RE.REG_MULTILINE, RESyntax.RE_SYNTAX_EGREP);
	  }
	  catch (REException reExc) {
	    continue;
	  }
	  if (re.getMatch(cFileName) != null) {
	    matching.add(ed.getName());
	  }
	}
      }
    }

    return(matching);
  }

  /**
   * The same live vector the list model reads; may be null.
   */
  public Vector getCommands() {
    return(matchingCommands);
  }

  /**
   * Null when no row is selected; otherwise a command name or DEFAULT_EDITOR_NAME.
   */
  public String getSelectedEditor() {
    return((String)editorList.getSelectedValue());
  }

  /**
   * Each of these is an identity test against the object returned by chooseEditor or
   * chooseCheckOutEditor.
   */
  public boolean isCancelButton(Object button) {
    return button == cancelButton;
  }

  public boolean isEditButton(Object button) {
    return button == editButton;
  }

  public boolean isOpenButton(Object button) {
    return button == openButton;
  }

  public boolean isUncommonButton(Object button) {
    return button == uncommonButton;
  }

  public boolean isCommonButton(Object button) {
    return button == commonButton;
  }

  public boolean isConcurrentButton(Object button) {
    return button == concurrentButton;
  }

  /**
   * Reads getCommands on every call, so replacing matchingCommands and calling refresh is enough
   * to update the list.
   */
  private class CommandListModel
    extends AbstractListModel
  {
    private CommandListModel() {
    }

    public int getSize() {
      if (getCommands() == null) {
        return(0);
      }
      
      return(getCommands().size());
    }

    public Object getElementAt(int index) {
      return(getCommands().elementAt(index));
    }

    public void refresh() {
      // With an empty list, this fires for the range 0 to -1.
      fireContentsChanged(this,0,getSize() - 1);
    }
  }

}
