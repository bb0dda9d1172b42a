/*
 * Builds a two-phase life cycle in code, serialises it with LifeCycleModel.writeAsXML into a
 * Projects document, parses that with ProjectXMLReader into a ProjectLifeCycleManager, and
 * compares the result by serialising it again. The same model also drives the arc, condition and
 * primary-path queries.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.Test;
import org.w3c.dom.Element;

import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;

/**
 * Project life cycles written as XML by LifeCycleModel and read back by ProjectXMLReader.
 */
public class ProjectXMLReaderTest {

	@Test
	public void lifeCycleSurvivesTheTripThroughXml() throws Exception {
		LifeCycleModel model = model("Standard");
		// Two projects with different models check that each life cycle is filed under its own
		// Project element's name.
		byte[] xml = write(new String[] {"P1", "P2"}, new LifeCycleModel[] {model, model("Other")});

		ProjectLifeCycleManager manager = new ProjectLifeCycleManager();
		new ProjectXMLReader(manager).parseArray(xml);

		LifeCycleModel read = manager.getLifeCycleForProject("P1");
		assertEquals("Standard", read.getName());
		assertEquals("Other", manager.getLifeCycleForProject("P2").getName());
		// Comparing the re-serialised XML covers every phase and arc attribute that model sets,
		// without needing equals on the models.
		assertEquals(text(model), text(read));

		// what the CR wrapper asks of it: the arcs out of a phase and their conditions
		WorkflowArc_d arc = (WorkflowArc_d) read.getArcsForSourcePhase(read.getPhaseByName("Open")).get(0);
		assertSame(read.getPhaseByName("Done"), arc.getDestPhase());
		HashMap attribs = new HashMap();
		attribs.put("Severity", "High");
		// The condition Severity == High is tested against the attribute map: High matches, Low
		// does not.
		assertEquals(true, arc.conditionalMatches(attribs));
		attribs.put("Severity", "Low");
		assertEquals(false, arc.conditionalMatches(attribs));
	}

	@Test
	public void lifeCycleWithoutProjectAroundItIsFiledUnderItsOwnName() throws Exception {
		byte[] xml = write(new String[] {null}, new LifeCycleModel[] {model("Standard")});
		ProjectLifeCycleManager manager = new ProjectLifeCycleManager();
		new ProjectXMLReader(manager).parseArray(xml);
		// A LifeCycle placed straight under Projects is filed under the life cycle's own name,
		// Standard.
		assertEquals(new Vector(java.util.Arrays.asList("Standard")), manager.getProjectNames());
	}

	/**
	 * The timeout turns a walk that goes back and forth over the two-way arc into a failure
	 * instead of a hang.
	 */
	@Test(timeout = 10000)
	public void aBidirectionalArcOnThePrimaryPathEndsIt() throws Exception {
		LifeCycleModel model = model("Standard");
		((WorkflowArc_d) model.getArcsForSourcePhase(model.getPhaseByName("Open")).get(0)).setBidirectional(true);
		// The path stops at Done even though the arc can also lead back to Open.
		assertEquals("[Open, Done]", model.getPrimaryPathNames().toString());
		model.cascadeLastDevStatus();
		// cascadeLastDevStatus leaves Done marked as after the last development phase and Open,
		// itself the last development phase, unmarked.
		assertEquals(true, model.getPhaseByName("Done").getAfterLastDevPhase());
		assertEquals(false, model.getPhaseByName("Open").getAfterLastDevPhase());
	}

	@Test(expected = org.xml.sax.SAXException.class)
	public void brokenXmlIsAnError() throws Exception {
		// Unclosed Projects and LifeCycle elements make the parser throw.
		new ProjectXMLReader(new ProjectLifeCycleManager()).parseArray("<Projects><LifeCycle name=\"x\">".getBytes("UTF-8"));
	}

	/**
	 * Sets each phase and arc attribute once, with distinct values, so a lost or swapped attribute
	 * shows up in the XML comparison.
	 */
	private static LifeCycleModel model(String name) {
		LifeCycleModel m = new LifeCycleModel(name);
		WorkflowPhase_d open = new WorkflowPhase_d("Open", 10, 20);
		open.addCategory("Developer");
		open.addUser("ann");
		open.setPromotionUser("bob");
		open.setApprovalAttrib("Approved");
		open.setLastDevelopmentPhase(true);
		WorkflowPhase_d done = new WorkflowPhase_d("Done", 200, 20);
		done.setAfterLastDevPhase(true);
		done.setBeforeAfterPhases("Open", null);
		m.addPhase(open);
		m.addPhase(done);
		WorkflowArc_d arc = new WorkflowArc_d("finish", open, done, false);
		arc.setConditional("Severity == High");
		arc.setCallout("ship it");
		arc.setLabelX(5);
		arc.setLabelY(6);
		arc.setArcLabelConditionalsOn();
		arc.setPrimaryPath(true);
		arc.setUseEMailDefault(false);
		arc.addEMailRole("Lead");
		arc.addEMailUser("carl");
		arc.setArcPromoRecp(WorkflowArc_d.SPECIFIC_USER, "dave");
		arc.restoreSegment(new Point2D.Double(50, 60));
		arc.restoreSegment(new Point2D.Double(70, 80));
		m.addArc(arc);
		return m;
	}

	/** The projects' life cycles as one XML document, each inside a Project element unless its name is null. */
	private static byte[] write(String[] projects, LifeCycleModel[] models) throws Exception {
		DocumentImpl doc = new DocumentImpl();
		Element root = doc.createElement("Projects");
		doc.appendChild(root);
		for (int i = 0; i < models.length; i++) {
			Element parent = root;
			if (projects[i] != null) {
				parent = doc.createElement("Project");
				parent.setAttribute("name", projects[i]);
				root.appendChild(parent);
			}
			models[i].writeAsXML(doc, parent);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A Transformer with no stylesheet copies the DOM as it is; its default output encoding is
		// UTF-8, which text() uses to decode.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/** The model's XML without the arc ids, which are made afresh when an arc is read. */
	private static String text(LifeCycleModel m) throws Exception {
		return new String(write(new String[] {null}, new LifeCycleModel[] {m}), "UTF-8").replaceAll(" id=\"\\d+\"", "");
	}
}
