package scm.implementation;

import static org.junit.Assert.assertEquals;
import static scm.implementation.ScmdTestServer.write;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import scm.eclipse.wrappers.SolroTor_FileWrapper;

/**
 * Files common to two generics: check-out for the generic alone (uncommon) and the
 * recommon of the plug-in's RecommonGenericAction, through SolroTor_FileWrapper.
 */
public class GenericJobsTest
{
	@Test
	public void uncommonThenRecommon() throws Exception
	{
		Vector main = ScmdTestServer.login("ann", "ann-pw", "main");
		Vector patch = ScmdTestServer.vector("ann", "patch");
		String cr = ScmdTestServer.newCR(main, "Generics", "Development", "Low");
		File ws = ScmdTestServer.folder("generics");
		File f = write(new File(ws, "lib/Common.txt"), "base\n".getBytes());
		Vector common = new Vector();
		common.add("patch");
		SolroTor_FileWrapper.addSource(main, "lib", f.getPath(), cr, common);
		assertEquals("[main, patch]", SolroTor_FileWrapper.getFileHdr(patch, "lib", "Common.txt").cGenericList.toString());
		assertEquals("[]", SolroTor_FileWrapper.getFileRecommonGenerics(main, "lib", f.getPath()).toString());

		// a CR-specific check-out in patch splits the file off main
		File p = new File(ScmdTestServer.folder("patch"), "lib/Common.txt");
		p.getParentFile().mkdirs();
		SolroTor_FileWrapper.checkoutFile(patch, "lib", p.getPath(), cr, 1);
		write(p, "base\npatched\n".getBytes());
		SolroTor_FileWrapper.checkinFile(patch, "lib", p.getPath());
		assertEquals("1.0", SolroTor_FileWrapper.getFileHdr(main, "lib", "Common.txt").cVersion);
		assertEquals("1.1", SolroTor_FileWrapper.getFileHdr(patch, "lib", "Common.txt").cVersion);
		assertEquals("[patch]", SolroTor_FileWrapper.getFileRecommonGenerics(main, "lib", f.getPath()).toString());

		// recommon: patch's file to a temp folder, main's file checked out, merged, checked in to both
		File temp = new File(ScmdTestServer.folder("temp"), "Common.txt");
		SolroTor_FileWrapper.checkoutFile(patch, "lib", temp.getPath(), cr, 2, true);
		f.delete();
		SolroTor_FileWrapper.checkoutFile(main, "lib", f.getPath(), cr, 2);
		assertEquals("base\npatched\n", new String(Files.readAllBytes(temp.toPath())));
		write(f, "base\npatched\nmerged\n".getBytes());
		SolroTor_FileWrapper.checkinRecommon(main, "lib", f.getPath(), "patch");
		assertEquals("[main, patch]", SolroTor_FileWrapper.getFileHdr(patch, "lib", "Common.txt").cGenericList.toString());
		assertEquals("1.1", SolroTor_FileWrapper.getFileHdr(patch, "lib", "Common.txt").cVersion);
		p.delete();
		SolroTor_FileWrapper.writeFile(patch, "lib", p.getPath());
		assertEquals("base\npatched\nmerged\n", new String(Files.readAllBytes(p.toPath())));
	}
}
