package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import scm.utilities.SCMEnv;

/** A text editor which produces HTML-formatted text, with controls for bold,
  * underline, italics, lists and font color.
 */
public class HtmlEditor implements ActionListener
{
  // BEGIN static attributes

  public static HtmlEditor instance = null;

  // END static attributes

  // BEGIN attributes

  private JPanel editorPanel = null;
  private JScrollPane scrollPane = null;
  JTextPane textPane = null;
  private AlignButton okButton = null;
  private AlignButton cancelButton = null;
  private String title = "";
  private Frame owner = null;
  private JDialog dialog = null;

  private AlignButton boldButton = null;
  private AlignButton underlineButton = null;
  private AlignButton italicButton = null;
  private AlignButton indentButton = null;
  private AlignButton outdentButton = null;
  private AlignButton colorButton = null;

  private JRadioButton newListRadio;
  private JRadioButton bulletRadio;
  private JComboBox bulletStyleCombo;
  private JRadioButton numberedRadio;
  private JComboBox numberStyleCombo;
  private JRadioButton joinAboveRadio;
  private JRadioButton joinBelowRadio;
  private JRadioButton joinBothRadio;

  private GridBagLayout layout = null;
  private GridBagConstraints constraints = null;

  private int height = 0;
  private int width = 0;
  private boolean confirmed = false;

  private int listType = -1;
  private int listFlags = NO_LIST_FLAG;
  private int prevListEndPos = -1;
  private int prevListStartPos = -1;

  private static final int NO_LIST_FLAG = 0;
  private static final int JOIN_ABOVE = 1;
  private static final int JOIN_BELOW = 2;

  private static final int DISC_LIST = 16;
  private static final int CIRCLE_LIST = 32;
  private static final int SQUARE_LIST = 64;
  private static final int DECIMAL_LIST = 128;
  private static final int LOWER_ALPHA_LIST = 256;
  private static final int UPPER_ALPHA_LIST = 512;
  private static final int LOWER_ROMAN_LIST = 1024;
  private static final int UPPER_ROMAN_LIST = 2048;

  private static String LIST_INC_MARKER = "SOLROTOR_LIST_INC";
  private static String LIST_DEC_MARKER = "SOLROTOR_LIST_DEC";
  private static String COLOR_START_MARKER = "SOLROTOR_COLOR_START";
  private static String COLOR_END_MARKER = "SOLROTOR_COLOR_END";

  private static String DISC_LABEL = "Disc";
  private static String CIRCLE_LABEL = "Circle";
  private static String SQUARE_LABEL = "Square";
  private static String NUMERIC_LABEL = "1. Numeric";
  private static String LOWER_ALPHA_LABEL = "a. Lower-case alpha";
  private static String UPPER_ALPHA_LABEL = "A. Upper-case alpha";
  private static String LOWER_ROMAN_LABEL = "i. Lower-case roman";
  private static String UPPER_ROMAN_LABEL = "I. Upper-case roman";

  // END attributes

  // BEGIN constructors

  public HtmlEditor(int width, int height)
  {
    this.width = width;
    this.height = height;
    initComponents();
    instance = this;
  }

  public HtmlEditor(String title, Frame owner,
      int width, int height)
  {
    this.title = title;
    this.owner = owner;
    this.width = width;
    this.height = height;
    initComponents();
    instance = this;
  }

  // END constructors

  // BEGIN core methods

  public int show()
  {
    return showWithText("");
  }

