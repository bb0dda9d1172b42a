package scm.implementation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static scm.implementation.ScmdTestServer.added;
import static scm.implementation.ScmdTestServer.write;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.Random;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.interfaces.File_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;
import scm.transport.FileDescriptor_d;
import scm.utilities.StringMuddle;

/**
 * The rules the jobs rest on: file content over the reservation socket (text with its
 * line ends, binary gzipped above the threshold), concurrent check-out and its merge,
 * check-in only by the one who has the file checked out, a release name taken once.
 */
public class ScmdRulesTest
{
	static Vector ann;
	static Vector admin;
	static String cr;

	@BeforeClass
	public static void login() throws Exception
	{
		ann = ScmdTestServer.login("ann", "ann-pw", "main");
		admin = ScmdTestServer.login("admin", "admin", "main");
		cr = ScmdTestServer.newCR(ann, "Rules", "Development", "Low");
	}

	/** Adds the bytes, fetches them back into another folder and returns what arrived */
	private static byte[] roundTrip(String name, byte[] data) throws Exception
	{
		File f = added(ann, cr, ScmdTestServer.folder("up"), "bytes", name, data);
		String type = SolroTor_FileWrapper.isBinary(f.getPath()) ? "BINARY" : "TEXT";
		assertEquals(SolroTor_FileWrapper.getCRC(f.getPath(), type), SolroTor_FileWrapper.getServerFileCRC(ann, "bytes", name));
		File back = new File(ScmdTestServer.folder("down"), name);
		SolroTor_FileWrapper.writeFile(ann, "bytes", back.getPath());
		return Files.readAllBytes(back.toPath());
	}

	@Test
	public void textAndBinaryTravelOverTheSocket() throws Exception
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; text.length() < 300000; i++)
			text.append("line ").append(i).append(" caf\u00e9\r\n");
		String expected = text.toString().replace("\r\n", System.getProperty("line.separator"));
		assertEquals(expected, new String(roundTrip("big.txt", text.toString().getBytes("ISO-8859-1")), "ISO-8859-1"));

		byte[] binary = new byte[50000];
		new Random(7).nextBytes(binary);
		binary[0] = 0;
		assertArrayEquals(binary, roundTrip("big.bin", binary));

		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("small and gzipped".getBytes());
		gzip.close();
		assertArrayEquals(zipped.toByteArray(), roundTrip("small.gz", zipped.toByteArray()));
	}

	@Test
	public void concurrentCheckOutNeedsAMerge() throws Exception
	{
		File a = added(ann, cr, ScmdTestServer.folder("ann"), "conc", "Shared.txt", "one\n".getBytes());
		File b = new File(ScmdTestServer.folder("admin"), "conc/Shared.txt");
		b.getParentFile().mkdirs();
		a.delete();
		SolroTor_FileWrapper.checkoutFile(ann, "conc", a.getPath(), cr, 3);
		SolroTor_FileWrapper.checkoutFile(admin, "conc", b.getPath(), cr, 3);
		assertEquals(2, SolroTor_FileWrapper.getFilesOutForEdit(ann).size() + SolroTor_FileWrapper.getFilesOutForEdit(admin).size());

		write(b, "one\ntwo\n".getBytes());
		SolroTor_FileWrapper.checkinFile(admin, "conc", b.getPath());
		write(a, "one\nthree\n".getBytes());
		try
		{
			SolroTor_FileWrapper.checkinFile(ann, "conc", a.getPath());
			fail("checked in over admin's version");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("requires merging"));
		}
		write(a, "one\ntwo\nthree\n".getBytes());
		SolroTor_FileWrapper.checkinConcurrent(ann, "conc", a.getPath());
		assertEquals("1.2", SolroTor_FileWrapper.getFileHdr(ann, "conc", "Shared.txt").cVersion);
		assertEquals(0, SolroTor_FileWrapper.getFilesOutForEdit(ann).size());
	}

	@Test
	public void checkInWithoutTheLockIsRefused() throws Exception
	{
		File a = added(ann, cr, ScmdTestServer.folder("nolock"), "lock", "L.txt", "l\n".getBytes());
		try
		{
			SolroTor_FileWrapper.checkinFile(ann, "lock", a.getPath());
			fail("checked in");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("is not out for edit"));
		}
		// the server holds to it too, for a client that asks without the wrapper's checks
		Scmd_int scmd = (Scmd_int)Naming.lookup("rmi://localhost:" + ScmdTestServer.port + "/scmd");
		User_int user = scmd.login("bob", StringMuddle.muddle("bob-pw"), new Chit_d("bob"));
		File_int file = user.getProject("Demo", new Chit_d("bob")).getFile(
			new FileDescriptor_d("L.txt", scm.utilities.SCMFileMgmt.getDirectoryElements("lock"), "main", "Demo"));
		try
		{
			file.checkIn(null, false, false);
			fail("checked in");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("is not checked out by bob"));
		}
	}

	@Test
	public void aReleaseNameIsTakenOnce() throws Exception
	{
		String made = ScmdTestServer.scmd.command("release Demo main Twice");
		assertTrue(made, made.startsWith("Release Twice of Demo->main made of "));
		assertEquals("Release Twice already exists in Demo->main", ScmdTestServer.scmd.command("release Demo main Twice"));
	}
}
