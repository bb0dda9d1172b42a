package com.solrotor.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The names the server manager builds from a server vector [host, port, user, project, generic]:
 * the full name keys the saved servers and the project property "server", the short name keys the login session.
 */
public class SolroTor_ServerManagerTest {

	@Test
	public void buildsServerAndSessionNames() {
		SolroTor_ServerManager manager = new SolroTor_ServerManager();
		// Order: host, port, user, project, generic.
		Vector values = new Vector(Arrays.asList("localhost", "23099", "alice", "Proj", "main"));

		// Full name: user@host:port (project->generic).
		assertEquals("alice@localhost:23099 (Proj->main)", manager.buildName(values));
		// Short name: user@host:port, the login session key.
		assertEquals("alice@localhost:23099", manager.buildShortName(values));
		assertFalse(manager.checkName(manager.buildName(values)));
	}
}
