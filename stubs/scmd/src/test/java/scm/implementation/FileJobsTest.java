package scm.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static scm.implementation.ScmdTestServer.added;
import static scm.implementation.ScmdTestServer.write;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;
import scm.transport.FileHdr_d;

/**
 * The plug-in's file jobs through SolroTor_FileWrapper against the server stand-in.
 */
public class FileJobsTest
{
	static Vector v;
	static String cr;
	static File ws;

	@BeforeClass
	public static void login() throws Exception
	{
		v = ScmdTestServer.login("ann", "ann-pw", "main");
		cr = ScmdTestServer.newCR(v, "File jobs", "Development", "Low");
		ws = ScmdTestServer.folder("files");
	}

	// Each check-out and replace starts without the local copy: the client refuses to
	// overwrite a writable file, and to root (the CI user) every file is writable. For the
	// same reason createTempFile, which makes its file before fetching into it, fails as root.

	private static String text(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	@Test
	public void addSourceThenItIsInTheTree() throws Exception
	{
		File f = added(v, cr, ws, "src/add", "A.txt", "one\ntwo\n".getBytes());
		assertFalse(SolroTor_FileWrapper.isFileForAdd(v, "src/add", f.getPath()));
		SolroTor_TreeWrapper.loadSourceTree(v);
		Vector listing = SolroTor_TreeWrapper.getMembers(v, "src/add");
		Vector entry = (Vector)listing.get(1);
		assertEquals("A.txt", entry.get(0));
		assertEquals("1.0", entry.get(2));
		assertEquals(SolroTor_FileWrapper.getCRC(f.getPath(), "TEXT"), entry.get(3));
	}

	@Test
	public void checkOutAndCheckInMakesANewVersion() throws Exception
	{
		File f = added(v, cr, ws, "src/co", "B.txt", "alpha\n".getBytes());
		f.delete();
		SolroTor_FileWrapper.checkoutFile(v, "src/co", f.getPath(), cr, 2);
		FileHdr_d hdr = SolroTor_FileWrapper.getFileHdr(v, "src/co", "B.txt");
		assertTrue(hdr.cOutForEdit);
		assertEquals(f.getAbsolutePath(), hdr.cEditPlace);
		assertEquals(cr, SolroTor_FileWrapper.getCheckoutCR(v, "src/co", "B.txt"));

		write(f, "alpha\r\nbeta\r\n".getBytes());
		SolroTor_FileWrapper.checkinFile(v, "src/co", f.getPath());
		hdr = SolroTor_FileWrapper.getFileHdr(v, "src/co", "B.txt");
		assertEquals("1.1", hdr.cVersion);
		assertFalse(hdr.cOutForEdit);
		assertEquals(SolroTor_FileWrapper.getCRC(f.getPath(), "TEXT"), SolroTor_FileWrapper.getServerFileCRC(v, "src/co", "B.txt"));
	}

	@Test
	public void unlockGivesTheFileBack() throws Exception
	{
		File f = added(v, cr, ws, "src/un", "C.txt", "c\n".getBytes());
		f.delete();
		SolroTor_FileWrapper.checkoutFile(v, "src/un", f.getPath(), cr, 2);
		assertEquals(1, SolroTor_FileWrapper.getFilesOutForEdit(v).size());
		SolroTor_FileWrapper.unlockFile(v, "src/un", "C.txt");
		assertFalse(SolroTor_FileWrapper.getFileHdr(v, "src/un", "C.txt").cOutForEdit);
		assertEquals(0, SolroTor_FileWrapper.getFilesOutForEdit(v).size());
	}

	@Test
	public void versionsAndReplaceWithAVersion() throws Exception
	{
		File f = added(v, cr, ws, "src/ver", "D.txt", "first\n".getBytes());
		f.delete();
		SolroTor_FileWrapper.checkoutFile(v, "src/ver", f.getPath(), cr, 2);
		write(f, "second\n".getBytes());
		SolroTor_FileWrapper.checkinFile(v, "src/ver", f.getPath());
		assertEquals("[1.0, 1.1]", SolroTor_FileWrapper.getFileVersions(v, "src/ver", f.getPath()).toString());

		f.delete();
		SolroTor_FileWrapper.replacewithFile(v, "src/ver", f.getPath(), "1.0");
		assertEquals("first\n", text(f));
	}

	@Test
	public void deleteLeavesASoftDeletedFile() throws Exception
	{
		File f = added(v, cr, ws, "src/del", "E.txt", "e\n".getBytes());
		SolroTor_FileWrapper.deleteFile(v, "src/del", f.getPath(), cr, 2);
		assertTrue(SolroTor_FileWrapper.getFileHdr(v, "src/del", "E.txt").cSoftDeleted);
		assertEquals(0, SolroTor_TreeWrapper.getAllFiles(v, "src/del", false).size());
		try
		{
			SolroTor_FileWrapper.addSource(v, "src/del", f.getPath(), cr, new Vector());
			fail("added again");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("soft-deleted"));
		}
	}

