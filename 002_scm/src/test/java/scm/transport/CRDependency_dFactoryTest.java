/*
 * Checks how CRDependency_dFactory builds a CR dependency record: the CR id and dependency type
 * are copied in, and the colour is red while the CR is not in testing, green once
 * setInTestingState(true) is called, and whatever the caller passes when it gives one.
 */
package scm.transport;

import static org.junit.Assert.*;

import org.junit.Test;

import scm.persistent.ChangeRequest_p;

/**
 * The colour of a CR dependency record: green once the CR is in testing.
 */
public class CRDependency_dFactoryTest
{
	@Test
	public void colourFollowsTheTestingState()
	{
		ChangeRequest_p cr = new ChangeRequest_p("CR-7", "header");
		CRDependency_d open = CRDependency_dFactory.createCRDependencyRecord(cr, CRDependency_d.DEP_TYPE_FILE);
		assertEquals("CR-7", open.m_crId);
		assertEquals(CRDependency_d.DEP_COLOR_RED, open.m_color);

		cr.setInTestingState(true);
		CRDependency_d testing = CRDependency_dFactory.createCRDependencyRecord(cr, CRDependency_d.DEP_TYPE_WBS);
		assertEquals(CRDependency_d.DEP_COLOR_GREEN, testing.m_color);
		assertEquals(CRDependency_d.DEP_TYPE_WBS, testing.m_depType);
		// The external reference should not change when the CR's testing state does.
		assertEquals(open.m_crExternalRef, testing.m_crExternalRef);

		CRDependency_d given = CRDependency_dFactory.createCRDependencyRecord(cr, CRDependency_d.DEP_TYPE_FILE,
				CRDependency_d.DEP_COLOR_YELLOW);
		assertEquals(CRDependency_d.DEP_COLOR_YELLOW, given.m_color);
	}
}
