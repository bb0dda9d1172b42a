/*
 * Parses life-cycle XML into LifeCycleModel objects and hands each finished one to the
 * ProjectLifeCycleManager. parseFile and parseArray both go through parseSource, which resets the
 * project and model state and runs a SAX parse with this object as both content and error handler.
 * startElement builds the current model, phase and arc as their start tags arrive and attaches
 * child elements to whichever of them is open. endElement closes these, and registers the model
 * when its LifeCycle tag ends. The four current* fields carry this state from one callback to the
 * next, so one instance must not run two parses at once.
 */
package scm.utilities;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;

/**
 * Reads project life cycles, in the XML that LifeCycleModel, WorkflowPhase_d and
 * WorkflowArc_d write, into a ProjectLifeCycleManager. Each LifeCycle element is
 * registered under the name attribute of the element around it (the project), or
 * under its own name when no element around it has one.
 */
public class ProjectXMLReader extends DefaultHandler
{

    /**
     * Receives each completed model in endElement; the constructor sets it.
     */
    private ProjectLifeCycleManager manager = null;

    /**
     * Set by any named element outside a LifeCycle; stays set after that model ends.
     */
    private String currentProjectName = null;
    /**
     * Non-null only between the start and end tags of a LifeCycle element; while it is null,
     * startElement only looks for project names.
     */
    private LifeCycleModel currentModel = null;
    private WorkflowPhase_d currentPhase = null;
    private WorkflowArc_d currentArc = null;


    public ProjectXMLReader(ProjectLifeCycleManager manager)
    {
        this.manager = manager;
    } // ()

    /**
     * The path is turned into a file URI so the parser has a system ID; a relative path is
     * resolved against the working directory by File.
     */
    public void parseFile(String fileName) throws Exception
    {
        parseSource(new InputSource(new File(fileName).toURI().toString()));
    } // parseFile()

    /**
     * The parser takes the byte encoding from the XML declaration or its default.
     */
    public void parseArray(byte[] data) throws Exception
    {
        parseSource(new InputSource(new ByteArrayInputStream(data)));
    } // parseArray

    private void parseSource(InputSource source) throws Exception
    {
        // Clears state that a parse which threw midway could have left, so a new parse does not
        // add to a half-read model.
        currentProjectName = null;
        currentModel = null;

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Needed so SAX fills localName, which every comparison in startElement and endElement
        // uses; without it localName can be empty and nothing would match.
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        SAXParser parser = factory.newSAXParser();
        XMLReader xr = parser.getXMLReader();
        // keep external entities and DTDs out of the parse
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xr.setContentHandler(this);
        // Recoverable errors then abort the parse through error(); warnings stay ignored and fatal
        // errors throw, as in DefaultHandler.
        xr.setErrorHandler(this);

        xr.parse(source);
    } // parseSource()

    // ===== Error Handler Interface ============================================
    public void error(SAXParseException e)
            throws SAXException
    {
        // Turns a recoverable parse error into a failure, with its line number, instead of letting
        // parsing go on.
        throw new SAXException("Error: Line=" + e.getLineNumber() + ": " + e.getMessage());
    } // error()

