package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import scm.utilities.PlatformSpecifics;

/**
 * The Pref_d class is a container class used to carry
 * simple preference values between the SCM components.
 */
public class Pref_d implements Serializable {
    // Display items
    public String 	cLookAndFeel = null;
    public String 	cFontSize = null;

    // External apps
    public String  	cEditorFont = null;
    public Vector	cEditorCmdLines = null;
    public Vector	cDiffEditorCmdLines = null;
    public String 	cCRFilters = null;
    public String 	cReportCmdLine = null;
    /**
     * The main constructor replaces this with parseViewerList's result. The copy constructor
     * shares the source's vector instead.
     */
    public Vector    cReportViewers = new Vector(5);
    public String 	cToolBar = null;
    public String 	cCurrentProj = null;
    public String    cProxyHost = null;
    public String    cProxyPort = null;
    public String	cCRDashboarSettings = null;
    public String    cMainDisplay = null;
    public boolean   cUseProxy;
    public boolean   cUseCmdLine;
    public boolean   cUseDiffCmdLine;
    /**
     * The overrides are tri-state. Null defers to the matching boolean flag; TRUE or FALSE takes
     * precedence over it.
     */
    public Boolean	cUseCmdLineOverride;
    public Boolean	cUseDiffCmdLineOverride;
    public boolean   cUseAnalyzer;
    public int       cXPosition;
    public int       cYPosition;
    public int       cXSize;
    public int       cYSize;
    public int       cTreeWidth;
    public int       cPane1Pos;
    public int       cPane2Pos;
    public int       cPane3Pos;
    public int		cEditorTabSize;
    public boolean	cEditorShowWhiteSpaceDiffs;

    public String	cUserLevel;
    public String	cUnlockOption;

    public static String UserLevelRegular = "REGULAR";
    public static String UserLevelAdvanced = "ADVANCED";
    public static String UserLevelDefault = UserLevelRegular;
    public static String UnlockOptionLeave = "LEAVE";
    public static String UnlockOptionReadOnly = "READ-ONLY";
    public static String UnlockOptionReset = "RESET";
    public static String UnlockOptionRemove = "REMOVE";
    public static String UnlockOptionDefault = UnlockOptionReadOnly;
		
	public static String MAINDISPLAY = "ScmMainDisplay";
	public static String DASHBOARD = "CRDashBoard";
	
