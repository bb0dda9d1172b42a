package scm.presentation.tutorial;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import scm.presentation.common.MainMenuBar;
import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.ScmDialog;

/**
* Window showing the SolroTor tutorial, a set of HTML pages at the location given
* by the server's scm.tutorial parameter. Links are followed inside the window.
*/
public class TutorialFrame extends ScmBaseFrame
{
	static final int windowWidth = 750;
	static final int windowHeight = 550;

	private JEditorPane page = new JEditorPane();

	/**
	* Opens the tutorial window on a page.
	*
	* @param url the page to show.
	* @param target the name of the window the page was aimed at, shown in the title.
	*/
	public TutorialFrame(String url, String target)
	{
		super("SolroTor - Tutorial" + (target == null || target.length() == 0 ? "" : " - " + target),
			true, windowWidth, windowHeight);

		MainMenuBar mm = getMainMenuBar();
		mm.getQuitItem().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeWindow();
			}
		});

		page.setEditable(false);
		page.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent he) {
				if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					try {
						page.setPage(he.getURL());
					} catch (IOException ex) {
						ScmDialog.showError(TutorialFrame.this, "Could not load tutorial page " + he.getURL(), ex);
					}
				}
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);

		setVisible(true);
		try {
			page.setPage(url);
		} catch (IOException ex) {
			ScmDialog.showError(this, "Failed to load tutorial document from\nURL: " + url
				+ "\n\nCheck and/or set the server side scm.tutorial parameter.", ex);
		}
	}
}