    // ===== Content Handler Interface ==========================================

    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attributes)
            throws SAXException
    {
        // Element names are matched case-insensitively. A missing name attribute gives the model a
        // null name.
        if (localName.equalsIgnoreCase(LifeCycleModel.elementName))
        {
            currentModel = new LifeCycleModel(attributes.getValue(LifeCycleModel.nameAttribute));
            return;
        }

        if (currentModel == null)
        {
            // an element around the life cycle: its name is the project's
            if (attributes.getValue(LifeCycleModel.nameAttribute) != null)
            {
                // The last named element before the LifeCycle wins: for <Projects
                // name="A"><Project name="B"><LifeCycle> the model is registered under B.
                currentProjectName = attributes.getValue(LifeCycleModel.nameAttribute);
            }
            return;
        }

        if (localName.equalsIgnoreCase(WorkflowPhase_d.XML_PHASE))
        {
            // A missing or empty x or y becomes 0 through toInt; a non-numeric value throws
            // NumberFormatException out of the parse.
            currentPhase = new WorkflowPhase_d(attributes.getValue(WorkflowPhase_d.XML_NAME),
                                               toInt(attributes.getValue(WorkflowPhase_d.XML_X)),
                                               toInt(attributes.getValue(WorkflowPhase_d.XML_Y)));
            currentPhase.setPromotionUser(attributes.getValue(WorkflowPhase_d.XML_PROMOTION_USER));
            currentPhase.setApprovalAttrib(attributes.getValue(WorkflowPhase_d.XML_APPROVAL_ATTRIB));
            currentPhase.setLastDevelopmentPhase(toBoolean(attributes.getValue(WorkflowPhase_d.XML_LASTDEV)));
            currentPhase.setAfterLastDevPhase(toBoolean(attributes.getValue(WorkflowPhase_d.XML_AFTERDEV)));
            currentPhase.setBeforeAfterPhases(attributes.getValue(WorkflowPhase_d.XML_BEFOREPHASE),
                                              attributes.getValue(WorkflowPhase_d.XML_AFTERPHASE));
            // The phase is added at its start tag; the category and user elements that follow are
            // then added to this same object.
            currentModel.addPhase(currentPhase);
        }
        else if (currentPhase != null && localName.equalsIgnoreCase(WorkflowPhase_d.XML_CATEGORY))
        {
            // Categories and users count only inside an open phase; elsewhere they fall through to
            // the arc branches below.
            currentPhase.addCategory(attributes.getValue(WorkflowPhase_d.XML_VALUE));
        }
        else if (currentPhase != null && localName.equalsIgnoreCase(WorkflowPhase_d.XML_USER))
        {
            currentPhase.addUser(attributes.getValue(WorkflowPhase_d.XML_VALUE));
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_ARC))
        {
            // Source and destination are looked up among the phases added so far, so phases must
            // come before the arcs that name them.
            currentArc = new WorkflowArc_d(attributes.getValue(WorkflowArc_d.XML_NAME),
                                           currentModel.getPhaseByName(attributes.getValue(WorkflowArc_d.XML_SOURCE)),
                                           currentModel.getPhaseByName(attributes.getValue(WorkflowArc_d.XML_DESTINATION)),
                                           toBoolean(attributes.getValue(WorkflowArc_d.XML_BIDIRECTIONAL)));
            currentArc.setConditional(attributes.getValue(WorkflowArc_d.XML_CONDITIONAL));
            currentArc.setCallout(attributes.getValue(WorkflowArc_d.XML_CALLOUT));
            currentArc.setLabelX(toInt(attributes.getValue(WorkflowArc_d.XML_LABEL_X)));
            currentArc.setLabelY(toInt(attributes.getValue(WorkflowArc_d.XML_LABEL_Y)));
            String label = attributes.getValue(WorkflowArc_d.XML_ARC_LABEL);
            // A label attribute equal to NAME shows names, one equal to CONDITIONALS shows
            // conditionals, and any other value, or none, turns labels off.
            if (WorkflowArc_d.NAME.equals(label))
            {
                currentArc.setArcLabelNamesOn();
            }
            else if (WorkflowArc_d.CONDITIONALS.equals(label))
            {
                currentArc.setArcLabelConditionalsOn();
            }
            else
            {
                currentArc.setNoLabels();
            }
            currentArc.setPrimaryPath(toBoolean(attributes.getValue(WorkflowArc_d.XML_PRIMARY)));
            currentModel.addArc(currentArc);
        }
        else if (currentArc == null)
        {
            // Arc child elements outside an open arc are skipped here, which keeps the branches
            // below from using a null currentArc.
            return;
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_EMAILS))
        {
            currentArc.setUseEMailDefault(toBoolean(attributes.getValue(WorkflowArc_d.XML_USE_EMAIL_DEFAULT)));
            currentArc.setEMailAssignee(toBoolean(attributes.getValue(WorkflowArc_d.XML_EMAIL_ASSIGNEE)));
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_EMAIL_ROLE))
        {
            // The role and user values are read through the value attribute name that
            // WorkflowPhase_d defines.
            currentArc.addEMailRole(attributes.getValue(WorkflowPhase_d.XML_VALUE));
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_EMAIL_USER))
        {
            currentArc.addEMailUser(attributes.getValue(WorkflowPhase_d.XML_VALUE));
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_PROMO_RECP))
        {
            currentArc.setArcPromoRecp(attributes.getValue(WorkflowArc_d.XML_RECP_TYPE),
                                       attributes.getValue(WorkflowArc_d.XML_RECP_ID));
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_SEGMENT))
        {
            // Coordinates are read as whole numbers and then stored as doubles.
            currentArc.restoreSegment(new Point2D.Double(toInt(attributes.getValue(WorkflowArc_d.XML_SEGSRCX)),
                                                         toInt(attributes.getValue(WorkflowArc_d.XML_SEGSRCY))));
        }

    } // startElement()


    public void endElement(String namespaceURI,
                           String localName,
                           String qName)
            throws SAXException
    {
        // End tags outside a model, such as the project's own, change nothing.
        if (currentModel == null) return;

        if (localName.equalsIgnoreCase(LifeCycleModel.elementName))
        {
            String projectName = currentProjectName;
            // Falls back to the model's own name when no named element surrounded it.
            if (projectName == null) projectName = currentModel.getName();
            manager.setLifeCycleForProject(projectName, currentModel);
            // Clearing the model puts the handler back into project-name mode for the next
            // LifeCycle.
            currentModel = null;
        }
        else if (localName.equalsIgnoreCase(WorkflowPhase_d.XML_PHASE))
        {
            currentPhase = null;
        }
        else if (localName.equalsIgnoreCase(WorkflowArc_d.XML_ARC))
        {
            currentArc = null;
        }
    } // endElement()

    private static int toInt(String value)
    {
        // Missing or empty text gives 0; "12" gives 12, and "abc" throws NumberFormatException.
        if (value == null || value.length() == 0) return 0;
        return Integer.parseInt(value);
    } // toInt()

    private static boolean toBoolean(String value)
    {
        // Only "true", in any case, gives true; null, "yes" and "1" all give false.
        return "true".equalsIgnoreCase(value);
    } // toBoolean()
}
