/*
 * Writes a release bill of materials in one call: an HTML report and a tab-separated file list,
 * both named with the same timestamp in the output folder. createReleaseBOM builds a throwaway
 * instance and runs createBOM. createBOM writes the header, project details, a table grouped by
 * directory and the footer, then closes both files whatever happened. Each table row also appends
 * a line to the file list. Failures are reported only by a false result.
 */
package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.ReleaseFileDescriptor_d;

public class SCMReleaseBOMGenerator {

	public static final String REL_BOM_PREFIX = "SSCM_REL_BOM_";
	public static final String REL_FILE_LIST_PREFIX = "SSCM_REL_FL_";

	private SCMReleaseBOMGenerator() {
		
	}


	public static boolean createReleaseBOM(
			LinkedList files,
			String projectName,
			String genericName,
			String releaseName,
			String outputFolder) {

		return
		new SCMReleaseBOMGenerator().
		createBOM(files,projectName,genericName,releaseName,outputFolder);
	}

	public boolean createBOM(
			LinkedList files,
			String	projectName,
			String	genericName,
			String	releaseName,
			String	outputFolder) {

		boolean isOK = true;

		FileOutputStream fstream	= null;
		FileOutputStream fileListStream	= null;

		try {
			// Slashes and colons become dashes so the timestamp fits in a file name; both files
			// share it.
			String bomFileName = SCMDateTime.getDate().replace('/','-')
			+"_"+SCMDateTime.getTime().replace(':','-');
			File bomFile = new File(
					outputFolder
					+File.separator + REL_BOM_PREFIX
					+bomFileName+".html");
			fstream = new FileOutputStream(bomFile);


			File fileListFile = new File(
					outputFolder
					+File.separator + REL_FILE_LIST_PREFIX
					+bomFileName+".txt");
			fileListStream = new FileOutputStream(fileListFile);


			// Header, details, table and footer must be written in this order to form one HTML
			// document; an exception midway leaves a truncated report and returns false.
			fstream.write(getHeader().getBytes());
			fstream.write(wrapLine("<br><B>Project:</B>&nbsp;<i>"	+ projectName + "</i>").getBytes());
			fstream.write(wrapLine("<B>Generic:</B>&nbsp;<i>"		+ genericName + "</i>").getBytes());
			fstream.write(wrapLine("<B>Release:</B>&nbsp;<i>"+ releaseName+"</i>").getBytes());
			fstream.write(wrapLine("<br><B>Files</B><br>").getBytes());

			fstream.write(buildTable(files,fileListStream).getBytes());

			fstream.write(getFooter().getBytes());

		}
		catch (Exception e) {
		  isOK = false;
		}
		finally {
			// Each close is tried separately; a stream still null after a failed open throws here,
			// and the exception is ignored.
			try {
				fstream.close();
			} catch (Exception e1) {
			}
			try {
				fileListStream.close();
			} catch (Exception e1) {
			}
		}

		return isOK;
	}


	/**
	 * Groups descriptors by joined version directory in ascending string order and sorts each
	 * group by file name, emitting one row per name. A second descriptor with the same name in a
	 * directory overwrites the first.
	 */
	private static String buildTable(LinkedList fileDescs, FileOutputStream fileListStream) throws Exception {

		StringBuffer sb = new StringBuffer();
		Vector	v = null;
		String	dirKey = null;
		TreeMap	dirMap = new TreeMap();
		TreeMap fileMap = null;
		
		Iterator fileIt;
		ReleaseFileDescriptor_d fileDesc = null;

		for (int i=0; i < fileDescs.size(); i++) {
			fileDesc = (ReleaseFileDescriptor_d)fileDescs.get(i);

			dirKey = SCMFileMgmt.joinDirectoryElements(fileDesc.getVersionDirectories());

			if(dirMap.get(dirKey) == null) {
				v = new Vector();
				dirMap.put(dirKey, v);
			}
			v = (Vector)dirMap.get(dirKey);
			v.add(fileDesc);
		}

		sb.append("<table border>\n");

		sb.append("<tr>");
		sb.append("<td><b>File Name</b></td>");
		sb.append("<td><b>Version</b></td>");
		sb.append("<td><b>Directory</b></td>");
		sb.append("</tr>\n");

		fileDesc = null;
		Iterator dirIt = dirMap.keySet().iterator();
		while(dirIt.hasNext()) {

			dirKey = (String) dirIt.next();
			v = (Vector) dirMap.get(dirKey);

			fileMap = new TreeMap();
			for(int i = 0; i< v.size(); i++) {
				fileDesc = (ReleaseFileDescriptor_d)v.get(i);
				fileMap.put(fileDesc.getVersionName(), fileDesc);
			}

			fileIt = fileMap.keySet().iterator();
			while(fileIt.hasNext()) {
				fileDesc = (ReleaseFileDescriptor_d) fileMap.get(fileIt.next());
				sb.append(buildRow(fileDesc,fileListStream));
			}
		}
		fileDesc = null;
		fileIt = null;

		v = null;

		sb.append("</table>\n");
		return sb.toString();
	}

	private static String buildRow(ReleaseFileDescriptor_d fd, FileOutputStream fileListStream) throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<tr>");
		sb.append("<td>"+fd.getVersionName()+"</td>");
		sb.append("<td>"+fd.getVersionVersion()+"</td>");
		sb.append("<td>"+SCMFileMgmt.joinDirectoryElements(fd.getVersionDirectories()) +"</td>");
		sb.append("</tr>\n");

		// Unlike the package list, this line has no extract prefix: directories, separator, name,
		// tab and version, with separators turned into dots and spaces escaped with a backslash.
		// For example, on Unix, directories joined as "src/util" with name "My File.txt" and
		// version "3" give "src.util.My\ File.txt<TAB>3".
		fileListStream.write((SCMFileMgmt.joinDirectoryElements(fd.getVersionDirectories())
				+File.separator + fd.getVersionName()
				+"\t" + fd.getVersionVersion()
				+System.getProperty("line.separator")).replace(File.separatorChar,'.').replaceAll(" ", "\\\\ ").getBytes());

			return sb.toString();
	}

	private static String getHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append("<!doctype html public \"-//w3c//dtd html 3.2//en\">\n<html><body>\n");
		sb.append("<font face=\"Times New Roman,Times\">\n");
		sb.append("<div align=right>");
		sb.append(SCMDateTime.getDateTime());
		sb.append("</div>\n");
		sb.append("<center><u><b><font color=#3366FF size=+1>\n");
		sb.append("SolroTor Release Bill of Materials");
		sb.append("</font></b></u></center>\n");
		return sb.toString();
	}

	private static String getFooter() {
		StringBuffer sb = new StringBuffer();
		sb.append("<br><b><font color=#3366FF size=+1>\n");
		sb.append("End Of Report");
		sb.append("</font></b>");
		sb.append("</body></html>\n");
		return sb.toString();
	}

	private static String wrapLine(String msg) {
		return (msg+"<br>\n");
	}

}
