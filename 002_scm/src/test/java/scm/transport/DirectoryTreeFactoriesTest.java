/*
 * Builds a small repository in memory and checks the transport trees the server builds from it.
 * The checks cover generic data, the hide and read-only lists, caching and its invalidation,
 * trimming by a view definition, and the stop once a tree grows too large. buildRepository runs
 * before each test. It creates a fresh project with a base generic and a main generic that holds
 * src, src/core, src/core/deep, src/other and doc. The helpers dir and file add directories and
 * checked-in files. child and assertAllFilled then walk the resulting DirectoryTree_d nodes.
 */
package scm.transport;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;
import scm.persistent.Release_p;
import scm.persistent.Softlock_p;
import scm.utilities.SCMFileMgmt;

/**
 * The source tree the server sends: SourceTree_dFactory, GenericTree_dFactory,
 * DirectoryTree_dFactory and TreeFileHdr_dFactory on a repository built here.
 */
public class DirectoryTreeFactoriesTest
{
	private Project_p project;
	private Generic_p main;
	/**
	 * Every file made through file() is checked in under this CR.
	 */
	private ChangeRequest_p cr = new ChangeRequest_p("CR-1", "first change");

	@Before
	public void buildRepository()
	{
		// The tree cache is keyed by project name and generic name, as invalidateGeneric shows. A
		// name unique to each run keeps a tree cached by an earlier test from being returned here.
		project = new Project_p("proj-" + System.nanoTime());
		Generic_p base = new Generic_p(project, "base", "", null, null, "2024/01/01 00:00:00");
		main = new Generic_p(project, "main", "main line", base, new Release_p("R1"), "2024/01/02 00:00:00");
		file(main, "src", "A.java", 0);
		// Type 1 is expected to come back as binary. Adding base gives this file two generics, so
		// cNumberOfGenerics is expected to be 2.
		file(main, "src/core", "B.bin", 1).getGenerics().add(base);
		dir(main, "src/core/deep");
		dir(main, "src/other");
		// Both the doc directory and its readme are hidden from guest, so the test can check that
		// each hide list reaches its own node.
		file(main, "doc", "readme", 0).getHideList().add("guest");
		dir(main, "doc").getHideList().add("guest");
		main.getReadOnlyList().add("qa");
	}

