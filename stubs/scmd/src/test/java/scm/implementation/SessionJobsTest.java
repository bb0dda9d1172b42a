/*
 * Runs against a server started once for the class: validateServer and login on ann's vector leave
 * status and preferences readable under the key "user@localhost:port", while a wrong password, an
 * unknown user or an unknown generic must throw with the quoted message text. loadTheTree adds a
 * file three folders deep and reads it back through the tree calls. permissionsAreRefused expects
 * guest to fail every permission check and a checkout, and bob to fail adding a file.
 */
package scm.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.eclipse.wrappers.SolroTor_PermsWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;

/**
 * Server validation, login, the source tree and the permission checks of the plug-in,
 * through SolroTor_AuthManager, SolroTor_TreeWrapper and SolroTor_PermsWrapper.
 */
public class SessionJobsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		ScmdTestServer.start();
	}

	private static void refused(Vector v, String password, String message)
	{
		try
		{
			SolroTor_AuthManager.login(v, password);
			fail("logged in");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void validateServerAndLogIn() throws Exception
	{
		Vector v = ScmdTestServer.vector("ann", "main");
		assertTrue(SolroTor_AuthManager.validateServer(v, "ann-pw"));
		SolroTor_AuthManager.login(v, "ann-pw");
		String key = "ann@localhost:" + ScmdTestServer.port;
		assertTrue(SolroTor_AuthManager.getLoginStatus(key));
		assertFalse(SolroTor_AuthManager.getSSLStatus(key));
		assertEquals("[main, patch]", SolroTor_AuthManager.getGenerics(v).toString());
		assertEquals("[patch]", SolroTor_AuthManager.getRelativeGenerics(v).toString());
		assertTrue(SolroTor_AuthManager.getCheckoutPref(key, "Demo", "main"));
		assertEquals("ASK", SolroTor_AuthManager.getUnlockPref(key));
		assertEquals(Boolean.FALSE, SolroTor_AuthManager.getProxyPrefs(key).get(2));
	}

	@Test
	public void aSecondReferenceLeavesTheFirstLoggedIn() throws Exception
	{
		ScmdTestServer.login("bob", "bob-pw", "main");
		assertTrue(SolroTor_AuthManager.validateServer(ScmdTestServer.vector("bob", "patch"), "bob-pw"));
		assertTrue(SolroTor_AuthManager.getCheckoutPref("bob@localhost:" + ScmdTestServer.port, "Demo", "main"));
	}

	@Test
	public void wrongPasswordOrGenericIsRefused() throws Exception
	{
		Vector v = ScmdTestServer.vector("bob", "main");
		try
		{
			SolroTor_AuthManager.validateServer(v, "ann-pw");
			fail("validated");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid user <bob> or password"));
		}
		refused(v, "bob", "Login Failure");
		refused(ScmdTestServer.vector("nobody", "main"), "x", "Login Failure");
		Vector other = ScmdTestServer.vector("bob", "nosuch");
		try
		{
			SolroTor_AuthManager.validateServer(other, "bob-pw");
			fail("validated");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to locate generic <nosuch>"));
		}
	}

	@Test
	public void loadTheTree() throws Exception
	{
		Vector v = ScmdTestServer.login("ann", "ann-pw", "main");
		String cr = ScmdTestServer.newCR(v, "Tree", "Development", "Low");
		File ws = ScmdTestServer.folder("tree");
		ScmdTestServer.added(v, cr, ws, "doc/a/b", "deep.txt", "x\n".getBytes());
		SolroTor_TreeWrapper.loadSourceTree(v);
		Vector top = SolroTor_TreeWrapper.getMembers(v);
		assertEquals("[doc, doc]", top.get(0).toString());
		Vector doc = SolroTor_TreeWrapper.getMembers(v, "doc");
		assertEquals("[1, 0]", doc.get(0).toString());
		Vector files = SolroTor_TreeWrapper.getAllFiles(v, "doc", true);
		assertEquals(1, files.size());
		assertEquals("[doc/a/b, deep.txt, 1.0, ASCII]", ((Vector)files.get(0)).subList(0, 4).toString());
	}

	@Test
	public void permissionsAreRefused() throws Exception
	{
		Vector guest = ScmdTestServer.login("guest", "guest-pw", "main");
		assertFalse(SolroTor_PermsWrapper.checkExtractPerms(guest));
		assertFalse(SolroTor_PermsWrapper.checkCreatePerms(guest));
		assertFalse(SolroTor_PermsWrapper.checkDeletePerms(guest));
		Vector ann = ScmdTestServer.login("ann", "ann-pw", "main");
		assertTrue(SolroTor_PermsWrapper.checkExtractPerms(ann));
		try
		{
			SolroTor_FileWrapper.checkoutFile(guest, "doc", new File("target/none.txt").getAbsolutePath(), null, 2);
			fail("checked out");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("does not have permissions to check out files"));
		}
		Vector bob = ScmdTestServer.login("bob", "bob-pw", "main");
		File f = ScmdTestServer.write(new File(ScmdTestServer.folder("perms"), "src/new.txt"), "n\n".getBytes());
		try
		{
			SolroTor_FileWrapper.addSource(bob, "src", f.getPath(), "DEMO00001", new Vector());
			fail("added");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("does not have permissions to add new files"));
		}
	}
}