  public int showWithText(String initialText)
  {
    textPane.setText(initialText);
    textPane.setCaretPosition(0);

    dialog = new JDialog(owner, title, true);
    dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    layout = new GridBagLayout();

    JPanel panel = new JPanel(layout);
    dialog.setContentPane(panel);

    constraints = new GridBagConstraints();

    constraints.gridx = 0;  constraints.gridy = 0;
    constraints.weightx = 100;  constraints.weighty = 100;
    constraints.insets = new Insets(10,10,4,10);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    panel.add(editorPanel, constraints);

    constraints.weightx = 1;  constraints.weighty = 0;
    constraints.gridx = 0;  constraints.gridy = 2;
    constraints.gridwidth = 1;

    constraints.insets = new Insets(0,0,8,0);

    Component glue1 = Box.createHorizontalGlue();
    layout.setConstraints(glue1, constraints);
    panel.add(glue1);

    constraints.weightx = 0;  constraints.weighty = 0;
    constraints.gridx = 1;  constraints.gridy = 2;
    constraints.gridwidth = 1;
    okButton = new AlignButton("Ok");
    layout.setConstraints(okButton, constraints);
    panel.add(okButton);

    constraints.weightx = 0;  constraints.weighty = 0;
    constraints.gridx = 2;  constraints.gridy = 2;
    constraints.gridwidth = 1;

    Component spacer = Box.createHorizontalStrut(5);
    layout.setConstraints(spacer, constraints);
    panel.add(spacer);

    constraints.weightx = 0;  constraints.weighty = 0;
    constraints.gridx = 3;  constraints.gridy = 2;
    constraints.gridwidth = -1;
    cancelButton = new AlignButton("Cancel");
    layout.setConstraints(cancelButton, constraints);
    panel.add(cancelButton);

    constraints.weightx = 1;  constraints.weighty = 0;
    constraints.gridx = 4;  constraints.gridy = 2;
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    Component glue2 = Box.createHorizontalGlue();
    layout.setConstraints(glue2, constraints);
    panel.add(glue2);

    Dimension buttonDim = new Dimension(75,23);
    okButton.setPreferredSize(buttonDim);
    cancelButton.setPreferredSize(buttonDim);

    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        confirmed = true;
        dialog.setVisible(false);
      }
    } );

    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        confirmed = false;
        dialog.setVisible(false);
      }
    } );

    dialog.setTitle(title);
    dialog.setSize(width, height);
    dialog.setLocation(owner.getX() + (owner.getWidth()/2 - width/2),
        owner.getY() + (owner.getHeight()/2 - height/2));
    dialog.setVisible(true);

    if (confirmed)
    {
      return 0;
    }
    else
    {
      return 2;
    }
  }

  /** Creates and lays out all window components.  Declares listeners for
    * all the components.
   */
  private void initComponents()
  {
    editorPanel = new JPanel(new GridBagLayout());

    constraints = new GridBagConstraints();

    boldButton = new AlignButton(" B ");
    boldButton.setFont(boldButton.getFont().deriveFont(Font.BOLD));
    boldButton.setToolTipText("Bold");
    boldButton.setFocusable(false);

    underlineButton = new AlignButton(" U ");
    underlineButton.setToolTipText("Underline");
    underlineButton.setFocusable(false);

    italicButton = new AlignButton(" I ");
    italicButton.setFont(italicButton.getFont().deriveFont(Font.ITALIC));
    italicButton.setToolTipText("Italics");
    italicButton.setFocusable(false);

    indentButton = new AlignButton(" List >> ");
    indentButton.setToolTipText("Add List Indentation");
    indentButton.setFocusable(false);

    outdentButton = new AlignButton(" List << ");
    outdentButton.setToolTipText("Remove List Indentation");
    outdentButton.setFocusable(false);

    colorButton = new AlignButton(" Color ... ");
    colorButton.setToolTipText("Set Font Color");
    colorButton.setFocusable(false);

    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridx = 0;  constraints.gridy = 0;

    constraints.insets = new Insets(4,4,4,4);
    constraints.anchor = GridBagConstraints.WEST;

    editorPanel.add(boldButton, constraints);
    constraints.gridx++;

    editorPanel.add(underlineButton, constraints);
    constraints.gridx++;

    editorPanel.add(italicButton, constraints);
    constraints.gridx++;

    editorPanel.add(indentButton, constraints);
    constraints.gridx++;

    editorPanel.add(outdentButton, constraints);
    constraints.gridx++;

    editorPanel.add(colorButton, constraints);
    constraints.gridx++;

    constraints.weightx = 1;
    editorPanel.add(Box.createHorizontalStrut(10), constraints);

    constraints.gridx = 0;
    constraints.gridy++;

    constraints.weighty = 1;
    constraints.insets = new Insets(4,4,4,4);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    textPane = new JTextPane();
    textPane.setContentType("text/html");
    scrollPane = new JScrollPane(textPane);
    editorPanel.add(scrollPane, constraints);

    boldButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        toggleBold();
      }
    } );

    underlineButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        toggleUnderline();
      }
    } );

    italicButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        toggleItalic();
      }
    } );

    indentButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        increaseListIndent();
      }
    } );

    outdentButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        decreaseListIndent();
      }
    } );

    colorButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        changeColor();
      }
    } );

    textPane.addKeyListener(new HtmlEditorKeyListener(this));
  }

  // END core methods

  // BEGIN get/set methods

  public void setText(String pText)
  {
    textPane.setText(pText);
  }

  public void moveCaret(int pPos)
  {
    textPane.setCaretPosition(pPos);
  }

  public void setEditorFont(Font pFont)
  {
    if (textPane != null)
    {
      textPane.setFont(pFont);
    }
  }

  public JPanel getEditorPanel()
  {
    return editorPanel;
  }

  public JTextPane getTextPane()
  {
    return textPane;
  }

  /** Determines if the position of the newline marker is (or could be) in
    * the middle of a list.
   */
  final boolean isInListItem(String pText)
  {
    // Answer defaults to no
    boolean answer = false;

    int listNesting = 0;

    // Start at the position of the newline marker
    int selectionStart = pText.indexOf("SOLROTOR_NEWLINE");

    // Parse backwards looking for list tags that surround the marker
    // (but do it in a nest-aware manner)
    while (selectionStart >= 0)
    {
      if (pText.charAt(selectionStart) == '<')
      {
        // Look ahead for next tag (and get a slice with that length - if
        // extra characters are grabbed, they are not an issue)
        String tagString = pText.substring(selectionStart, selectionStart+5);

        // If a close list was found, we'll have to get over it
        if (tagString.startsWith("</ul>") || tagString.startsWith("</ol>"))
        {
          listNesting++;
        }

        // If an open list was found, it surrounds the marker unless it
        // matches a close list found before
        else if (tagString.startsWith("<ul") || tagString.startsWith("<ol"))
        {
          if (listNesting == 0)
          {
            answer = true;
            break;
          }
          else listNesting--;
        }

        // Look for open item
        else if ((listNesting == 0) && tagString.startsWith("<li>"))
        {
          answer = true;
          break;
        }
      }

      selectionStart--;
    }

    return answer;

  }

  public String getText()
  {
    return textPane.getText();
  }

  public void toggleBold()
  {
    // Save the current selection range
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();
    int minSelection = Math.min(selectionStart,selectionEnd);
    // Allow the attributes of the character at the left edge of the cursor
    // to change the current attribute settings
    textPane.setCaretPosition(minSelection);
    boolean doBold = !StyleConstants.isBold(
        textPane.getCharacterAttributes());
    // Restore (possibly modified) selection range
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);

    SimpleAttributeSet set = new SimpleAttributeSet();
    StyleConstants.setBold(set, doBold);
    textPane.setCharacterAttributes(set, false);
    textPane.requestFocus();
  }

  public void toggleUnderline()
  {
    // Save the current selection range
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();
    int minSelection = Math.min(selectionStart,selectionEnd);
    // Allow the attributes of the character at the left edge of the cursor
    // to change the current attribute settings
    textPane.setCaretPosition(minSelection);
    boolean doUnderline = !StyleConstants.isUnderline(
        textPane.getCharacterAttributes());
    // Restore (possibly modified) selection range
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);

    SimpleAttributeSet set = new SimpleAttributeSet();
    StyleConstants.setUnderline(set, doUnderline);
    textPane.setCharacterAttributes(set, false);
    textPane.requestFocus();
  }

  public void toggleItalic()
  {
    // Save the current selection range
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();
    int minSelection = Math.min(selectionStart,selectionEnd);
    // Allow the attributes of the character at the left edge of the cursor
    // to change the current attribute settings
    textPane.setCaretPosition(minSelection);
    boolean doItalic = !StyleConstants.isItalic(
        textPane.getCharacterAttributes());
    // Restore (possibly modified) selection range
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);

    SimpleAttributeSet set = new SimpleAttributeSet();
    StyleConstants.setItalic(set, doItalic);
    textPane.setCharacterAttributes(set, false);
    textPane.requestFocus();
  }

  /** Puts the selected text into a list, either a new one of the chosen
    * type or one joined with the list directly above and/or below it, as
    * chosen by the user.
   */
  public void increaseListIndent()
  {
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    String originalText = textPane.getText();
    // Insert marker strings at the selection start and selection end, so
    // that the selection can be found in the HTML text by parsing around
    // those markers.
    textPane.setSelectionEnd(selectionStart);
    textPane.replaceSelection(LIST_INC_MARKER);
    textPane.setSelectionStart(selectionEnd + LIST_INC_MARKER.length());
    textPane.setSelectionEnd(selectionEnd + LIST_INC_MARKER.length());
    textPane.replaceSelection(LIST_DEC_MARKER);

    String newText = textPane.getText();
    debugLog(1, "Start of listInc, newText={" + newText + "}");

    // Put back the original text, so that the altered text string can be
    // manipulated in the code below
    textPane.setText(originalText);

    // Ask user if they want to create a new list or join an existing list
    int desiredListType = chooseListType(detectListType(newText));

    // Restore originally selected text
    if (desiredListType == -1)
    {
      textPane.setSelectionStart(selectionStart);
      textPane.setSelectionEnd(selectionEnd);
      return;
    }

    // Gather some basic info about what the selected text surrounds
    int prevMarkerPos = newText.indexOf(LIST_INC_MARKER);
    int nextMarkerPos = newText.indexOf(LIST_DEC_MARKER);

    int prevMarkerEnd = -1;
    boolean lookingForFont = false;

    // Scan backwards from the start marker over the tags that open the
    // current line
    int scanPos = prevMarkerPos - 1;
    while (scanPos >= 0)
    {
      char tempC = newText.charAt(scanPos);

      if (! Character.isWhitespace(tempC))
      {
        if (tempC == '>')
        {
          // This is the end of a tag, and the next '<' should be examined.
          lookingForFont = true;
          prevMarkerEnd = scanPos;
        }
        else if (tempC == '<')
        {
          String tagText = newText.substring(scanPos, prevMarkerEnd + 1);

          // An opening <p> or <li> is removed, the list item replaces it
          if (tagText.equals("<p>") ||
              tagText.startsWith("<p ") ||
              tagText.equals("<li>"))
          {
            newText = newText.substring(0, scanPos) +
                newText.substring(prevMarkerPos);
            int tempPos = prevMarkerPos - scanPos;
            prevMarkerPos = scanPos;
            nextMarkerPos -= tempPos;
            break;
          }
          // Stop scanning at the end of a list or paragraph, or at a line
          // break
          if (tagText.equals("</ul>") ||
              tagText.equals("</ol>") ||
              tagText.equals("</p>") ||
              tagText.equals("<br>"))
          {
            break;
          }
          else if (tagText.startsWith("<font ") ||
              tagText.equals("<b>") ||
              tagText.equals("<i>") ||
              tagText.equals("<u>"))
          {
            // Move the start marker in front of font tags, so that they end
            // up inside the list item.  Note: need to continue looking for a
            // <li>
            newText = newText.substring(0, scanPos) +
                LIST_INC_MARKER + tagText +
                newText.substring(prevMarkerEnd + LIST_INC_MARKER.length()+1);
            prevMarkerPos = scanPos;
            lookingForFont = false;
          }
        }
        else if (! lookingForFont)
        {
          // Text found left of the selection, don't touch anything more
          break;
        }
      }
      scanPos--;
    }

    // Turn line breaks and paragraph starts inside the selection into list
    // items, and remove paragraph ends
    String[] tempTags = { "<br>" , "<p>" , "<p ", "</p>" };
    for (int scan = 0; scan < tempTags.length; scan++)
    {
      int tempPos = newText.indexOf(tempTags[scan], prevMarkerPos);
      while (tempPos != -1 && tempPos < (nextMarkerPos +
          LIST_DEC_MARKER.length()+4))
      {
        int closeBracketPos = newText.indexOf('>', tempPos);

        // Paragraph ends and tags after the end marker are removed
        if (tempTags[scan].equals("</p>") || (tempPos > nextMarkerPos))
        {
          newText = newText.substring(0, tempPos) +
              newText.substring(closeBracketPos+1);
        }
        else
        {
          newText = newText.substring(0, tempPos) +
              "<li>" + newText.substring(closeBracketPos+1);
        }

        tempPos = newText.indexOf(tempTags[scan], prevMarkerPos);
        // Since the text has been changed, keep track of nextMarkerPos
        // accordingly
        nextMarkerPos = newText.indexOf(LIST_DEC_MARKER);
      }
    }

    // The tags were changed above: find the adjacent lists in the new text
    detectListType(newText);

    // Replace the markers with the tags for the chosen list type or join
    switch (desiredListType)
    {
      case (SQUARE_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ul type=square><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ul>");
        break;
      }
      case (CIRCLE_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ul type=circle><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ul>");
        break;
      }
      case (LOWER_ROMAN_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ol type=i><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ol>");
        break;
      }
      case (UPPER_ROMAN_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ol type=I><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ol>");
        break;
      }
      case (LOWER_ALPHA_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ol type=a><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ol>");
        break;
      }
      case (UPPER_ALPHA_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ol type=A><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ol>");
        break;
      }
      case (DISC_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ul><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ul>");
        break;
      }
      case (DECIMAL_LIST):
      {
        newText = newText.replaceFirst(LIST_INC_MARKER,
            "<ol><li>");
        newText = newText.replaceFirst(LIST_DEC_MARKER,
            "</ol>");
        break;
      }
      case (JOIN_ABOVE):
      {
        String firstPart = newText.substring(0, prevListEndPos);
        String middlePart = newText.substring(prevListEndPos,
            prevMarkerPos + LIST_INC_MARKER.length());
        String lastPart = newText.substring(prevMarkerPos +
            LIST_INC_MARKER.length());

        newText = firstPart + "<li>" + lastPart;

        if (middlePart.startsWith("</ol>"))
        {
          newText = newText.replaceFirst(LIST_DEC_MARKER,
              "</ol>");
        }
        else
        {
          newText = newText.replaceFirst(LIST_DEC_MARKER,
              "</ul>");
        }
        break;
      }
      case (JOIN_BELOW):
      {
        int nextBeginListItemPos = newText.indexOf("<li>",
            prevListStartPos);
        String firstPart = newText.substring(prevListStartPos,
            nextBeginListItemPos);
        String middlePart = newText.substring(0, nextMarkerPos);
        String lastPart = newText.substring(nextBeginListItemPos);

        middlePart = middlePart.replaceFirst(LIST_INC_MARKER, firstPart + "<li>");
        newText = middlePart + lastPart;
        break;
      }
      case (JOIN_ABOVE | JOIN_BELOW):
      {
        int nextBeginListItemPos = newText.indexOf("<li>",
            prevListStartPos);
        String firstPart = newText.substring(0, prevListEndPos);
        String middlePart = newText.substring(prevMarkerPos +
            LIST_INC_MARKER.length(), nextMarkerPos);
        String lastPart = newText.substring(nextBeginListItemPos);

        newText = firstPart + "<li>" + middlePart +
            lastPart;
        break;
      }
      default:
      {
        break;
      }
    }

    textPane.setText(newText);
    debugLog(1, "End of listInc, newText={" + newText + "}");
  }

  private int chooseListType(int pListFlags)
  {
    JPanel button_panel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();

    ButtonGroup radios = new ButtonGroup();
    listFlags = pListFlags;

    constraints.gridx = 0;  constraints.gridy = 0;
    constraints.gridheight = 1; constraints.gridwidth = 2;
    constraints.weightx = 1.0; constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.WEST;

    newListRadio = new JRadioButton("Create New List");
    newListRadio.setSelected(true);
    listType = DISC_LIST;
    radios.add(newListRadio);
    button_panel.add(newListRadio, constraints);

    ButtonGroup newListRadios = new ButtonGroup();

    bulletRadio = new JRadioButton("Bullet List");
    bulletStyleCombo = new JComboBox();
    bulletStyleCombo.setRenderer(new StyleRenderer());
    bulletStyleCombo.addItem(DISC_LABEL);
    bulletStyleCombo.addItem(CIRCLE_LABEL);
    bulletStyleCombo.addItem(SQUARE_LABEL);

    numberedRadio = new JRadioButton("Numbered List");
    numberStyleCombo = new JComboBox();
    numberStyleCombo.addItem(NUMERIC_LABEL);
    numberStyleCombo.addItem(LOWER_ALPHA_LABEL);
    numberStyleCombo.addItem(UPPER_ALPHA_LABEL);
    numberStyleCombo.addItem(LOWER_ROMAN_LABEL);
    numberStyleCombo.addItem(UPPER_ROMAN_LABEL);

    newListRadios.add(bulletRadio);
    newListRadios.add(numberedRadio);

    bulletRadio.setSelected(true);
    numberStyleCombo.setEnabled(false);

    constraints.gridy++; constraints.gridwidth = 1;

    button_panel.add(Box.createHorizontalStrut(20), constraints);

    constraints.gridx = 1;
    constraints.gridy++;
    button_panel.add(bulletRadio, constraints);

    constraints.gridx++; constraints.weightx = 0.0;
    button_panel.add(bulletStyleCombo, constraints);

    constraints.gridx--; constraints.gridy++; constraints.weightx = 1.0;
    button_panel.add(numberedRadio, constraints);

    constraints.gridx++; constraints.weightx = 0.0;
    button_panel.add(numberStyleCombo, constraints);

    joinAboveRadio = new JRadioButton("Join List Above");
    radios.add(joinAboveRadio);

    constraints.gridx = 0; constraints.gridy++; constraints.gridwidth = 2; constraints.weightx = 1.0;
    button_panel.add(joinAboveRadio, constraints);
    if ((pListFlags & HtmlEditor.JOIN_ABOVE) == 0)
    {
      joinAboveRadio.setEnabled(false);
    }

    joinBelowRadio = new JRadioButton("Join List Below");
    radios.add(joinBelowRadio);

    constraints.gridy++;
    button_panel.add(joinBelowRadio, constraints);
    if ((pListFlags & HtmlEditor.JOIN_BELOW) == 0)
    {
      joinBelowRadio.setEnabled(false);
    }

    joinBothRadio = new JRadioButton("Join Lists Above & Below");
    radios.add(joinBothRadio);

    constraints.gridy++;
    button_panel.add(joinBothRadio, constraints);
    if (((pListFlags & HtmlEditor.JOIN_ABOVE) == 0) ||
        ((pListFlags & HtmlEditor.JOIN_BELOW) == 0))
    {
      joinBothRadio.setEnabled(false);
    }

    // Listen to all the list choice components
    newListRadio.addActionListener(this);
    bulletRadio.addActionListener(this);
    bulletStyleCombo.addActionListener(this);
    numberedRadio.addActionListener(this);
    numberStyleCombo.addActionListener(this);
    joinAboveRadio.addActionListener(this);
    joinBelowRadio.addActionListener(this);
    joinBothRadio.addActionListener(this);

    if (JOptionPane.showConfirmDialog(dialog, button_panel,
        "Select List Action", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
    {
      listType = -1;
    }

    return listType;
  }

  /** Detects when one of the radio button combos (choosing list type) has been
    * selected, and modifies the combo boxes/enabled state appropriately.
   */
  public void actionPerformed(ActionEvent pE)
  {
    Object source = pE.getSource();

    if (source == newListRadio)
    {
      newListRadio.setEnabled(true);

      bulletRadio.setEnabled(true);
      numberedRadio.setEnabled(true);
      joinAboveRadio.setEnabled((listFlags & JOIN_ABOVE) != 0);
      joinBelowRadio.setEnabled((listFlags & JOIN_BELOW) != 0);
      joinBothRadio.setEnabled(listFlags == (JOIN_ABOVE | JOIN_BELOW));

      if (bulletRadio.isSelected())
      {
        bulletStyleCombo.setEnabled(true);
        numberStyleCombo.setEnabled(false);
      }
      else
      {
        numberStyleCombo.setEnabled(true);
        bulletStyleCombo.setEnabled(false);
      }
    }

    else if ((source == joinAboveRadio) ||
        (source == joinBelowRadio) ||
        (source == joinBothRadio))
    {
      if (source == joinAboveRadio)
      {
        listType = JOIN_ABOVE;
      }
      else if (source == joinBelowRadio)
      {
        listType = JOIN_BELOW;
      }
      else if (source == joinBothRadio)
      {
        listType = JOIN_ABOVE | JOIN_BELOW;
      }

      newListRadio.setEnabled(true);

      bulletRadio.setEnabled(false);
      bulletStyleCombo.setEnabled(false);
      numberedRadio.setEnabled(false);
      numberStyleCombo.setEnabled(false);
      joinAboveRadio.setEnabled((listFlags & JOIN_ABOVE) != 0);
      joinBelowRadio.setEnabled((listFlags & JOIN_BELOW) != 0);
      joinBothRadio.setEnabled(listFlags == (JOIN_ABOVE | JOIN_BELOW));
    }

    else if ((source == bulletRadio) ||
        (source == numberedRadio))
    {

      bulletRadio.setEnabled(true);
      numberedRadio.setEnabled(true);

      if (bulletRadio.isSelected())
      {
        bulletStyleCombo.setEnabled(true);
        numberStyleCombo.setEnabled(false);
      }
      else
      {
        numberStyleCombo.setEnabled(true);
        bulletStyleCombo.setEnabled(false);
      }
    }

    // Find the currently selected combos, if applicable
    if (bulletRadio.isEnabled() && bulletRadio.isSelected())
    {
      String selectedBullet = (String)bulletStyleCombo.getSelectedItem();
      if (selectedBullet.equals(CIRCLE_LABEL))
      {
        listType = CIRCLE_LIST;
      }
      else if (selectedBullet.equals(SQUARE_LABEL))
      {
        listType = SQUARE_LIST;
      }
      else
      {
        listType = DISC_LIST;
      }
    }
    else if (numberedRadio.isEnabled() && numberedRadio.isSelected())
    {
      String selectedNumber = (String)numberStyleCombo.getSelectedItem();
      if (selectedNumber.equals(LOWER_ALPHA_LABEL))
      {
        listType = LOWER_ALPHA_LIST;
      }
      else if (selectedNumber.equals(UPPER_ALPHA_LABEL))
      {
        listType = UPPER_ALPHA_LIST;
      }
      else if (selectedNumber.equals(LOWER_ROMAN_LABEL))
      {
        listType = LOWER_ROMAN_LIST;
      }
      else if (selectedNumber.equals(UPPER_ROMAN_LABEL))
      {
        listType = UPPER_ROMAN_LIST;
      }
      else
      {
        listType = DECIMAL_LIST;
      }
    }
  }

  /** Removes one level of list indentation from the selected text, closing
    * and reopening the surrounding list around it as needed.
   */
  public void decreaseListIndent()
  {
    int caretPos = textPane.getCaretPosition();
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    String originalText = textPane.getText();
    // Insert marker strings at the selection start and selection end, so
    // that the selection can be found in the HTML text by parsing around
    // those markers.
    textPane.setSelectionEnd(selectionStart);
    textPane.replaceSelection(LIST_DEC_MARKER);
    textPane.setSelectionStart(selectionEnd + LIST_DEC_MARKER.length());
    textPane.setSelectionEnd(selectionEnd + LIST_DEC_MARKER.length());
    textPane.replaceSelection(LIST_INC_MARKER);

    String newText = textPane.getText();
    debugLog(1, "Start of listDec, newText={" + newText + "}");

    // Put back the original text
    textPane.setText(originalText);
    try
    {
    textPane.setCaretPosition(caretPos);
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);
    }
    catch (Exception pE)
    {
      // Ignore positions that are no longer valid in the text
    }

    // Scan backwards from the start marker for the start of the list
    int prevListStartPos = -1;
    int prevListItemPos = -1;
    int prevOtherTagPos = -1;
    int prevNonBlankPos = -1;

    int startMarkerPos = newText.indexOf(LIST_DEC_MARKER);
    int endMarkerPos = newText.indexOf(LIST_INC_MARKER);

    // Is the scan currently inside a tag?
    boolean insideTag = false;
    int nestingSkipCount = 0;
    int scanPos = startMarkerPos - 1;

    while (scanPos > 0)
    {
      char tempC = newText.charAt(scanPos);

      if (tempC == '<')
      {
        // Look ahead for next tag (and get a slice with that length - if
        // extra characters are grabbed, they are not an issue)
        String tagString = newText.substring(scanPos, scanPos+6);

        // Look for a close list item
        if (tagString.startsWith("</li>") && (nestingSkipCount == 0))
        {
          prevListItemPos = scanPos;
        }
        // If a close list was found, when looking for the start of a list,
        // we'll have to get over it
        if (tagString.startsWith("</ul") || tagString.startsWith("</ol"))
        {
          nestingSkipCount++;
        }

        // An open list that is not nested is the start of the list
        if (tagString.startsWith("<ul") || tagString.startsWith("<ol"))
        {
          if (nestingSkipCount == 0)
          {
            prevListStartPos = scanPos;
            break;
          }
          else nestingSkipCount--;
        }

        // Only pick up font tags that come after any text
        if ((prevNonBlankPos == -1) &&
            (tagString.startsWith("<font ") ||
            tagString.startsWith("<b>") ||
            tagString.startsWith("<i>") ||
            tagString.startsWith("<u>")))
        {
          prevOtherTagPos = scanPos;
        }

        insideTag = false;
      }
      else if (tempC == '>')
      {
        insideTag = true;
      }
      // Only pick up non-whitespace chars outside of tags
      else if (! insideTag &&
          (prevNonBlankPos == -1) &&
          ! Character.isWhitespace(tempC))
      {
        if ((tempC == ';') && (scanPos > 5))
        {
          String stringTemp = newText.substring(scanPos-5, scanPos+1);
          if (stringTemp.equals("&#160;"))
          {
            scanPos -= 5;
          }
          // Non whitespace found
          else
          {
            prevNonBlankPos = scanPos;
          }
        }
        // Non whitespace found
        else
        {
          prevNonBlankPos = scanPos;
        }

      }
      scanPos--;
    }

    debugLog(2, "prevListStartPos=" + prevListStartPos);
    debugLog(2, "prevListItemPos=" + prevListItemPos);
    debugLog(2, "prevOtherTagPos=" + prevOtherTagPos);
    debugLog(2, "prevNonBlankPos=" + prevNonBlankPos);

    // No list found
    if ((prevListStartPos == -1) && (prevListItemPos == -1))
    {
      ScmDialog.showError(dialog,
          "No list found to remove, in (or before) selection.");
      textPane.requestFocus();
      return;
    }

    // Scan forwards from the end marker for the next item or end of the list
    nestingSkipCount = 0;
    scanPos = endMarkerPos + LIST_INC_MARKER.length();

    int nextNonBlankPos = -1;
    int nextListItemPos = -1;
    int nextOtherTagPos = -1;
    int nextListEndPos = -1;
    int nextNextListItemPos = -1;

    while (scanPos < newText.length())
    {
      char tempC = newText.charAt(scanPos);

      if (tempC == '<')
      {
        // Look ahead for next tag (and get a slice with that length - if
        // extra characters are grabbed, they are not an issue)
        String tagString = newText.substring(scanPos, scanPos+7);

        // If a close list was found, when looking for the next sibling list
        // item/end list tag, we'll have to get over it
        if (tagString.startsWith("</ul>") || tagString.startsWith("</ol>"))
        {
          if (nestingSkipCount == 0)
          {
            if (nextListEndPos != -1)
            {
              // Second list end found
              nextNextListItemPos = scanPos;
              break;
            }
            else
            {
              nextListEndPos = scanPos;
            }
          }
          nestingSkipCount--;
        }

        // Look for next list item
        if (tagString.startsWith("<li>") && (nestingSkipCount <= 0))
        {
          if (nestingSkipCount == 0)
          {
            nextListItemPos = scanPos;
            break;
          }
          else
          {
            nextNextListItemPos = scanPos;
            break;
          }
        }

        // If an open list was found, skip over it
        if (tagString.startsWith("<ul") || tagString.startsWith("<ol"))
        {
          nestingSkipCount++;
        }

        // Remember the end of the last closing font tag before any text
        if ((nextNonBlankPos == -1) &&
            (tagString.startsWith("</font>") ||
            tagString.startsWith("</b>") ||
            tagString.startsWith("</u>") ||
            tagString.startsWith("</i>")))
        {
          nextOtherTagPos = newText.indexOf('>', scanPos);
        }

        // Skip to the end of the tag
        int tempPos = newText.indexOf('>', scanPos);
        if (tempPos != -1)
        {
          scanPos = tempPos;
        }
      }
      else if (tempC == '&')
      {
        String tempString = newText.substring(scanPos, scanPos+6);

        // &#160; should be ignored as it is a &nbsp;
        if (tempString.startsWith("&#160;"))
        {
          scanPos += 6;
        }
        else
        {
          nextNonBlankPos = scanPos;
          break;
        }
      }
      // Non whitespace found
      else if (! Character.isWhitespace(tempC))
      {
        nextNonBlankPos = scanPos;
        break;
      }
      scanPos++;
    }

    String listTag = null;

    if (prevListStartPos != -1)
    {
      scanPos = newText.indexOf('>', prevListStartPos);
      if (scanPos != -1)
      {
        listTag = newText.substring(prevListStartPos, scanPos+1);
      }
    }

    debugLog(2, "nextNonBlankPos=" + nextNonBlankPos);
    debugLog(2, "nextListItemPos=" + nextListItemPos);
    debugLog(2, "nextOtherTagPos=" + nextOtherTagPos);
    debugLog(2, "nextListEndPos=" + nextListEndPos);
    debugLog(2, "nextNextListItemPos=" + nextNextListItemPos);

    // Make the part before the selection
    String slice1 = null;
    String listEnd = "";
    if ((prevNonBlankPos == -1) && (prevListItemPos == -1))
    {
      if (prevListStartPos != -1)
      {
        slice1 = newText.substring(0, prevListStartPos);
      }
    }
    else
    {

      if (prevNonBlankPos != -1)
      {
        slice1 = newText.substring(0, prevNonBlankPos+1);
      }

      else if (prevListItemPos != -1)
      {
        // Keep the text up to and including the close list item tag
        scanPos = newText.indexOf('>', prevListItemPos);
        if (scanPos != -1)
        {
          slice1 = newText.substring(0, scanPos+1);
        }
        else
        {
          slice1 = newText.substring(0, prevListItemPos);
        }
      }

      // Use the opening list tag to determine if this should be closed by
      // a </ol> or </ul>
      if ((listTag != null) && listTag.startsWith("<ol"))
      {
        listEnd = "</ol>";
      }
      else
      {
        listEnd = "</ul>";
      }
    }
    debugLog(2, "slice1={" + slice1 + "}");

    // Make the middle part (the selected text).  If the prevOtherTagPos
    // and/or nextOtherTagPos are set, the font tags around the selection
    // are included, and the markers are removed from the stored text
    String slice2 = null;

    if (prevOtherTagPos == -1)
    {
      if (nextOtherTagPos == -1)
      {
        slice2 = newText.substring(startMarkerPos + LIST_DEC_MARKER.length(),
            endMarkerPos);
      }
      else
      {
        slice2 = newText.substring(startMarkerPos + LIST_DEC_MARKER.length(),
            nextOtherTagPos+1);
        slice2 = slice2.replaceAll(LIST_INC_MARKER, "");
      }
    }
    else
    {
      String slice3 = null;
      if (nextOtherTagPos == -1)
      {
        slice3 = newText.substring(prevOtherTagPos, endMarkerPos);
      }
      else
      {
        slice3 = newText.substring(prevOtherTagPos,
            nextOtherTagPos+1);
        slice3 = slice3.replaceAll(LIST_INC_MARKER, "");
      }
      slice3 = slice3.replaceAll(LIST_DEC_MARKER, "");
      slice2 = slice3;
    }

    // Decide if the middle part becomes a list item, or lines separated
    // by <br>
    if (nextNextListItemPos == -1)
    {
      slice2 = slice2.replaceAll("</li>", "");
      slice2 = slice2.replaceAll("<li>", "<br>");
    }
    else
    {
      slice2 = "<li>" + slice2 + "</li>";
    }

    debugLog(2, "slice2={" + slice2 + "}");

    // Make the part after the selection
    String slice3 = null;
    if (nextListEndPos != -1)
    {
      scanPos = newText.indexOf('>', nextListEndPos);
      if (scanPos != -1)
      {
        slice3 = newText.substring(scanPos+1);
      }
      else
      {
        slice3 = newText.substring(nextListEndPos);
      }

      if (nextNextListItemPos == -1)
      {
        slice3 = "<br>" + slice3;
      }
    }
    else if (nextNonBlankPos != -1)
    {
      slice3 = newText.substring(nextNonBlankPos);
    }
    else if (nextListItemPos != -1)
    {
      slice3 = newText.substring(nextListItemPos);
    }

    debugLog(2, "slice3={" + slice3 + "}");

    // Join the parts, closing and reopening the list where needed
    if ((prevListItemPos == -1) && (prevNonBlankPos == -1))
    {
      if ((nextNonBlankPos == -1) &&
          ((nextListItemPos == -1) ||
          (nextListItemPos > nextListEndPos)))
      {
        debugLog(2, "Here 1");
        newText = slice1 + slice2 + slice3;
      }
      else
      {
        debugLog(2, "Here 2");
        newText = slice1 + slice2 + listTag + slice3;
      }
    }
    else if (((nextListItemPos == -1) && (nextNonBlankPos == -1)) ||
        ((nextListItemPos == -1) &&
        (nextListEndPos != -1) &&
        (nextNonBlankPos > nextListEndPos)))
    {
      debugLog(2, "Here 3");
      newText = slice1 + listEnd + slice2 + slice3;
    }
    else
    {
      debugLog(2, "Here 4");
      newText = slice1 + listEnd + slice2 + listTag + slice3;
    }
    textPane.setText(newText);

    try
    {
      textPane.setCaretPosition(caretPos);
      textPane.setSelectionStart(selectionStart);
      textPane.setSelectionEnd(selectionEnd);
    }
    catch (Exception pE)
    {
      // Ignore positions that are no longer valid in the text
    }
    debugLog(1, "End of listDec, newText={" + newText + "}");
  }

  /** Asks the user for a color and sets the selected text to that color,
    * using font tags.
   */
  public void changeColor()
  {
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    String originalText = textPane.getText();
    String selectedText = textPane.getSelectedText();
    // Insert marker strings at the selection start and selection end, so
    // that the selection can be found in the HTML text by parsing around
    // those markers.
    textPane.setSelectionEnd(selectionStart);
    textPane.replaceSelection(COLOR_START_MARKER);
    textPane.setSelectionStart(selectionEnd + COLOR_START_MARKER.length());
    textPane.setSelectionEnd(selectionEnd + COLOR_START_MARKER.length());
    textPane.replaceSelection(COLOR_END_MARKER);

    String newText = textPane.getText();
    debugLog(1, "Start of changeColor, newText={" + newText + "}");
    // Put back the original text
    textPane.setText(originalText);
    textPane.setCaretPosition(selectionStart);

    // Get the current color
    Color color = StyleConstants.getForeground(textPane.getCharacterAttributes());

    // Ask the user to choose a new color
    // If the color selection is canceled, don't bother
    // doing anything at all
    color = ColorPicker.chooseColor(dialog, color);
    if (color == null)
    {
      return;
    }

    // Scan for the most immediate <font> before the start marker
    int prevFontStart = -1;

    // If the start marker directly follows a tag, test if it is a font tag
    int startPos = newText.indexOf(COLOR_START_MARKER);
    if ((startPos > 1) && (newText.charAt(startPos-1) == '>'))
    {
      // Scan backward for the most immediate font open tag before the
      // start marker location
      int scanPos = startPos - 1;
      while (scanPos >= 0)
      {
        if (newText.charAt(scanPos) == '<')
        {
          if (newText.substring(scanPos, scanPos + 11).startsWith("<font color"))
          {
            prevFontStart = scanPos;
          }
          // Only want the most immediate tag
          break;
        }
        scanPos--;
      }
    }

    // Skip the </b>, </u> and </i> tags following the end marker, noting the
    // end of a following </font> tag
    int startTagEnd = newText.indexOf(COLOR_END_MARKER) +
        COLOR_END_MARKER.length();
    int nextFontEnd = -1;

    while (startTagEnd < (newText.length()-1))
    {
      String tagString = newText.substring(startTagEnd, startTagEnd+6);

      if (tagString.startsWith("</font"))
      {
        for (int i = startTagEnd+6; i < newText.length(); i++)
        {
          if (newText.charAt(i) == '>')
          {
            nextFontEnd = i;
            break;
          }
        }
      }

      if (tagString.startsWith("</b>") ||
          tagString.startsWith("</u>") ||
          tagString.startsWith("</i>"))
      {
        startTagEnd += 4;
      }
      else break;
    }

    // Get the text before the selection
    String prefix = null;
    if (prevFontStart == -1)
    {
      prefix = newText.substring(0, startPos);
    }
    else
    {
      prefix = newText.substring(0, prevFontStart);
    }

    // Get the middle part of the selection
    String middle = newText.substring(startPos+COLOR_START_MARKER.length(),
        startTagEnd).replaceAll(COLOR_END_MARKER, "");

    // Get the text after the selection
    String suffix = null;
    if (nextFontEnd == -1)
    {
      suffix = newText.substring(startTagEnd);
    }
    else
    {
      suffix = newText.substring(nextFontEnd+1);
    }

    // Convert the Color to a hex string (e.g. Color.BLACK will look like '000000');
    String newColor = Integer.toHexString(color.getRed());
    if (newColor.length() == 1)
    {
      newColor = "0" + newColor;
    }
    String hexComponent = Integer.toHexString(color.getGreen());
    if (hexComponent.length() == 1)
    {
      hexComponent = "0" + hexComponent;
    }
    newColor += hexComponent;
    hexComponent = Integer.toHexString(color.getBlue());
    if (hexComponent.length() == 1)
    {
      hexComponent = "0" + hexComponent;
    }
    newColor += hexComponent;

    // Convert the hex string into a font tag
    String startTag = "<font color=#" + newColor + ">";
    String nextTag = "</font>";

    // Reassemble the revised text, closing the font tag at the end of each
    // paragraph or list item and reopening it in the next one, and dropping
    // old font color tags
    StringBuffer tempString = new StringBuffer(prefix + startTag);
    boolean inSlice = true;

    int scanPos = 0;
    while (scanPos < middle.length())
    {
      char tempChar = middle.charAt(scanPos);

      if (tempChar == '<')
      {
        String tagString = middle.substring(scanPos, Math.min(scanPos+11,
            middle.length()));

        if (inSlice && tagString.startsWith("</p>"))
        {
          tempString.append(nextTag);
          inSlice = false;
        }
        else if (inSlice && tagString.startsWith("</li>"))
        {
          tempString.append(nextTag);
          inSlice = false;
        }
        if ((tagString.startsWith("<p ") && ! inSlice) ||
            (tagString.startsWith("<li") && ! inSlice))
        {
          int startCharPos = middle.indexOf('>', scanPos);
          tempString.append(middle.substring(scanPos, startCharPos + 1) +
              startTag);
          scanPos = startCharPos;
          inSlice = true;
        }
        else if (tagString.startsWith("<font color") ||
            tagString.startsWith("</font>"))
        {
          scanPos = middle.indexOf('>', scanPos);
        }
        else
        {
          tempString.append(tempChar);
        }
      }
      else tempString.append(tempChar);
      scanPos++;
    }

    // Close the font tag if it is still open, and add the rest of the text
    if (inSlice)
    {
      tempString.append(nextTag + suffix);
    }
    else
    {
      tempString.append(suffix);
    }

    textPane.setText(tempString.toString());
    debugLog(1, "End of changeColor, newText={" + textPane.getText() + "}");

    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);

    String selectedTextAfter = textPane.getSelectedText();

    try
    {
      if (selectedTextAfter.equals(selectedText))
      {
        textPane.setCaretPosition(selectionEnd);
      }
      else
      {
        // The selected text has changed, move the caret one further
        textPane.setCaretPosition(selectionEnd + 1);
      }
    }
    catch (Exception pE)
    {
      // Ignore positions that are no longer valid in the text
    }
  }

  /** Scans pText around the selection markers for a list ending right before
    * the selection and a list starting right after it.  Their positions are
    * kept in prevListEndPos and prevListStartPos.
    * @return A bitmap of JOIN_ABOVE and JOIN_BELOW flags that indicates if
    *  the selected text can be joined with a list above and/or below.
   */
  private int detectListType(String pText)
  {
    // Find position of markers for start and end of selected text within pText
    int selStartPos = pText.indexOf(LIST_INC_MARKER);
    int selEndPos = pText.indexOf(LIST_DEC_MARKER) + LIST_DEC_MARKER.length() - 1;

    int listTypeFlags = NO_LIST_FLAG;
    int searchVector = -1;

    // Scanner state: position, phase (0 = backwards, 1 = forwards), step,
    // inside-tag flag
    for (int [] slidingScanner = {selStartPos-1, 0, searchVector, 0};
        (slidingScanner[0] >= 0) && (slidingScanner[0] < pText.toCharArray().length);
        slidingScanner[0] += slidingScanner[2])
    {
      char currentChar = pText.toCharArray()[slidingScanner[0]];

      if (Character.isWhitespace(currentChar))
      {
        continue;
      }

      if (slidingScanner[1] == 0)
      {
        if (currentChar == '>')
        {
          slidingScanner[3] = 1;
        }
        else if (currentChar == '<')
        {
          String tempStr = pText.substring(slidingScanner[0],
              slidingScanner[0]+5).toLowerCase();
          if (tempStr.startsWith("</ol>") ||
              tempStr.startsWith("</ul>"))
          {
            listTypeFlags = listTypeFlags | JOIN_ABOVE;
            prevListEndPos = slidingScanner[0];
            slidingScanner[0] = selEndPos;
            slidingScanner[1] = 1;
            // Continue forwards after the end marker
            slidingScanner[2] = 1;
          }
          slidingScanner[3] = 0;
        }
        // Text outside of a tag
        else if (slidingScanner[3] <= 0)
        {
          if ((currentChar == ';') && (slidingScanner[0] > 5))
          {
            String stringTemp = pText.substring(slidingScanner[0]-5,
                slidingScanner[0]+1);
            // Skip over an escaped space
            if (stringTemp.equals("&#160;"))
            {
              slidingScanner[0] -= 5;
            }
            // Non whitespace found, continue forwards after the end marker
            else
            {
              slidingScanner[1] = 1;
              slidingScanner[0] = selEndPos;
              slidingScanner[2] = 1;
            }
          }
          // Non whitespace found, continue forwards after the end marker
          else
          {
            slidingScanner[1] = 1;
            slidingScanner[0] = selEndPos;
            slidingScanner[2] = 1;
          }
        }
      }
      else if (slidingScanner[1] == 1)
      {
        if (currentChar == '<')
        {
          String tempStr = pText.substring(slidingScanner[0],
              slidingScanner[0]+3).toLowerCase();

          if (tempStr.startsWith("<ol") ||
              tempStr.startsWith("<ul"))
          {
            listTypeFlags = listTypeFlags | JOIN_BELOW;
            prevListStartPos = slidingScanner[0];
            break;
          }
          slidingScanner[3] = 1;
        }
        else if (currentChar == '>' && (slidingScanner[3] != 0))
        {
          slidingScanner[3] = 0;
        }
        else if (slidingScanner[3] == 0)
        {
          // Non whitespace found, look no farther!
          break;
        }
      }
    }

    return listTypeFlags;

  }

  /** Translates plain text into HTML safe text, using html encoding style
    * escape sequences and <br> instead of newline
    *sequences.
   */
  public static String escapeHtml(String pText)
  {
    String answer = pText;

    String lineBreak = System.getProperty("line.separator");

    String[] escapeSequences = {"  ", "<", ">", "\n", "\r\n"};
    String[] escapeReplacements = {"&nbsp;&nbsp;", "&lt;", "&gt;", "<br>\n", "<br>\n"};

    for (int tempI = 0; tempI < escapeSequences.length; tempI++)
    {
      for (int scan = 0; scan < answer.length(); scan++)
      {
        int tempPos = answer.indexOf(escapeSequences[tempI], scan);
        if (tempPos == -1) break;

        // When looking for "\n", skip the ones that are part of "\r\n",
        // which is replaced on its own
        if ((tempPos > 0) &&
            escapeSequences[tempI].equals("\n") &&
            (answer.charAt(tempPos-1) == '\r'))
        {
          scan = tempPos + 1;
          continue;
        }

        answer = answer.substring(0, tempPos) +
            escapeReplacements[tempI] +
            answer.substring(tempPos + escapeSequences[tempI].length());
        scan = tempPos + escapeReplacements[tempI].length();
      }
    }

    // Also replace line separators other than "\n" and "\r\n"
    if (!lineBreak.equals("\n") && !lineBreak.equals("\r\n"))
    {
      answer = answer.replaceAll(lineBreak, "<br>\n");
    }

    return answer;
  }

  /** Diagnostic logging method.
    *@param pDebugLevel The level of this debug message.
    *@param pMessage The message to log.
   */
  static void debugLog(int pDebugLevel, String pMessage)
  {
    // Makes sure that any set value, even a bogus one, starts the logging,
    // but the logging is turned off by default
    String envSetting = SCMEnv.getEnv("scm_html_cr_debug");
    if ((envSetting == null) || (envSetting.length() == 0))
    {
      return;
    }

    int currentDebugLevel = 1;
    try
    {
      currentDebugLevel = Integer.parseInt(envSetting);
    }
    catch (Exception pE)
    {
      // Level stays 1
    }

    if (pDebugLevel <= currentDebugLevel)
    {
      System.out.println("scm_html_cr_debug(" + pDebugLevel + "): " +
          pMessage);
    }
  }

}
