/*
 * Checks core team-client rules using plain values: a CR permission query fails with a login error
 * when the user has no session, and deleting temporary files removes their directory once it is
 * empty.
 */
package com.solrotor.eclipse.core.teamclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.team.core.TeamException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of core.teamclient that take plain values.
 */
public class SolroTor_TeamclientTest {

	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void crRulesNeedALogin() {
		// The user "nobody" is never logged in, so the permission check must fail.
		Vector server = new Vector(Arrays.asList("127.0.0.1", "23099", "nobody", "Proj", "main"));
		try {
			SolroTor_CrRelated.hasCreatePerms(server);
			fail("no login");
		}
		catch (TeamException te) {
			// The error must carry the plugin id, code -6, and a message built from the user and
			// the short session name.
			assertEquals("com.solrotor.eclipse.ui", te.getStatus().getPlugin());
			assertEquals(-6, te.getStatus().getCode());
			assertEquals("User <nobody> needs to login to server: nobody@127.0.0.1:23099", te.getStatus().getMessage());
		}
	}

	@Test
	public void deleteTempFileRemovesTheTempDirWhenEmpty() throws Exception {
		File dir = tmp.newFolder("sscmDir1");
		File a = new File(dir, "a.txt");
		File b = new File(dir, "b.txt");
		assertTrue(a.createNewFile() && b.createNewFile());

		SolroTor_FileRelated.deleteTempFile(a.getPath());
		assertFalse(a.exists());
		// The directory remains while b.txt is still in it.
		assertTrue(dir.exists());

		SolroTor_FileRelated.deleteTempFile(b.getPath());
		// Deleting the last file also removes the now-empty directory.
		assertFalse(dir.exists());
	}
}
