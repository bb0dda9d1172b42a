/*
 * Base window for the application's frames: it sets the icon, optionally sizes and centres itself,
 * and routes the close button through an overridable close path. setVisible adds the frame to the
 * static openFrames list or removes it, and closeOtherFrames and updateAllUi walk that list under
 * its lock. Wait messages are posted to the event dispatch thread as reusable tasks that show or
 * hide the glass pane while holding its monitor and calling notifyAll, so another thread in
 * waitForGlassPaneHidden can block until the pane is hidden. Closing the frame registered under
 * keySix or keyMainDisplay ends the JVM.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import scm.utilities.ScmCompManager;

public class ScmBaseFrame 
	extends JFrame
{
	private boolean registered = false;
	private boolean refreshSuppressed = false;
	
	/**
	 * Frames currently shown, in the order they were made visible; shared by every instance and
	 * guarded by synchronizing on the Vector itself.
	 */
	private static Vector					openFrames = new Vector();
	private	MainMenuBar						menuBar;
	private	JComponent						glassPane;
	private	JLabel							waitLabel;
	/**
	 * Both tasks are created on first use and reused by later calls, so one task object of each
	 * kind serves all wait messages of this frame.
	 */
	private	ShowWaitTask					showTask = null;
	private	HideWaitTask					hideTask = null;
	
	public ScmBaseFrame(String title)
	{
		this(title, false);
	}
  
	public ScmBaseFrame(String title, boolean menuBar)
	{
		this(title, menuBar, 0, 0);
	}
  
	/**
	 * Does not register with ScmCompManager; register(int) can do that later. A width of 0 leaves
	 * size and position to the caller.
	 */
	public ScmBaseFrame(String title, boolean menuBar, int width, int height)
	{
		super(title);
		setupFrame(width, height);
		if (menuBar)
			setMenuBar(new MainMenuBar(false));
	}
	
	public ScmBaseFrame(String title, boolean menuBar, int component)
	{
		this(title, menuBar, component, 0, 0);
	}
  
	/**
	 * Registers under the given key before the menu bar is built; only the keyMainDisplay frame
	 * gets MainMenuBar(true).
	 */
	public ScmBaseFrame(String title, boolean menuBar, int component, int width, int height)
	{
		super(title);
		setupFrame(width, height);
		registered = true;
    	ScmCompManager.register(component, this);
		if (menuBar)
		{
			if (component == ScmCompManager.keyMainDisplay)
				setMenuBar(new MainMenuBar(true));
		  	else
		  		setMenuBar(new MainMenuBar(false));
		}
	}
	
	public void disableAutoRefresh()
	{
		refreshSuppressed = true;
	}
	
	private void setupFrame(int width, int height)
	{
		Dimension dim = getToolkit().getScreenSize();
		URL url = ScmBaseFrame.getResourceUrl("images/Icon64.gif");
		ImageIcon imgIcon = new ImageIcon(url);
		
		setIconImage((imgIcon).getImage());

		//	signalling the close order will be received by the user program
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	
		// Only a positive width sets the size, and the frame is then centred: 800x600 on a
		// 1920x1080 screen lands at (560, 240).
		if (width > 0)
		{
			setSize(width, height);
			setLocation((int) dim.getWidth()/2 - this.getWidth()/2,
						(int) dim.getHeight()/2 - this.getHeight()/2);
		}
		
		// With DO_NOTHING_ON_CLOSE set above, the close button does nothing by itself;
		// windowClosing sends it to closeWindow, so subclasses can change what closing does.
		addWindowListener
		(
			new WindowAdapter()
			{
				public void windowActivated(WindowEvent evt) { repaint(); }
				public void windowClosing(WindowEvent event) { closeWindow(); }
			}
		);
		
		// create and populate the glass pane
		glassPane = (JPanel) getGlassPane();
		// The default glass pane of a JRootPane is a JPanel, which the cast relies on; it starts
		// hidden and, once shown, gives a wait cursor and a label centred by the GridBagLayout.
		glassPane.setVisible(false);
		glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glassPane.setLayout(new GridBagLayout());

		waitLabel = new JLabel();
		waitLabel.setOpaque(true);
		waitLabel.setBackground(Color.white);
		waitLabel.setVisible(false);
		waitLabel.setBorder(new CompoundBorder(
			LineBorder.createBlackLineBorder(),
			new EmptyBorder(10, 10, 10, 10)
		));
		glassPane.add(waitLabel);

		// swallow mouse events while the glass pane is shown
		glassPane.addMouseListener(new MouseAdapter() {});
		// The empty listeners make the glass pane the target of mouse events, so clicks and drags
		// never reach the components under it while it is shown.
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {});
	}
	
	protected void finalize()
		throws Throwable
	{
		super.finalize();
	}
	
	/**
	 * Copies the other frames under the lock, then closes them outside it, because each
	 * closeWindow calls setVisible(false), which removes entries from openFrames and would shift
	 * the indexes of a loop over the live list.
	 */
	public void closeOtherFrames()
	{
		Vector close = new Vector();
		synchronized (openFrames)
		{
			for (int i = 0; i < openFrames.size(); i++)
			{
				if (openFrames.get(i) != this)
				{
					close.add(openFrames.get(i));
				}
			}
		}
		for (int i = 0; i < close.size(); i++)
		{
			ScmBaseFrame frame = (ScmBaseFrame) close.get(i);
			frame.closeWindow();
		}
	}

	/**
	 * Showing adds the frame only once, however often it is shown, and hiding removes it; the list
	 * is updated before the Swing call.
	 */
	public void setVisible(boolean visible)
	{
		int i;
		if (visible)
		{
			// make sure the frame is in the open list
			boolean found = false;
			synchronized (openFrames)
			{
				for (i = 0; i < openFrames.size(); i++)
				{
					if (openFrames.elementAt(i) == this)
					{
						found = true;
						break;
					}
				}
				if (!found) openFrames.addElement(this);
			}
		}
		else
		{
			// remove the frame from the open list
			synchronized (openFrames)
			{
				for (i = 0; i < openFrames.size(); i++)
				{
					if (openFrames.elementAt(i) == this)
					{
						openFrames.removeElementAt(i);
						break;
					}
				}
			}
		}

		super.setVisible(visible);
		
		/*
		 * Refresh the look of the UI.
		 */
		if (visible && !refreshSuppressed)
		{
			// Deferred to the event dispatch thread so the shown component tree picks up the
			// current look and feel; disableAutoRefresh turns this off.
			SwingUtilities.invokeLater(new UiRefreshTask(this));
		}
  	}

	protected void closeWindow()
	{
		hideWindow(this);
	}
  
	/**
	 * The window argument is hidden, but the exit test is made on this frame: if this is the frame
	 * registered under keySix or keyMainDisplay, the JVM ends.
	 */
	protected void hideWindow(Window window)
	{
		window.setVisible(false);

		if (this == ScmCompManager.locate(ScmCompManager.keySix)
		||  this == ScmCompManager.locate(ScmCompManager.keyMainDisplay))
		{
			System.exit(0);
		}
	}

	/**
	 * A null message becomes the default text. Because the task is reused, two calls made before
	 * it runs both display the later message.
	 */
	public void showWaitMessage(String message)
	{
		if (message == null)
			message = "Please wait...";
		
		if (showTask == null)
			showTask = new ShowWaitTask();
			
		showTask.setMessage(message);
		SwingUtilities.invokeLater(showTask);
	}
		
	public void showWait()
	{
		showWaitMessage(null);
	}
		
	/**
	 * Unlike showWaitMessage, this and hideGlassPane act on the calling thread and leave the
	 * label's visibility as it is.
	 */
	public void showGlassPane()
	{
		synchronized (glassPane)
		{
			glassPane.setVisible(true);
			glassPane.notifyAll();
		}
	}
		
	public void hideWaitMessage()
	{
		if (hideTask == null)
			hideTask = new HideWaitTask();
			
		SwingUtilities.invokeLater(hideTask);
	}
		
	public void hideGlassPane()
	{
		// blocked until release from the ui thread
		synchronized (glassPane)
		{
			glassPane.setVisible(false);
			glassPane.notifyAll();
		}
	}		
		
	public boolean isGlassPaneVisible()
	{
		// blocks until release from the ui thread
		synchronized (glassPane)
		{
			return glassPane.isVisible();
		}
	}
		
	/**
	 * Waits on the glass pane monitor, waking on each notifyAll from the show and hide paths;
	 * interrupts are swallowed and the check repeats. Calling it on the event dispatch thread
	 * while the pane is shown stalls the thread HideWaitTask needs.
	 */
	public void waitForGlassPaneHidden()
	{
		// thread is held up until glass pane become invisible
		while (true)
		{
			synchronized (glassPane)
			{
				if (glassPane.isVisible())
				{
					try { glassPane.wait(); } catch (Exception ex) { }
				}
				else
					break;
			}
		}
	}
	
	/**
	 * The error dialog's parent is the main display frame, or the keyTwentyFive frame when the
	 * main one is hidden and that frame exists. A rejected look and feel returns before any open
	 * frame is updated.
	 */
	public static void setLookAndFeel(String lookAndFeel)
	{
		JFrame frame = (JFrame) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
		if (!frame.isVisible() && ScmCompManager.locate(ScmCompManager.keyTwentyFive) != null)
			frame = (JFrame) ScmCompManager.locate(ScmCompManager.keyTwentyFive);
		
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception ex) {
			ScmDialog.showError(frame, "Look and Feel <"+lookAndFeel+"> not supported on this platform.", ex);
			return;
		}

		updateAllUi();	
	}
  
	public static void updateAllUi()
	{
		synchronized (openFrames)
		{
			for (int i = 0; i < openFrames.size(); i++)
			{
				JFrame frame = (JFrame) openFrames.get(i);
				SwingUtilities.updateComponentTreeUI(frame);
			}
		}
	}

	/**
	 * Frames built with a component key already registered in their constructor and skip this.
	 */
	public void register(int component)
	{
		if (!registered)
			ScmCompManager.register(component, this);
	}

	public MainMenuBar getMainMenuBar()
	{
    	return menuBar;
	}
  
	/**
	 * Only the first call installs a bar; once menuBar is set, later calls are ignored.
	 */
	public void setMenuBar(MainMenuBar menuBar)
	{
	    if (this.menuBar == null)
	    {
	      this.menuBar = menuBar;
	      this.setJMenuBar(this.menuBar);
	    }
	}

	public void centerOnScreen()
	{
		Dimension dim = getToolkit().getScreenSize();
		setLocation((int) dim.getWidth()/2 - this.getWidth()/2,
					(int) dim.getHeight()/2 - this.getHeight()/2);
	}

	static Class scmBaseFrameClass;
	/**
	 * Builds a URL from where this class was loaded by cutting the class file URL before its
	 * package path. With a class at file:/app/classes/scm/presentation/common/ScmBaseFrame.class,
	 * images/Icon64.gif gives file:/app/classes/scm/images/Icon64.gif and /images/x.gif gives
	 * file:/app/classes/images/x.gif. Returns null if the cut point is not found or the URL is
	 * malformed.
	 */
	public static URL getResourceUrl(String resourcePath)
	{
		// The Class is looked up once and cached in the static field.
		Class cls = scmBaseFrameClass == null ? 
		(
			scmBaseFrameClass = loadClass("scm.presentation.common.ScmBaseFrame")
		)
		:
			scmBaseFrameClass;
			
		String path = cls.getResource("ScmBaseFrame.class").toString();
		int cut;			
	
		if (resourcePath.startsWith("/"))
			cut = path.lastIndexOf("/scm/presentation/common/ScmBaseFrame.class");
		else
			cut = path.lastIndexOf("presentation/common/ScmBaseFrame.class");
			
		if (cut == -1)
		{
			System.err.println("ScmBaseFrame.resourceLocator base frame class not found");
			return null;
		}
		
		try
		{
			return new URL(path.substring(0, cut)+resourcePath);
		}
		catch (Exception ex)
		{
			System.err.println("ScmBaseFrame.resourceLocator threw bad URL format exception");
			return null;
		}
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
     * need no try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


	/***********************************************************************************************
										Private classes
	***********************************************************************************************/
	private class ShowWaitTask implements Runnable
	{
		private String message = "";
		
		public ShowWaitTask() { }
		
		public void setMessage(String s)
		{
			message = s;
		}
		
		/**
		 * Runs on the event dispatch thread; notifyAll wakes any thread in waitForGlassPaneHidden
		 * so it can recheck visibility.
		 */
		public void run()
		{
			waitLabel.setText(message);
			waitLabel.setVisible(true);
			synchronized (glassPane)
			{
				glassPane.setVisible(true);
				glassPane.notifyAll();
			}
		}
	}
	
	private class HideWaitTask implements Runnable
	{
		public HideWaitTask() { }
		
		/**
		 * Hides the label as well as the pane, so a later showGlassPane shows only the wait
		 * cursor.
		 */
		public void run()
		{
			waitLabel.setVisible(false);
			synchronized (glassPane)
			{
				glassPane.setVisible(false);
				glassPane.notifyAll();
			}
		}
	}
	
	
	
	private class UiRefreshTask implements Runnable
	{
		private JFrame frame = null;
		
		public UiRefreshTask(JFrame frame)
		{
			this.frame = frame;
		}
		
		public void run()
		{
			SwingUtilities.updateComponentTreeUI(frame);
		}
	}
	

}
