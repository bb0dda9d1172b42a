/*
 * A Swing help browser that shows HTML help pages in a single shared window and keeps a short
 * back/forward history. showPage builds the window on first use; later calls re-show it and reset
 * history through navigate. buildUI lays out the menus, toolbar and text pane, then finds the help
 * root from the applet document base, Scm's configured root or the classpath jar location. It
 * queues the first page on the event thread and only then attaches the listeners. Each later load
 * reuses the one PageLoader, and history is a Vector of URLs taken from HelpPane.getPage, with
 * historyIndex marking the entry being shown.
 */
package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import scm.Scm;
import scm.presentation.tutorial.TutorialFrame;
import scm.utilities.ScmCompManager;

public class HelpViewer extends ScmBaseFrame {

  /**
   * Static viewer reused by showPage, so repeated help requests show the same frame instead of
   * opening new ones.
   */
  private static HelpViewer instance = null;
  /**
   * Created fresh for each print request; HelpPane.print reads it through its viewer reference and
   * reports NO_SUCH_PAGE while it is still null.
   */
  private PrintScaler printer = null;
  /**
   * URLs of visited pages, oldest first; entry 0 is the start page that goStart returns to.
   */
  private Vector history = new Vector();
  /**
   * Position in history of the page being shown, or -1 while the history is empty.
   */
  private int historyIndex = -1;

  private String helpRoot;
  static final String defaultPage = "index.html";
  /**
   * Cap on history entries; when it is reached, recordHistory drops entry 1 so that the start page
   * at entry 0 survives.
   */
  static final int maxHistory = 10;
  private BorderLayout layout;
  private JMenuItem printItem;
  private JMenuItem topItem;
  private JMenuItem startItem;
  private JMenuItem backItem;
  private JMenuItem forwardItem;
  private JButton closeButton;
  private JButton printButton;
  private JButton topButton;
  private JButton startButton;
  private JButton backButton;
  private JButton forwardButton;
  private HelpPane helpPane;
  private AlignButton bottomCloseButton;
  /**
   * Every load sets this one object's path or url and then queues it, so two requests queued
   * before it runs would both load the last target set.
   */
  private PageLoader loader = null;

  static final int windowWidth = 650;
  static final int windowHeight = 500;

  static public void showHelp() {
    showPage(null);
  }

  /**
   * On first use the constructor builds the UI and loads u itself; afterwards navigate clears the
   * history before loading u.
   */
  static public void showPage(String u) {
    if (instance == null) {
      instance = new HelpViewer(u);
    } else {
      instance.setVisible(true);
      instance.navigate(u);
    }
  }

  public HelpViewer(String url) {
    super("SolroTor - Help Viewer", true, windowWidth, windowHeight);

    loader = new PageLoader();
    buildUI(url);
  }

  /**
   * With a non-null target this opens a TutorialFrame and never calls buildUI, so none of this
   * frame's widgets or helpRoot are set up.
   */
  public HelpViewer(String url, String target) {
    super("SolroTor - Help Viewer", true, // resizeable
        windowWidth, windowHeight);

    loader = new PageLoader();
    if (target==null) buildUI(url);
    else openFrame(url, target);
  }

  public HelpViewer() {
    super("SolroTor - Help Viewer", true, // resizeable
        windowWidth, windowHeight);

    loader = new PageLoader();
    buildUI(null);
  }

  /**
   * Resolves url the same way buildUI does: null gives helpRoot plus index.html, a value starting
   * with http: or file: is used as is, and anything else is appended to helpRoot, so "a.html"
   * becomes helpRoot + "a.html". It relies on buildUI having already created the navigation
   * controls and set helpRoot.
   */
  private void navigate(String url) {

    // Clear history
    if (history.size() > 0) history.clear();
    historyIndex = -1;
    forwardItem.setEnabled(false);
    forwardButton.setEnabled(false);
    backItem.setEnabled(false);
    backButton.setEnabled(false);
    startItem.setEnabled(false);
    startButton.setEnabled(false);

    try {
      if (url == null) {
        loader.setPath(helpRoot + defaultPage);
        SwingUtilities.invokeLater(loader);
      } else if (url.startsWith("http:") || url.startsWith("file:")) {
        loader.setPath(url);
        SwingUtilities.invokeLater(loader);
      } else {
        loader.setPath(helpRoot + url);
        SwingUtilities.invokeLater(loader);
      }
    } catch (Exception e) {
      ScmDialog.showError(this, "Unable to access help files.", e);
    }
  }
  
