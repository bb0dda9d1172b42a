/*
 * Checks FileHdr_dFactory and VersionFile_dFactory on one file, A.java in main under src/core,
 * whose check-ins, check-outs and soft locks each test sets up itself. The header shows creation
 * CR, generics, CRC and edit state. A soft lock's header keeps the version it was taken at. The
 * version list shows each version's generics, delete lines and insert lines.
 */
package scm.transport;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.File_p;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;
import scm.persistent.Softlock_p;
import scm.persistent.VersionedFile_p;
import scm.persistent.WorkingFile_p;
import scm.utilities.SCMFileMgmt;

/**
 * The file headers and the version list the server sends: FileHdr_dFactory and
 * VersionFile_dFactory on files built here.
 */
public class FileFactoriesTest
{
	/**
	 * JUnit 4 makes a new instance for each test method, so each test starts from a fresh,
	 * unchecked-in file.
	 */
	private Project_p project = new Project_p("proj");
	private Generic_p main = new Generic_p(project, "main", "", null, null, "");
	private Generic_p rel = new Generic_p(project, "rel", "", null, null, "");
	private ChangeRequest_p cr1 = new ChangeRequest_p("CR-1", "add it");
	private ChangeRequest_p cr2 = new ChangeRequest_p("CR-2", "change it");
	private CurrentFile_p file = new CurrentFile_p(
			main.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements("src/core"), true), "A.java", 0, main);

	private static Vector lines(String... text)
	{
		return new Vector(java.util.Arrays.asList(text));
	}

	@Test
	public void headerOfAFileOutForEdit()
	{
		file.checkIn("1.0", 7, "alice", "2024/01/03 10:00:00", cr1);
		file.getGenerics().add(rel);
		// The edit happens in rel under CR-2, which cEditGen and cEditCR should report.
		file.checkOut("bob@host:1", "t1", "/ws/A.java", rel, cr2, false);

		FileHdr_d hdr = FileHdr_dFactory.createFileHdr_d((File_p)file);
		assertEquals("src" + java.io.File.separator + "core", hdr.cFullPath);
		assertEquals("CR-1", hdr.cCreateCR);
		assertEquals("add it", hdr.cCRHeader);
		assertEquals("[main, rel]", hdr.cGenericList.toString());
		assertTrue(hdr.cOutForEdit);
		assertEquals("bob@host:1", hdr.cEditor);
		assertEquals("rel", hdr.cEditGen);
		assertEquals("CR-2", hdr.cEditCR);
		// The CRC is the second argument passed to checkIn.
		assertEquals(7, hdr.cCRC);

		// a working file stands for its current file
		assertEquals("bob@host:1", FileHdr_dFactory.createFileHdr_d(new WorkingFile_p(file)).cEditor);

		// Checking in ends the edit. The header then clears cOutForEdit and sets both cEditGen and
		// cEditCR to null.
		file.checkIn("1.1", 8, "bob", "2024/01/04 10:00:00", cr2);
		hdr = FileHdr_dFactory.createFileHdr_d(file);
		assertFalse(hdr.cOutForEdit);
		assertNull(hdr.cEditGen);
		assertNull(hdr.cEditCR);
	}

	@Test
	public void softLockHeaderShowsTheVersionItWasTakenAt()
	{
		file.checkIn("1.2", 7, "alice", "2024/01/03 10:00:00", cr1);
		Softlock_p lock = new Softlock_p(file, "carol@host:1", "t3", "/ws3/A.java", main, cr2);
		// This later check-in moves the file to 1.3. The lock's header is still expected to say
		// 1.2.
		file.checkIn("1.3", 9, "dave", "2024/01/05 10:00:00", cr1);

		FileHdr_d hdr = FileHdr_dFactory.createFileHdr_d(lock);
		assertEquals("1.2", hdr.cVersion);
		assertTrue(hdr.cOutForEdit);
		assertTrue(hdr.cCommon);
		assertEquals("carol@host:1", hdr.cEditor);
		assertEquals("CR-2", hdr.cEditCR);
		assertEquals("[carol@host:1]", hdr.cSoftLockUsers.toString());
	}

	@Test
	public void versionListOfAFile()
	{
		file.checkIn("1.0", 1, "alice", "2024/01/03 10:00:00", cr1);
		// The second and third arguments become the version's cDeletes and cInserts, as the
		// asserts for v0 and v1 show.
		new VersionedFile_p(file, new Vector(), lines("0Ia", "1Ib"));
		file.getGenerics().add(rel);
		file.checkIn("1.1", 2, "bob", "2024/01/04 10:00:00", cr2);
		new VersionedFile_p(file, lines("1Db"), lines("1Ic"));
		// Only the current file is marked deleted. The header of version 1.0 is expected to stay
		// not soft-deleted.
		file.setDeleted(true);

		Vector versions = file.getVersions();
		VersionFile_d v0 = VersionFile_dFactory.createVersionFile_d((VersionedFile_p)versions.get(0));
		VersionFile_d v1 = VersionFile_dFactory.createVersionFile_d((VersionedFile_p)versions.get(1));
		assertEquals("1.0", v0.cVersion);
		// rel is added only after 1.0, so 1.0 lists main alone while 1.1 lists both generics.
		assertEquals("[main]", v0.cGenerics.toString());
		assertEquals("[]", v0.cDeletes.toString());
		assertEquals("[0Ia, 1Ib]", v0.cInserts.toString());
		assertEquals("1.1", v1.cVersion);
		assertEquals("A.java", v1.cFile);
		assertEquals("[main, rel]", v1.cGenerics.toString());
		assertEquals("[1Db]", v1.cDeletes.toString());
		assertEquals("[1Ic]", v1.cInserts.toString());

		FileHdr_d hdr = FileHdr_dFactory.createFileHdr_d((File_p)versions.get(0));
		assertEquals("alice", hdr.cCreator);
		assertFalse(hdr.cSoftDeleted);
		assertTrue(FileHdr_dFactory.createFileHdr_d(file).cSoftDeleted);
	}
}