	private Directory_p dir(Generic_p gen, String path)
	{
		// Also used to fetch directories that already exist, such as dir(main, "src") later on.
		return gen.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements(path), true);
	}

	private CurrentFile_p file(Generic_p gen, String path, String name, int type)
	{
		CurrentFile_p f = new CurrentFile_p(dir(gen, path), name, type, gen);
		f.checkIn("1.0", name.length(), "alice", "2024/01/03 10:00:00", cr);
		return f;
	}

	/**
	 * Returns null on no match. A test that then dereferences the result fails with a
	 * NullPointerException, not an assertion message.
	 */
	private static DirectoryTree_d child(Vector nodes, String name)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			DirectoryTree_d node = (DirectoryTree_d)nodes.get(i);
			if (node.cThisDir.cName.equals(name))
				return node;
		}
		return null;
	}

	private static void assertAllFilled(Vector nodes)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			DirectoryTree_d node = (DirectoryTree_d)nodes.get(i);
			// The full path is the failure message, so a failure names the unfilled directory.
			assertTrue(node.cThisDir.cFullPath, node.isFilled);
			assertAllFilled(node.cSubDirs);
		}
	}

	@Test
	public void smallGenericIsSentFilledAndCached() throws Exception
	{
		SourceTree_d tree = SourceTree_dFactory.createSourceTree_d(project, "main");
		GenericTree_d gen = (GenericTree_d)tree.cGenerics.get(0);
		assertEquals(1, tree.cGenerics.size());
		assertEquals("base", gen.cThisGeneric.cPredName);
		assertEquals("R1", gen.cThisGeneric.cBaseRelease);
		assertEquals(project.getName(), gen.cThisGeneric.cProject);
		assertTrue(gen.cCache);
		// Only src and doc sit at the top level; src/other hangs under src.
		assertEquals(2, gen.cDirectories.size());
		assertAllFilled(gen.cDirectories);

		DirectoryTree_d core = child(child(gen.cDirectories, "src").cSubDirs, "core");
		// The fixture builds paths with '/', but the full path is expected to use the platform
		// separator.
		assertEquals("src" + java.io.File.separator + "core", core.cThisDir.cFullPath);
		assertNotNull(child(core.cSubDirs, "deep"));
		TreeFileHdr_d b = (TreeFileHdr_d)core.cFiles.get(0);
		assertEquals("B.bin", b.cName);
		assertTrue(b.cBinary);
		assertEquals(2, b.cNumberOfGenerics);

		// A second request returns the cached object itself. Only invalidateGeneric forces a new
		// tree.
		assertSame(tree, SourceTree_dFactory.createSourceTree_d(project, "main"));
		SourceTree_dFactory.invalidateGeneric(project.getName(), "main");
		assertNotSame(tree, SourceTree_dFactory.createSourceTree_d(project, "main"));
	}

	@Test
	public void hiddenAndReadOnlyCategoriesReachTheirNodes() throws Exception
	{
		GenericTree_d gen = GenericTree_dFactory.createGenericTree_d(main);
		assertEquals("[qa]", gen.cThisGeneric.cReadOnlyList.toString());
		DirectoryTree_d doc = child(gen.cDirectories, "doc");
		assertEquals("[guest]", doc.cThisDir.cHideList.toString());
		assertEquals("[guest]", ((TreeFileHdr_d)doc.cFiles.get(0)).cHideList.toString());
		DirectoryTree_d src = child(gen.cDirectories, "src");
		assertTrue(src.cThisDir.cHideList.isEmpty());
		assertTrue(((TreeFileHdr_d)src.cFiles.get(0)).cHideList.isEmpty());
	}

	@Test
	public void viewDefinitionKeepsOnlyTheDirectoriesOnItsPaths() throws Exception
	{
		HashMap genDirs = new HashMap();
		// The view keeps only src/core for main. Directories off that path, such as doc and
		// src/other, are dropped. src keeps its own file. core is kept filled, but its deep
		// subdirectory is not.
		genDirs.put("main", new Vector(java.util.Arrays.asList(new String[] {"src/core"})));
		ViewDefn_d view = new ViewDefn_d("core only", "main", null, genDirs);

		SourceTree_d tree = SourceTree_dFactory.createSourceTree_d(project, "main", view);
		Vector top = ((GenericTree_d)tree.cGenerics.get(0)).cDirectories;
		assertEquals(1, top.size());
		DirectoryTree_d src = child(top, "src");
		assertEquals(1, src.cFiles.size());
		assertEquals(1, src.cSubDirs.size());
		DirectoryTree_d core = child(src.cSubDirs, "core");
		assertTrue(core.isFilled);
		assertTrue(core.cSubDirs.isEmpty());
	}

	@Test
	public void tooLargeTreeStopsFillingAndLeavesNodesUnfilled() throws Exception
	{
		// Top level is a and big. With the tree filled breadth first, a is filled first. big's
		// 5001 files are expected to pass the item limit, which leaves big unfilled and without
		// files. a/s is never reached.
		Generic_p gen = new Generic_p(project, "big", "", null, null, "");
		dir(gen, "a/s");
		Directory_p big = dir(gen, "big");
		dir(gen, "big/sub");
		for (int i = 0; i <= 5000; i++)
			new CurrentFile_p(big, "f" + i, 0, gen).checkIn("1.0", i, "alice", "", cr);

		Vector top = GenericTree_dFactory.createGenericTree_d(gen).cDirectories;
		assertTrue(child(top, "a").isFilled);
		assertFalse(child(child(top, "a").cSubDirs, "s").isFilled);
		assertFalse(child(top, "big").isFilled);
		assertTrue(child(top, "big").cFiles.isEmpty());

		// asked for alone, the node is filled but its sub directories are not
		DirectoryTree_d node = DirectoryTree_dFactory.fillDirectoryNode(gen, "big");
		assertTrue(node.isFilled);
		// The loop runs i from 0 to 5000 inclusive, so 5001 files.
		assertEquals(5001, node.cFiles.size());
		assertFalse(child(node.cSubDirs, "sub").isFilled);
	}

	@Test
	public void directoryNodeIsFilledDownToItsLeaves() throws Exception
	{
		DirectoryTree_d src = DirectoryTree_dFactory.fillDirectoryNode(main, "src");
		assertAllFilled(src.cSubDirs);
		assertTrue(src.isFilled);
		assertNotNull(child(child(src.cSubDirs, "core").cSubDirs, "deep"));

		// The false flag is expected to leave cFiles null, while subdirectories are still built
		// down to deep.
		DirectoryTree_d dirsOnly = DirectoryTree_dFactory.createDirectoryTree_d(dir(main, "src"), true, false);
		assertNull(dirsOnly.cFiles);
		assertNotNull(child(child(dirsOnly.cSubDirs, "core").cSubDirs, "deep"));

		try
		{
			DirectoryTree_dFactory.fillDirectoryNode(main, "src/none");
			fail("unknown directory");
		}
		catch (Exception e)
		{
			// An unknown path surfaces as an exception with this message prefix, not as a null
			// node.
			assertTrue(e.getMessage().startsWith("Error retrieving directory information"));
		}
	}

	@Test
	public void fileNodeShowsEditorAndSoftLocks()
	{
		CurrentFile_p f = file(main, "src", "C.java", 0);
		// alice holds the edit and bob a soft lock on the same file. The header must report both.
		f.checkOut("alice@host:1", "t1", "/ws/C.java", main, cr, true);
		new Softlock_p(f, "bob@host:1", "t2", "/ws2/C.java", main, cr);

		TreeFileHdr_d hdr = TreeFileHdr_dFactory.createTreeFileHdr_d(f);
		assertFalse(hdr.cBinary);
		assertEquals("1.0", hdr.cVersion);
		assertTrue(hdr.cOutForEdit);
		assertEquals("alice@host:1", hdr.cEditor);
		assertEquals("[bob@host:1]", hdr.cSoftLockUsers.toString());
	}
}