	@Test
	public void moveRenamesTheFile() throws Exception
	{
		added(v, cr, ws, "src/mv", "F.txt", "f\n".getBytes());
		SolroTor_FileWrapper.moveFile(v, "src/mv", "src/moved", "F.txt", "G.txt", cr);
		assertEquals("1.0", SolroTor_FileWrapper.getFileHdr(v, "src/moved", "G.txt").cVersion);
		assertTrue(SolroTor_FileWrapper.isFileForAdd(v, "src/mv", "F.txt"));
		SolroTor_TreeWrapper.loadSourceTree(v);
		assertEquals("G.txt", ((Vector)SolroTor_TreeWrapper.getMembers(v, "src/moved").get(1)).get(0));
	}

	@Test
	public void outgoingIncomingAndInSync() throws Exception
	{
		File f = added(v, cr, ws, "src/sync", "S.txt", "s\n".getBytes());
		String local = SolroTor_FileWrapper.getCRC(f.getPath(), "TEXT");
		assertEquals(local, ((Vector)SolroTor_TreeWrapper.getAllFiles(v, "src/sync", false).get(0)).get(4));
		File added = write(new File(ws, "src/sync/New.txt"), "new\n".getBytes());
		assertTrue(SolroTor_FileWrapper.isFileForAdd(v, "src/sync", added.getPath()));

		// outgoing: out for edit here and changed
		f.delete();
		SolroTor_FileWrapper.checkoutFile(v, "src/sync", f.getPath(), cr, 2);
		write(f, "s\nmine\n".getBytes());
		assertEquals(f.getAbsolutePath(), ((FileHdr_d)SolroTor_FileWrapper.getFilesOutForEdit(v).get(0)).cEditPlace);
		assertFalse(SolroTor_FileWrapper.getCRC(f.getPath(), "TEXT").equals(SolroTor_FileWrapper.getServerFileCRC(v, "src/sync", "S.txt")));
		SolroTor_FileWrapper.unlockFile(v, "src/sync", "S.txt");

		// incoming: another user checked in a new version
		Vector admin = ScmdTestServer.login("admin", "admin", "main");
		File other = new File(ScmdTestServer.folder("other"), "src/sync/S.txt");
		other.getParentFile().mkdirs();
		SolroTor_FileWrapper.checkoutFile(admin, "src/sync", other.getPath(), cr, 2);
		write(other, "s\ntheirs\n".getBytes());
		SolroTor_FileWrapper.checkinFile(admin, "src/sync", other.getPath());
		Vector entry = (Vector)SolroTor_TreeWrapper.getAllFiles(v, "src/sync", false).get(0);
		assertEquals("1.1", entry.get(2));
		assertFalse(local.equals(entry.get(4)));
	}
}