    /**
     * Pref_d constructor.
     *
     *@param lookAndFeel is the the current look and feel identification string
     *@param fontSize is the current font size identification string
     *@param editorFont is the current editor font identification string
     *@param pEditorCmdLines is the list of registered editor commands
     *@param pDiffEditorCmdLines is the list of registered diff editor commands
     *@param pCRFilters is the filter part of the current CR dashboard settings
     *@param use indicates whether the analyzer is used
     *@param utiLn indiciates whether the command line editors should be used
     *@param utiDiff indiciates whether the command line diff editors should be used
     *@param pReportCmdLine is the report command line
     *@param pReportViewers is the comma separated list of viewing apps for spreadsheet type data
     *@param proxyHost is the name of the proxy host if used
     *@param proxyPort is the port number on the proxy host if used
     *@param useProxy indicates whether proxy servers should be used to access network
     *@param pToolBar is the toolbar identification string - text or graphics
     *@param currentProj is the current project, may be null
     *@param pUserLevel indicates the level of access the user has for the SCM system
     */
    public Pref_d(String lookAndFeel, String fontSize, String editorFont,
                  String pEditorCmdLines, String pDiffEditorCmdLines, String pCRFilters,
		  boolean use, boolean utiLn, boolean utiDiff,
                  String pReportCmdLine, String pReportViewers,  String proxyHost,
                  String proxyPort,  boolean useProxy, String pToolBar, String currentProj,
                  int pXPos, int pYPos, int pXSize, int pYSize, int pTreeWidth,
                  int pPane1Pos, int pPane2Pos, int pPane3Pos, String pUserLevel, String pUnlockOption,
				  int pEditorTabSize,boolean pEditorShowWhiteSpaceDiffs,String pDashBoardSettings, String pMainDisplay)
    {
        super();

        //Init non-vectored stuff.
        cLookAndFeel = new String(lookAndFeel);
        cFontSize    = new String(fontSize);
        cEditorFont  = new String(editorFont);
        cReportCmdLine = new String(pReportCmdLine);
        cReportViewers = parseViewerList(pReportViewers);
        cProxyHost = new String(proxyHost);
        cProxyPort = new String(proxyPort);
        cUseProxy = useProxy;

        cUseCmdLine = utiLn;
        cUseDiffCmdLine = utiDiff;
        // The overrides always start unset, so the plain flags decide until something sets an
        // override.
        cUseCmdLineOverride = null;
        cUseDiffCmdLineOverride = null;

        cUseAnalyzer  = use;
        cToolBar = new String(pToolBar);
        cCRFilters = pCRFilters;

        cUserLevel = pUserLevel;
        cUnlockOption = pUnlockOption;

		cEditorTabSize = pEditorTabSize;
		cEditorShowWhiteSpaceDiffs = pEditorShowWhiteSpaceDiffs;
		
		cCRDashboarSettings	= pDashBoardSettings;
		cMainDisplay = pMainDisplay;
		
        // A parse failure is printed and otherwise ignored. If the first list fails, both vectors
        // stay null; if the second fails, only the diff list stays null. Later calls such as
        // getEditorCmdLineXML expect non-null vectors.
        try {
            //Vector init
            cEditorCmdLines = EditCommand_d.initEditCommands(pEditorCmdLines);
            cDiffEditorCmdLines = EditCommand_d.initEditCommands(pDiffEditorCmdLines);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // currentProj is the only string argument here that may be null.
        if (currentProj != null) {
            cCurrentProj = new String(currentProj);
        } else {
            cCurrentProj = null;
        }

        cXPosition = pXPos;
        cYPosition = pYPos;
        cXSize = pXSize;
        cYSize = pYSize;
        cTreeWidth = pTreeWidth;
        cPane1Pos = pPane1Pos;
        cPane2Pos = pPane2Pos;
        cPane3Pos = pPane3Pos;
        return;
    }

    /**
     *
     * @param pref is the Pref_d object to be initialised.
     *
     * This method effectively acts as a copy constructor.
     */

    public Pref_d(Pref_d pref) {
        // The copy shares its vectors and EditCommand_d objects with the source, so editor lists
        // or open-with flags changed through one instance show in the other.
        cLookAndFeel = pref.cLookAndFeel;
        cFontSize  = pref.cFontSize;
        cEditorFont = pref.cEditorFont;
        cEditorCmdLines = pref.cEditorCmdLines;
        cDiffEditorCmdLines = pref.cDiffEditorCmdLines;
        cCRFilters = pref.cCRFilters;
        cReportCmdLine = pref.cReportCmdLine;
        cReportViewers = pref.cReportViewers;
        cProxyHost = pref.cProxyHost;
        cProxyPort = pref.cProxyPort;
        cUseProxy = pref.cUseProxy;
        cUseCmdLine = pref.cUseCmdLine;
        cUseDiffCmdLine = pref.cUseDiffCmdLine;
        cUseCmdLineOverride = pref.cUseCmdLineOverride;
        cUseDiffCmdLineOverride = pref.cUseDiffCmdLineOverride;
        cUseAnalyzer = pref.cUseAnalyzer;
        cToolBar = pref.cToolBar;
        cCurrentProj = pref.cCurrentProj;
        cXPosition = pref.cXPosition;
        cYPosition = pref.cYPosition;
        cXSize = pref.cXSize;
        cYSize = pref.cYSize;
        cTreeWidth = pref.cTreeWidth;
        cPane1Pos = pref.cPane1Pos;
        cPane2Pos = pref.cPane2Pos;
        cPane3Pos = pref.cPane3Pos;
        cUserLevel = pref.cUserLevel;
        cUnlockOption = pref.cUnlockOption;

	cEditorTabSize = pref.cEditorTabSize;
	cEditorShowWhiteSpaceDiffs = pref.cEditorShowWhiteSpaceDiffs;

	cCRDashboarSettings	= pref.cCRDashboarSettings;
	cMainDisplay = pref.cMainDisplay;	
    }

    /**
     * Is indicates whether the SCM system is identified as one that
     * external editors should use.
     *
     * @return  true if the command line editor registry is used
     */
    public boolean useCmdLineEditor() {
        // With no override and the flag off, only Windows with no configured editors gets a
        // fallback. A found registry association is added as a "regassoc" command, and both flag
        // and override are set, so later calls skip this search.
        if (cUseCmdLineOverride == null) {
            if (!cUseCmdLine) {
                if (cEditorCmdLines == null || cEditorCmdLines.size() == 0) {
                    // If windows and no editors set, then check out reg assoc
                    if (PlatformSpecifics.isWindows()) {
                        File    aFile = PlatformSpecifics.findRegAssoc();
                        if (aFile != null) {
                            // If regassoc is available, set as default editor
                            if (cEditorCmdLines == null) cEditorCmdLines = new Vector();
                            EditCommand_d    anEditor = new EditCommand_d("regassoc", "", aFile.getAbsolutePath() + " %FILE%");
                            cEditorCmdLines.add(anEditor);
                            cUseCmdLine = true;
                            cUseCmdLineOverride = Boolean.TRUE;
                            return true;
                        }
                    }
                }
                return false;
            }
        } else if (cUseCmdLineOverride.equals(Boolean.FALSE)) return false;
        // This is reached with the override TRUE or the flag on. An empty list still means false,
        // and the list must be non-null here.
        if (cEditorCmdLines.size() == 0) return false;
        return true;
    }

    /**
     * Is indicates whether the SCM system is identified as one that
     * external difference editors should use.
     *
     * @return  true if the command line diff editor registry is used
     */
    public boolean useCmdLineDiffEditor() {
        // Same rule as useCmdLineEditor, but without the registry fallback.
        if (cUseDiffCmdLineOverride == null) {
            if (!cUseDiffCmdLine) return false;
        } else if (cUseDiffCmdLineOverride.equals(Boolean.FALSE)) return false;
        if (cDiffEditorCmdLines.size() == 0) return false;
        return true;
    }

    /**
     * Returns the full list of XML edit commands
     *
     * @return XML formatted edit commands
     */
    public String getEditorCmdLineXML() {
        StringBuffer   actBuf = new StringBuffer();
        actBuf.append("<CommandList>\n");
        for (int i = 0; i < cEditorCmdLines.size(); i++) {
            actBuf.append(((EditCommand_d)cEditorCmdLines.elementAt(i)).toXML());
        }
        actBuf.append("</CommandList>\n");
        return actBuf.toString();
    }

    /**
     * Returns the full list of XML diff edit commands
     *
     * @return XML formatted diff edit commands
     */
    public String getDiffEditorCmdLineXML() {
        StringBuffer   actBuf = new StringBuffer();
        actBuf.append("<CommandList>\n");
        for (int i = 0; i < cDiffEditorCmdLines.size(); i++) {
            actBuf.append(((EditCommand_d)cDiffEditorCmdLines.elementAt(i)).toXML());
        }
        actBuf.append("</CommandList>\n");
        return actBuf.toString();
    }

    /**
     * Set the open with indicator against a named command
     *
     * @param   pCmdName        Name of command
     */
    public void setOpenWithCmd(String pCmdName) {
        applyOpenWithFlag(pCmdName, true);
    }

    /**
     * Clear the open with indicator against a named command
     *
     * @param   pCmdName        Name of command
     */
    public void clearOpenWithCmd(String pCmdName) {
        applyOpenWithFlag(pCmdName, false);
    }

    /**
     * Set open with indicator flag
     *
     * @param   pCmdName        Name of command
     * @param   pTrueOrFalse    Open with flag
     */
    private void applyOpenWithFlag(String pCmdName, boolean pTrueOrFalse) {
        // Only the first command with that name is changed, matched case sensitively. With no
        // match, every flag is left unchanged.
        for (int i = 0; i < cEditorCmdLines.size(); i++) {
            EditCommand_d   anEditor = (EditCommand_d)cEditorCmdLines.elementAt(i);
            if (anEditor.getName().equals(pCmdName)) {
                anEditor.setOpenWithFlag(pTrueOrFalse);
                break;
            }
        }
        return;
    }

    /**
     * Find the best editor command line for the supplied file
     *
     * @param   pPathAndFileName    Path and filename
     * @param   pReset              Whether to reset the open with commands
     * @return  The best editor command line to use with supplied file
     */
    public String findBestCmdLine(String pPathAndFileName, boolean pReset) {
        return findBestCmdLine(pPathAndFileName, pReset, true);
    }

    /**
     * Find the best editor or diff editor command line for the supplied file
     *
     * @param   pPathAndFileName    Path and filename
     * @param   pReset              Whether to reset the open with commands
     * @param   pForEditor          true for editor, false for diff editor
     * @return  The best editor command line to use with supplied file
     */
    public String findBestCmdLine(String pPathAndFileName, boolean pReset, boolean pForEditor) {
        EditCommand_d        aFoundCommandLine = null;
        Pattern                 fileOnly = null;
        Vector                  editorCmdLines = new Vector();
        if (pForEditor) {
            // The clone is shallow, so the EditCommand_d objects are shared. Resetting an
            // open-with flag below changes the stored command.
            editorCmdLines = (Vector)cEditorCmdLines.clone();
        } else {
            editorCmdLines = (Vector)cDiffEditorCmdLines.clone();
        }
        for (int j = 0; j < editorCmdLines.size(); j++) {
            EditCommand_d   anEditCmd = (EditCommand_d)editorCmdLines.elementAt(j);
            // An open-with command wins outright, even if an earlier command already matched. With
            // pReset its flag is cleared, so the choice applies only once.
            if (anEditCmd.getOpenWithFlag()) {
                if (pReset) anEditCmd.setOpenWithFlag(false);
                return anEditCmd.getExecStr();
            } else if (aFoundCommandLine == null) {
                try {
                    // Pattern text starting with a dot and a letter or digit, such as ".java", is
                    // treated as a suffix list. Anything else is compiled as a regular expression
                    // and searched anywhere in the path.
                    fileOnly = Pattern.compile("^\\.[A-Za-z0-9]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                } catch (PatternSyntaxException e) {
                }
                Matcher       aMatcher = fileOnly.matcher(anEditCmd.getRegExp());
                boolean       boolResult = aMatcher.lookingAt();
                if (!boolResult) {
                    // Not just a file reg expression
                    try {
                        fileOnly = Pattern.compile(anEditCmd.getRegExp(), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                    } catch (PatternSyntaxException e) {
                        // A command whose regular expression does not compile is skipped instead
                        // of failing the lookup.
                        continue;
                    }
                    aMatcher = fileOnly.matcher(pPathAndFileName);
                    if (aMatcher.find()) aFoundCommandLine = anEditCmd;
                } else {
                    // a.b.c reg expression
                    if (anEditCmd.getRegExp().indexOf('|') == -1) {
                        // Suffix matching is a plain, case-sensitive endsWith on the trimmed text.
                        // For example, ".java" matches "src/A.java" but not "src/A.JAVA".
                        if (pPathAndFileName.endsWith(anEditCmd.getRegExp().trim())) aFoundCommandLine = anEditCmd;
                    } else {
                        // .a | .b | .c expression, split on '|' and match individually
                        String[]	matchThese = anEditCmd.getRegExp().split("\\|");
                        for (int i = 0; i < matchThese.length; i++) {
                            if (pPathAndFileName.endsWith(matchThese[i].trim())) aFoundCommandLine = anEditCmd;
                        }
                    }
                }
            }
        }

        // At this point, we have searched through all of them and found none that
        // were specifically set to Open With, so return one that we discovered
        if (aFoundCommandLine != null) return aFoundCommandLine.getExecStr();
        // An empty string, not null, means no command applies.
        return "";
    }

    /**
     * Convert the comma separated list of viewers into a Vector of Strings
     */
    private Vector parseViewerList(String pReportViewers) {
        Vector		aVector = null;
        String		viewerList = null;
        int			anIndex = -1;

        // A null list yields an empty vector.
        if (pReportViewers == null) return new Vector();

        // Handle case by removing and trailing comma
        if (pReportViewers.endsWith(",")) viewerList = pReportViewers.substring(0, pReportViewers.length()-1).trim();
        else viewerList = pReportViewers;
        aVector = new Vector();

        anIndex = viewerList.indexOf(',');
        if (anIndex == -1) {
            // single element list
            aVector.add(viewerList);
        } else {
            String		firstViewer = null;
            do {
                firstViewer = viewerList.substring(0, anIndex).trim();		// must trim white space off viewer name
                aVector.add(firstViewer);
                viewerList = viewerList.substring(anIndex+1).trim();
                anIndex = viewerList.indexOf(',');
            } while (anIndex != -1);
            // write the last one as no further commas to find
            aVector.add(viewerList.trim());
        }
        return aVector;
    }
}