  public void openFrame(String url, String target) {
    new TutorialFrame(url, target);
  }

  /**
   * Order matters here: widgets are created first, then the help root is resolved and the first
   * page queued, and only then are listeners attached, so an early return on a missing root leaves
   * the buttons without actions.
   */
  public void buildUI(String url) {
    // Set frame's layout
    layout = new BorderLayout();
    getContentPane().setLayout(layout);

    // Get the main menubar
    MainMenuBar mm = getMainMenuBar();

    // Set close on closing window
    mm.getQuitItem().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        closeWindow();
      }
    });

    // Create file print item
    printItem = new JMenuItem("Print");
    printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
        java.awt.Event.CTRL_MASK));
    mm.insertFileItem(printItem, 0);
  
    mm.insertActionItem(null, 0);

    // Each item is inserted at index 0, so each one pushes the earlier ones down; inserting null,
    // Top, Start, Forward and Back in that order leaves the action menu reading Back, Forward,
    // Start, Top, then the null entry.
    topItem = new JMenuItem("Top");
    topItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
        java.awt.Event.CTRL_MASK));
    mm.insertActionItem(topItem, 0);

    startItem = new JMenuItem("Start");
    startItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
        java.awt.Event.CTRL_MASK));
    // Start, Back and Forward begin disabled because the history is empty; recordHistory and the
    // navigation methods enable them later.
    startItem.setEnabled(false);
    mm.insertActionItem(startItem, 0);

    forwardItem = new JMenuItem("Forward");
    forwardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
        java.awt.Event.CTRL_MASK));
    forwardItem.setEnabled(false);
    mm.insertActionItem(forwardItem, 0);

    backItem = new JMenuItem("Back");
    backItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
        java.awt.Event.CTRL_MASK));
    backItem.setEnabled(false);
    mm.insertActionItem(backItem, 0);

    JToolBar toolbar = new JToolBar();
    toolbar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolbar.add(Box.createHorizontalStrut(10));

    // The scm.Scm class is looked up once and cached in scmClass; the relative name resolves
    // against that class's package, giving scm/images/Exit.gif on the classpath.
    URL imageURL = (scmClass != null ? scmClass
        : (scmClass = loadClass("scm.Scm"))).getResource(
        "images/Exit.gif");
    closeButton = new AlignButton(new ImageIcon(imageURL), true);
    closeButton.setToolTipText("Close Window");
    toolbar.add(closeButton);

    imageURL = (scmClass != null ? scmClass
        : (scmClass = loadClass("scm.Scm"))).getResource(
        "images/Print.gif");
    printButton = new AlignButton(new ImageIcon(imageURL), true);
    printButton.setToolTipText("Print report");
    toolbar.add(printButton);

    toolbar.addSeparator();

    imageURL = (scmClass != null ? scmClass
        : (scmClass = loadClass("scm.Scm"))).getResource(
        "images/Up.gif");
    topButton = new AlignButton(new ImageIcon(imageURL), true);
    topButton.setToolTipText("Top of Help");
    toolbar.add(topButton);

    imageURL = (scmClass != null ? scmClass
        : (scmClass = loadClass("scm.Scm"))).getResource(
        "images/rewind.gif");
    startButton = new AlignButton(new ImageIcon(imageURL), true);
    startButton.setToolTipText("Start of Help");
    startButton.setEnabled(false);
    toolbar.add(startButton);

    imageURL = (scmClass != null ? scmClass
        : (scmClass = loadClass("scm.Scm"))).getResource(
        "images/Left.gif");
    backButton = new AlignButton(new ImageIcon(imageURL), true);
    backButton.setToolTipText("Back a page");
    backButton.setEnabled(false);
    toolbar.add(backButton);

    imageURL = (scmClass != null ? scmClass
        : (scmClass = loadClass("scm.Scm"))).getResource(
        "images/Right.gif");
    forwardButton = new AlignButton(new ImageIcon(imageURL), true);
    forwardButton.setToolTipText("Forward a page");
    forwardButton.setEnabled(false);
    toolbar.add(forwardButton);

    // Add toolbar to north of main pane
    getContentPane().add(toolbar, BorderLayout.NORTH);

    // Create the help pane
    helpPane = new HelpPane(this);
    // The pane is read-only HTML, so activated links arrive as HyperlinkEvents for the listener at
    // the end of this method instead of being edited.
    helpPane.setContentType("text/html");
    helpPane.setEditable(false);

    // Make output scroll bars
    JScrollPane bucket = new JScrollPane(helpPane);
    getContentPane().add(bucket, BorderLayout.CENTER);

    JPanel closer = new JPanel();
    bottomCloseButton = new AlignButton("Close");
    closer.add(bottomCloseButton);
    getContentPane().add(closer, BorderLayout.SOUTH);

    // Show the window
    setVisible(true);

    try {
      // In an applet the help directory sits beside the hosting page. For example,
      // "base/app/page.html" is cut at the last slash before ".html" to "base/app", giving
      // "base/app/help/".
      if (Scm.isApplet()) {
        String docBase = ((Scm) ScmCompManager.locate(ScmCompManager.keyApplet))
            .getDocumentBase().toString();

        // Strip off anything that looks like
        // [filename].html from the end...
        int fileIndex = docBase.lastIndexOf(".html");
        if (docBase.endsWith(".html")) {
          // The scan stops before index 0 and accepts either slash; if it finds neither, docBase
          // is left whole.
          for (int i = fileIndex; i > 0; i--) {
            if (docBase.charAt(i) == '/' || docBase.charAt(i) == '\\') {
              docBase = docBase.substring(0, i);
              break;
            }
          }
        }

        helpRoot = docBase + "/" + "help" + "/";

      } else {
        // Outside an applet, Scm's configured help root wins; otherwise the classpath is searched
        // for an entry containing scmUI.jar.
        File file = null;
        StringTokenizer classPath = new StringTokenizer(
            System.getProperty("java.class.path"),
            System.getProperty("path.separator"));
        Scm ui = ((Scm) ScmCompManager.locate(ScmCompManager.keyApplet));
        helpRoot = ui.getHelpRoot();

        if (helpRoot == null) {
          while (classPath.hasMoreTokens()) {

            String token = classPath.nextToken();
            if (token.indexOf("scmUI.jar") != -1) {
              // For a jar at D/lib/scmUI.jar, file is D/lib and file.getParent() is D, so the root
              // becomes file:D/help/. The loop does not break, so the last matching entry wins.
              file = new File(token).getAbsoluteFile().getParentFile();
              helpRoot = "file:" + file.getParent() + File.separator
                  + "help" + File.separator;
            }
          }
        }
      }

      // Without a root no page can be resolved, so the method reports the error and returns before
      // wiring any listeners.
      if (helpRoot == null) {
        ScmDialog.showError(this,
            "Unable to access help files, cannot find help root.", null);
        instance = null;
        return;
      }

      if (url == null) {
        loader.setPath(helpRoot + defaultPage);
        SwingUtilities.invokeLater(loader);
      } else if (url.startsWith("http:") || url.startsWith("file:")) {
        loader.setPath(url);
        SwingUtilities.invokeLater(loader);
      } else {
        loader.setPath(helpRoot + url);
        SwingUtilities.invokeLater(loader);
      }
    } catch (Exception e) {
      ScmDialog.showError(this, "Unable to access help files.", e);
      instance = null;
      return;
    }

    // Add action listener for print toolbar button
    printItem.addActionListener(new ActionDispatcher(new ActionHandler() {
      public void ScmActionPerformed(ActionEvent event) {
        printReport();
      }
    }));
    printButton.addActionListener(new ActionDispatcher(new ActionHandler() {
      public void ScmActionPerformed(ActionEvent event) {
        printReport();
      }
    }));

    // Add action listener for close toolbar button
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        closeWindow();
      }
    });

    bottomCloseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        closeWindow();
      }
    });

    // Add action listener for top toolbar button
    topButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goTop();
      }
    });
    topItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goTop();
      }
    });

    // Add action listener for start toolbar button
    startButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goStart();
      }
    });
    startItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goStart();
      }
    });

    // Add action listener for back toolbar button
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goBack();
      }
    });
    backItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goBack();
      }
    });

    // Add action listener for forward toolbar button
    forwardButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goForward();
      }
    });
    forwardItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        goForward();
      }
    });

    // Add a hyperlink listener to the help pane
    helpPane.addHyperlinkListener(new HyperlinkListener() {
      // Only clicks are acted on; hover enter and exit events are ignored.
      public void hyperlinkUpdate(HyperlinkEvent he) {
        HyperlinkEvent.EventType eventType = he.getEventType();
        if (eventType != HyperlinkEvent.EventType.ACTIVATED)
          return;

        // Record the current page
        recordHistory();

        // Now we can load the new page
        try {
          loader.setUrl(he.getURL());
          SwingUtilities.invokeLater(loader);
        } catch (Exception err) {
          ScmDialog.showError(helpPane, "Could not load hyperlink "
              + he.getURL().toString(), err);
        }
      }
    });

  }

  protected void closeWindow() {
    super.closeWindow();
  }

  /**
   * The scaler is kept in printer so that HelpPane.print can delegate each page to paintPage; 1.0
   * is passed as its third argument.
   */
  protected void printReport() {
    printer = new PrintScaler(helpPane, this, 1.0);
    printer.print();
  }

  /*
   * Pushes the currently displayed page on to the history stack. Any forward
   * entries beyond the history index are dropped first. When the stack is
   * full, the entry after the start page is removed.
   */
  private void recordHistory() {
    // Following a link after going back discards the forward entries. For example, with history
    // [A,B,C] and index 0, entries are removed until only [A] remains, and Forward is disabled.
    if (historyIndex < history.size() - 1) {
      // Delete the forward stops until the end
      while (history.size() > historyIndex + 1) {
        history.remove(historyIndex + 1);
      }
      // Disable forward stops since we are now at the end
      forwardItem.setEnabled(false);
      forwardButton.setEnabled(false);
    }

    // If the history pointer is already at this page don't add it
    if (history.size() == 0 || !helpPane.getPage().equals(history.lastElement())) {

      // Now we can go ahead and push the current location to the stack
      // if it has not been pushed there already
      if (history.size() == maxHistory) {
        history.remove(1);
        historyIndex--;
      }
      history.add(helpPane.getPage());
      historyIndex++;
    }

    // May need to set the back/start button enabled now
    if (historyIndex == 0) {
      backItem.setEnabled(true);
      backButton.setEnabled(true);
      startItem.setEnabled(true);
      startButton.setEnabled(true);
    }

  }

  /**
   * Records the current page first, so Back from the top page returns here.
   */
  private void goTop() {

    recordHistory();

    try {
      loader.setPath(helpRoot + defaultPage);
      SwingUtilities.invokeLater(loader);
    } catch (Exception err) {
      ScmDialog.showError(helpPane,
          "Could not load top page index.html", err);
    }
  }

  /**
   * Loads entry 0 after recording the current page, but leaves historyIndex where recordHistory
   * put it, at the newest entry.
   */
  private void goStart() {

    recordHistory();

    try {
      loader.setUrl((URL) history.elementAt(0));
      SwingUtilities.invokeLater(loader);
    } catch (Exception err) {
      ScmDialog.showError(helpPane, "Could not load start page "
          + history.elementAt(0).toString(), err);
    }
  }

  /*
   * Step back one page in the history and show it. The history index
   * proceeds from:
   * 
   * [n, (n>0)] --> [n-1] --> [n-2] --> [0][stop]
   * 
   * If this goes below 0 then set it back to 0
   */
  private void goBack() {

    // Put the current location on the stack if we are at its end
    if (historyIndex == history.size() - 1) {
      // Only the newest page is pushed here; when the index is already further back, the shown
      // page is already in history.
      recordHistory();
    }

    historyIndex -= 1;
    if (historyIndex < 0)
      historyIndex = 0;

    try {
      loader.setUrl((URL) history.elementAt(historyIndex));
      SwingUtilities.invokeLater(loader);
    } catch (Exception err) {
      ScmDialog.showError(helpPane, "Could not load history page "
          + history.elementAt(historyIndex).toString(), err);
    }

    // May need to set the back/start button disabled now
    if (historyIndex == 0) {
      backItem.setEnabled(false);
      backButton.setEnabled(false);
      startItem.setEnabled(false);
      startButton.setEnabled(false);
    }

    // May need to enable forward pointing buttons
    forwardItem.setEnabled(true);
    forwardButton.setEnabled(true);
  }

  /**
   * Relies on Forward being disabled at the newest entry. Continuing the goBack example at index
   * 0, Forward loads B at index 1, and a second Forward loads C at index 2, which disables Forward
   * again.
   */
  private void goForward() {
    historyIndex++;
    try {
      loader.setUrl((URL) history.elementAt(historyIndex));
      SwingUtilities.invokeLater(loader);
    } catch (Exception err) {
      ScmDialog.showError(helpPane, "Could not load history page "
          + history.elementAt(historyIndex).toString(), err);
    }

    // May want to reenable back/start button
    if (historyIndex >= 0) {
      backItem.setEnabled(true);
      backButton.setEnabled(true);
      startItem.setEnabled(true);
      startButton.setEnabled(true);
    }

    // May want to disable forward button
    if (historyIndex == history.size() - 1) {
      forwardItem.setEnabled(false);
      forwardButton.setEnabled(false);
    }

  }

  /**
   * Prints the history size, the index and each entry with its position, separated by a tab, to
   * standard output.
   */
  private void dumpHistory() {
    System.out.println("Stack size=" + history.size());
    System.out.println("Stack Index=" + historyIndex);
    for (int i = 0; i < history.size(); i++) {
      System.out.println(Integer.toString(i) + "\t"
          + history.elementAt(i).toString());
    }
  }

  /**
   * The first argument, if any, is the page to open; this creates a viewer directly without
   * setting instance.
   */
  static public void launch(String[] args) {
    if (args.length > 0)
      new HelpViewer(args[0]);
    else
      new HelpViewer();
  }

  /**
   * Filled on first use by the icon lookups in buildUI.
   */
  static Class scmClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so the lookup can be used
   * inside the icon expressions.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

  // ============================================================
  // PAGE LOADER
  // ============================================================
  /*
   * Runnable that loads a new HTML page into the helpPane. Set the page with
   * setUrl() or setPath() and pass the instance to
   * SwingUtilities.invokeLater(loader) to trigger the load.
   */
  private class PageLoader implements Runnable {

    private String path = null;
    private URL url = null;

    /* Default constructor */
    public PageLoader() {

    }

    /* Set the path name for the URL to be loaded */
    public void setPath(String path) {
      this.path = path;
      this.url = null;
    }

    /* Set the URL for the page to be loaded */
    public void setUrl(URL url) {
      this.url = url;
      this.path = null;
    }

    /* Run the loader */
    public void run() {

      // The name is only used in error text; a target containing "tutorial" in any letter case is
      // called a tutorial and gets the extra hints appended.
      String name = "";
      String tutorial = "tutorial";
      String tutorialHints = "\n\nCheck and/or set the server side scm.tutorial parameter.\nMaybe you have a firewall or something that is preventing access.\nYou can set the tutorial to function to a local web location. See\nthe server configuration wizard or contact SolroTor support\nfor assistance.";

      if (url != null) {
        if (url.toString().toLowerCase().indexOf(tutorial) != -1) {
          name = tutorial;
        } else {
          name = "help";
        }

        // Load failures are shown in a dialog rather than thrown, since this runs on the event
        // thread.
        try {
          helpPane.loadUrl(url);
        } catch (Exception err) {
          String msg = "Failed to load " + name
              + " document from\nURL: " + url.toString();
          if (name.equals(tutorial))
            msg += tutorialHints;
          ScmDialog.showError(instance, msg);
        }
        return;
      }

      if (path != null) {
        if (path.toLowerCase().indexOf(tutorial) != -1) {
          name = tutorial;
        } else {
          name = "help";
        }

        try {
          // The String overload also stores the parsed URL, which recordHistory later reads
          // through getPage.
          helpPane.loadUrl(path);
        } catch (Exception err) {
          String msg = "Failed to load " + name
              + " document from:\n" + path.toString();
          if (name.equals(tutorial))
            msg += tutorialHints;
          ScmDialog.showError(instance, msg);
        }
        return;
      }
    }

  }

  // ============================================================
  // HELP PANE
  // ============================================================
  /*
   * Text pane that remembers the URL of the page it last loaded and prints
   * through the viewer's print helper.
   */
  static private class HelpPane extends JTextPane implements Printable {

    private URL currentUrl;
    private final HelpViewer helpViewer;

    private HelpPane(HelpViewer helpViewer) {
      this.helpViewer = helpViewer;
    }

    /**
     * Paging is entirely delegated to the viewer's current PrintScaler.
     */
    public int print(Graphics pg, PageFormat pf, int pageNum)
        throws PrinterException {
      if (helpViewer.printer != null)
        return helpViewer.printer.paintPage(pg, pf, pageNum);
      else
        return Printable.NO_SUCH_PAGE;
    }

    /**
     * currentUrl is updated only after setPage returns without throwing, so a failed load leaves
     * the previous URL for history.
     */
    public void loadUrl(URL url) throws IOException {
      super.setPage(url);
      currentUrl = url;
    }

    public void loadUrl(String url) throws IOException {
      super.setPage(url);
      // A malformed string makes new URL throw MalformedURLException, which is an IOException and
      // so fits the declared throws.
      currentUrl = new URL(url);
    }

    /**
     * Overrides JEditorPane.getPage to return the URL recorded by loadUrl, which is what the
     * history stores and compares.
     */
    public URL getPage() {
      return currentUrl;
    }

  }

}
