package scm.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import scm.eclipse.wrappers.SolroTor_CRWrapper;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.utilities.ScmRptHTMLConverter;

/**
 * Change requests through SolroTor_CRWrapper: create, assign, progress along the life
 * cycle of the data file, the files a CR carries, and the CR report as text.
 */
public class CRJobsTest
{
	static Vector ann;
	static Vector admin;

	@BeforeClass
	public static void login() throws Exception
	{
		ann = ScmdTestServer.login("ann", "ann-pw", "main");
		admin = ScmdTestServer.login("admin", "admin", "main");
	}

	/** The CR as getCRs lists it for the user, or null */
	private static Vector find(Vector v, String id) throws Exception
	{
		Vector crs = SolroTor_CRWrapper.getCRs(v);
		for (int i = 0; i < crs.size(); i++)
		{
			if (((Vector)crs.get(i)).get(1).equals(id))
				return (Vector)crs.get(i);
		}
		return null;
	}

	@Test
	public void createAndAssign() throws Exception
	{
		String id = ScmdTestServer.newCR(ann, "Assign me", "Development", "Low");
		Vector cr = find(ann, id);
		assertEquals("[Assign me, Description of Assign me, ann]", cr.subList(2, 5).toString());
		assertEquals("Development", cr.get(7));
		Vector lists = SolroTor_CRWrapper.getCRVector(ann, "Development", null, false);
		assertEquals("[Testing]", lists.get(1).toString());
		assertEquals("[ann]", SolroTor_CRWrapper.getValidUsersVector(ann, "Testing").toString());

		SolroTor_CRWrapper.assignCR(ann, id, (Integer)cr.get(0), "admin", "Testing", "please test");
		assertEquals(null, find(ann, id));
		cr = find(admin, id);
		assertEquals("Testing", cr.get(7));
		assertEquals(Boolean.TRUE, cr.get(10));
	}

	@Test
	public void progressFollowsTheLifeCycle() throws Exception
	{
		String high = ScmdTestServer.newCR(admin, "High one", "Testing", "High");
		String low = ScmdTestServer.newCR(admin, "Low one", "Testing", "Low");
		SolroTor_CRWrapper.progressCR(admin, high, (Integer)find(admin, high).get(0), "fails");
		SolroTor_CRWrapper.progressCR(admin, low, (Integer)find(admin, low).get(0), "passes");
		assertEquals("Development", find(admin, high).get(7));
		assertEquals(null, find(admin, low));
	}

	@Test
	public void filesOfACRAndItsReport() throws Exception
	{
		String id = ScmdTestServer.newCR(ann, "With files", "Development", "Low");
		int num = (Integer)find(ann, id).get(0);
		File f = ScmdTestServer.added(ann, id, ScmdTestServer.folder("crfiles"), "cr", "Fix.txt", "fix\n".getBytes());
		f.delete();
		SolroTor_FileWrapper.checkoutFile(ann, "cr", f.getPath(), id, 2);
		assertEquals("[[Fix.txt, 1.0, cr, true]]", find(ann, id).get(9).toString());
		try
		{
			SolroTor_CRWrapper.progressCR(ann, id, num, "done");
			fail("progressed");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("checked out for edit"));
		}
		SolroTor_FileWrapper.checkinFile(ann, "cr", f.getPath());
		HashMap now = new HashMap();
		now.put("Severity", "High");
		SolroTor_CRWrapper.saveCRAttributes(ann, id, num, new HashMap(), now);
		SolroTor_CRWrapper.progressCR(ann, id, num, "done");

		Vector params = new Vector();
		params.add("Demo");
		params.add(id);
		String report = ScmRptHTMLConverter.convertHTMLToTextReport(SolroTor_CRWrapper.runReport(ann, params));
		assertTrue(report, report.contains("Change request " + id));
		assertTrue(report, report.contains("|Testing "));
		assertTrue(report, report.contains("|High "));
		assertTrue(report, report.contains("[Note] Attribute Severity changed"));
		assertTrue(report, report.contains("|cr/Fix.txt 1.1 "));
	}

	@Test
	public void createForAnotherUser() throws Exception
	{
		HashMap attributes = new HashMap();
		attributes.put("Severity", "Medium");
		Vector wizard = new Vector();
		wizard.add("For bob");
		wizard.add("Open");
		wizard.add("Development");
		wizard.add("bob should fix it");
		wizard.add(attributes);
		wizard.add("bob");
		SolroTor_CRWrapper.createGenCR(ann, wizard);
		Vector bob = ScmdTestServer.login("bob", "bob-pw", "main");
		assertEquals("[For bob]", ((Vector)SolroTor_CRWrapper.getCRs(bob).get(0)).subList(2, 3).toString());
	}
}
