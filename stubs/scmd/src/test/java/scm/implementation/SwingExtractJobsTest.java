package scm.implementation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static scm.implementation.ScmdTestServer.added;
import static scm.implementation.ScmdTestServer.write;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import scm.Scm;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.presentation.common.CrExtractDialog;
import scm.presentation.common.ExtractDialog;
import scm.presentation.common.FileVersionChooser;
import scm.presentation.common.HelpViewer;
import scm.presentation.common.PackageExtractFrame;
import scm.presentation.common.ReleaseExtractDialog;
import scm.utilities.ScmCompManager;
import scm.utilities.SCMReleaseBOMGenerator;
import scm.utilities.ScmLRDManager;

/**
 * The Swing client's extract jobs and its help, from a started scm.Scm, against the server stand-in.
 * Needs a display (CI: Xvfb :96).
 */
public class SwingExtractJobsTest
{
	static String cr;
	static File root;
	static byte[] logo = {0, 1, 2, (byte)200, 13, 10, 0};
	static JTree tree;

	@BeforeClass
	public static void startClient() throws Exception
	{
		assumeFalse("no display", GraphicsEnvironment.isHeadless());
		System.setProperty("user.home", ScmdTestServer.folder("home").getPath());
		Vector v = ScmdTestServer.login("ann", "ann-pw", "main");
		cr = ScmdTestServer.newCR(v, "Swing", "Development", "Low");
		File ws = ScmdTestServer.folder("swingws");
		File one = added(v, cr, ws, "app/src", "One.txt", "one\n".getBytes());
		assertEquals("Release R1 of Demo->main made of 1 files", ScmdTestServer.scmd.command("release Demo main R1"));
		one.delete();
		SolroTor_FileWrapper.checkoutFile(v, "app/src", one.getPath(), cr, 2);
		write(one, "one\nmore\n".getBytes());
		SolroTor_FileWrapper.checkinFile(v, "app/src", one.getPath());
		added(v, cr, ws, "app/img", "Logo.bin", logo);

		root = ScmdTestServer.folder("swingroot");
		ScmLRDManager.getInstance().getLRDData("Demo", "main", true);
		ScmLRDManager.getInstance().setLRDData("Demo", "main", root.getPath());
		Scm.main(new String[] {"-server", "localhost", "-port", ScmdTestServer.port, "-user", "ann",
							   "-password", "ann-pw", "-project", "Demo", "-generic", "main"});
		tree = (JTree)find((Container)ScmCompManager.locate(ScmCompManager.keyTree), JTree.class, null);
	}

	@Before
	public void clearRoot() throws Exception
	{
		for (File f : Files.walk(root.toPath()).map(p -> p.toFile()).sorted((a, b) -> b.getPath().length() - a.getPath().length()).toArray(File[]::new))
			if (!f.equals(root))
				f.delete();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** The first component of the type (and text, for buttons) under the container */
	private static Component find(Container c, Class type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
				return child;
			if (child instanceof Container && find((Container)child, type, text) != null)
				return find((Container)child, type, text);
		}
		return null;
	}

