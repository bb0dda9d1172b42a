/*
 * Exercises the HTML editor's list and colour tools from start to finish. Each test loads HTML
 * into an editor and selects a word. It then runs the tool on the event thread from a helper
 * thread, so the modal dialog the tool opens does not block the test. The test finds that dialog
 * by its title, fills it in, presses OK and checks the resulting HTML or character attributes.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list and colour tools of the HTML editor, through their dialogs. Needs a display (CI: Xvfb :96).
 */
public class HtmlEditorTest
{
	@BeforeClass
	public static void display()
	{
		// assumeFalse makes JUnit skip the class rather than fail it on a headless JVM, where no
		// Swing window can be created.
		assumeFalse("no display", GraphicsEnvironment.isHeadless());
	}

	/**
	 * Depth-first search that returns the first component that is an instance of type, or null if
	 * there is none. When text is non-null, the component's button label must also equal it
	 * exactly.
	 */
	private static Component find(Container c, Class type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
				return child;
			// A subtree that holds a match is walked twice: once to test it and once to return the
			// result.
			if (child instanceof Container && find((Container)child, type, text) != null)
				return find((Container)child, type, text);
		}
		return null;
	}

	/** Sets the text, selects the word, runs the tool and answers its dialog; returns the text with no white space */
	private static String run(final HtmlEditor editor, String html, final String word, final Runnable tool,
							  String title, final Consumer<Container> answer) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			editor.setText(html);
			try
			{
				// The start offset is taken from the document's plain text, not the HTML, so tags
				// do not shift it.
				int at = editor.getTextPane().getDocument().getText(0, editor.getTextPane().getDocument().getLength()).indexOf(word);
				editor.getTextPane().select(at, at + word.length());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		// invokeAndWait does not return until the modal dialog closes. Calling the tool from a
		// separate thread leaves the test thread free to find and answer that dialog.
		Thread job = new Thread(() -> {
			try
			{
				SwingUtilities.invokeAndWait(tool);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		job.start();
		JDialog dialog = null;
		// Polls every 50 ms for up to 30 s for a showing JDialog whose title equals the given one.
		for (long end = System.currentTimeMillis() + 30000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
					dialog = (JDialog)w;
		final Container pane = dialog.getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			answer.accept(pane);
			((AbstractButton)find(pane, AbstractButton.class, "OK")).doClick();
		});
		// Waits for the tool to finish after OK so the editor holds its change. White space is
		// then stripped, so <ul type="circle"> is compared as <ultype="circle">.
		job.join(30000);
		return editor.getText().replaceAll("\\s", "");
	}

	private static String list(HtmlEditor editor, String html, Consumer<Container> answer) throws Exception
	{
		return run(editor, html, "alpha", editor::increaseListIndent, "Select List Action", answer);
	}

	@Test
	public void aListIsMadeOfTheStyleChosenInItsOwnEditor() throws Exception
	{
		// The style is chosen in the dialog of the older editor while a newer editor exists, and
		// it must land in the older one.
		HtmlEditor older = new HtmlEditor(400, 300);
		new HtmlEditor(400, 300);
		String text = list(older, "<p>alpha</p><p>beta</p>",
						   pane -> ((JComboBox)find(pane, JComboBox.class, null)).setSelectedItem("Circle"));
		assertTrue(text, text.contains("<ultype=\"circle\"><li>alpha</li></ul>"));
	}

	@Test
	public void aJoinIsOfferedOnlyNextToAListAndKeepsThatList() throws Exception
	{
		HtmlEditor editor = new HtmlEditor(400, 300);
		// With no list next to the selected paragraph, both join buttons must be disabled once
		// Create New List is pressed.
		list(editor, "<p>alpha</p><p>beta</p>", pane -> {
			((AbstractButton)find(pane, AbstractButton.class, "Create New List")).doClick();
			assertFalse(find(pane, AbstractButton.class, "Join List Above").isEnabled());
			assertFalse(find(pane, AbstractButton.class, "Join List Below").isEnabled());
		});

		// alpha sits just above an ordered list of type A. Joining below must make alpha that
		// list's first item and keep type="A".
		String text = list(editor, "<p>intro</p><p>alpha</p><ol type=A><li>beta</li></ol>",
						   pane -> ((AbstractButton)find(pane, AbstractButton.class, "Join List Below")).doClick());
		assertTrue(text, text.contains("<p>intro</p><oltype=\"A\"><li>alpha</li><li>beta</li></ol>"));
	}

	@Test
	public void aColourCoversColouredTextInTheSelection() throws Exception
	{
		final HtmlEditor editor = new HtmlEditor(400, 300);
		run(editor, "<p>one <font color=#00ff00>two</font> three</p>", "one two three", editor::changeColor,
			"Choose a Color", pane -> ((JColorChooser)find(pane, JColorChooser.class, null)).setColor(Color.RED));
		StyledDocument doc = editor.getTextPane().getStyledDocument();
		String plain = doc.getText(0, doc.getLength());
		// The bound indexOf("three") + 5 is the offset just past "three", so every character of
		// "one two three", including the green word, must be red.
		for (int i = plain.indexOf("one"); i < plain.indexOf("three") + 5; i++)
			assertEquals(plain.substring(i, i + 1), Color.RED, StyleConstants.getForeground(doc.getCharacterElement(i).getAttributes()));
	}
}
