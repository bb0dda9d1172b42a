/*
 * Round-trips the dashboard settings Vector through CRDashBoardMgmt.toXMLString and
 * readFromString: a name, a flag string, then one Vector per graph of tab, a list of names, a list
 * of colours and the graph name. Vector.equals compares the result, so every nested element must
 * come back in order and as the same type.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * CR dashboard settings written as XML and read back.
 */
public class CRDashBoardMgmtTest {

	@Test
	public void dashboardSurvivesTheTripThroughXml() throws Exception {
		Vector settings = new Vector();
		settings.add("Team <A> & \"B\"");
		settings.add("true");
		settings.add(graph("Open CRs", new String[] {"New", "Assigned"}, new String[] {"255,0,0", "0,0,255"}, "By phase"));
		settings.add(graph("Mine", new String[0], new String[0], "Trend 'week'"));

		String xml = CRDashBoardMgmt.toXMLString(settings);
		assertTrue(xml.contains("&lt;A&gt; &amp; &quot;B&quot;"));

		assertEquals(settings, CRDashBoardMgmt.readFromString(xml));
	}

	@Test
	public void emptyDashboardReadsBackEmptyAndNoXmlReadsNothing() throws Exception {
		assertEquals(new Vector(), CRDashBoardMgmt.readFromString(CRDashBoardMgmt.toXMLString(new Vector())));
		// An empty string reads as null, while the XML of an empty Vector reads as an empty
		// Vector, so no settings and empty settings stay distinct.
		assertEquals(null, CRDashBoardMgmt.readFromString(""));
	}

	@Test(expected = org.xml.sax.SAXException.class)
	public void brokenXmlIsAnError() throws Exception {
		CRDashBoardMgmt.readFromString("<CRDashboard><Graph name=\"x\"></CRDashboard>");
	}

	/**
	 * Builds one graph entry; empty arrays become empty Vectors, which must read back as empty
	 * Vectors for the equality above to hold.
	 */
	private static Vector graph(String tab, String[] names, String[] colors, String name) {
		Vector g = new Vector();
		g.add(tab);
		g.add(new Vector(Arrays.asList(names)));
		g.add(new Vector(Arrays.asList(colors)));
		g.add(name);
		return g;
	}
}