	/** Runs the job on a thread of its own, waits for the new dialog it shows and returns it */
	private static JDialog start(Runnable job, final String title) throws Exception
	{
		final java.util.List<Window> before = Arrays.asList(Window.getWindows());
		new Thread(job).start();
		final JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !before.contains(w) && ((JDialog)w).getTitle().startsWith(title))
					dialog[0] = (JDialog)w;
			return dialog[0] != null;
		});
		return dialog[0];
	}

	private static void click(JDialog dialog, String button) throws Exception
	{
		final AbstractButton b = (AbstractButton)find(dialog.getContentPane(), AbstractButton.class, button);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	private static void select(final Object... names) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getModel().getRoot();
			for (Object name : names)
				for (int i = 0; i < node.getChildCount(); i++)
					if (((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject().toString().equals(name))
					{
						node = (DefaultMutableTreeNode)node.getChildAt(i);
						break;
					}
			tree.setSelectionPath(new TreePath(node.getPath()));
		});
	}

	private static void extracted(final String path, final byte[] content) throws Exception
	{
		final File f = new File(root, path);
		waitFor(() -> f.isFile() && f.length() == content.length);
		assertArrayEquals(content, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void extractTheGeneric() throws Exception
	{
		select("main");
		click(start(ExtractDialog::launch, "Extract Files to"), "Extract files");
		extracted("app/src/One.txt", "one\nmore\n".getBytes());
		extracted("app/img/Logo.bin", logo);
	}

	@Test
	public void extractAVersionOfAFile() throws Exception
	{
		new File(root, "app/src").mkdirs();
		select("main", "app", "src", "One.txt");
		JDialog dialog = start(FileVersionChooser::showVersionDialog, "Choose File Version");
		final JComboBox versions = (JComboBox)find(dialog.getContentPane(), JComboBox.class, null);
		assertEquals(2, versions.getItemCount());
		SwingUtilities.invokeAndWait(() -> versions.setSelectedItem("1.0"));
		click(dialog, "Select Version");
		extracted("app/src/One.txt", "one\n".getBytes());
	}

	@Test
	public void extractTheFilesOfACR() throws Exception
	{
		select("main");
		JDialog dialog = start(CrExtractDialog::open, "Extract files to");
		final JComboBox crs = (JComboBox)find(dialog.getContentPane(), JComboBox.class, null);
		waitFor(() -> crs.getItemCount() > 0);
		SwingUtilities.invokeAndWait(() -> crs.setSelectedItem(cr));
		click(dialog, "Extract Files");
		extracted("app/src/One.txt", "one\nmore\n".getBytes());
		extracted("app/img/Logo.bin", logo);
	}

	@Test
	public void extractAReleaseWithItsBOM() throws Exception
	{
		select("main");
		click(start(ReleaseExtractDialog::showDialog, "Extract Files to"), "Extract files");
		extracted("app/src/One.txt", "one\n".getBytes());
		File[] bom = root.listFiles((dir, name) -> name.startsWith(SCMReleaseBOMGenerator.REL_BOM_PREFIX));
		assertEquals(1, bom.length);
		String text = new String(Files.readAllBytes(bom[0].toPath()));
		assertTrue(text, text.contains("<td>One.txt</td><td>1.0</td><td>app/src</td>") && !text.contains("Logo.bin"));
	}

	@Test
	public void extractAPackage() throws Exception
	{
		select("main");
		JDialog dialog = start(PackageExtractFrame::launch, "Extract Files ");
		final JComboBox names = (JComboBox)find(dialog.getContentPane(), JComboBox.class, null);
		assertEquals(1, names.getItemCount());
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem("Nightly"));
		click(dialog, "Extract files");
		extracted("nightly/dir/app/img/Logo.bin", logo);
		extracted("nightly/ir/app/src/One.txt", "one\nmore\n".getBytes());
		extracted("nightly/release/app/src/One.txt", "one\n".getBytes());
	}

	@Test
	public void extractAPackageToATypedFolder() throws Exception
	{
		select("main");
		JDialog dialog = start(PackageExtractFrame::launch, "Extract Files ");
		final JTextField target = (JTextField)find(dialog.getContentPane(), JTextField.class, null);
		SwingUtilities.invokeAndWait(() -> target.setText(new File(root, "typed").getPath()));
		click(dialog, "Extract files");
		extracted("typed/nightly/release/app/src/One.txt", "one\n".getBytes());
	}

	@Test
	public void helpReopensAtItsTopAfterAPageGivenByItsAddress() throws Exception
	{
		final File page = new File(root.getParentFile(), "page.html");
		write(page, "<html><body>page</body></html>".getBytes());
		SwingUtilities.invokeAndWait(() -> HelpViewer.showPage(page.toURI().toString()));
		Window viewer = null;
		for (Window w : Window.getWindows())
			if (w instanceof HelpViewer)
				viewer = w;
		final JTextPane pane = (JTextPane)find((Container)viewer, JTextPane.class, null);
		waitFor(() -> page.toURI().toURL().equals(pane.getPage()));
		SwingUtilities.invokeAndWait(HelpViewer::showHelp);
		final String top = ((Scm)ScmCompManager.locate(ScmCompManager.keyApplet)).getHelpRoot() + "index.html";
		waitFor(() -> pane.getPage() != null && top.equals(pane.getPage().toString()));
	}
}
