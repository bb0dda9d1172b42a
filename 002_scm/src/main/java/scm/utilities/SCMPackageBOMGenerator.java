/*
 * Writes a package bill of materials as an HTML report plus a companion text file list, both
 * created in the output directory under the same timestamped name. Calls must come in order. The
 * constructor opens both files and registers itself as the static instance whose package name the
 * header uses. addBOMHeader writes the heading, and createBOM is called once per component to add
 * its details and a table. addBOMFooter ends the report and closes both files. Each table row also
 * appends one line to the file list, prefixed by the component's extract destination. Failures are
 * swallowed; only createBOM reports them, through its boolean result.
 */
package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.FileDescriptor_d;
import scm.transport.PackageItem_d;
import scm.transport.ReleaseFileDescriptor_d;

public class SCMPackageBOMGenerator {

	/**
	 * Set by the constructor and read by getHeader for the package name; a newer generator
	 * replaces it.
	 */
	private static SCMPackageBOMGenerator instance = null;


	public static String BOM_FILE_PREFIX = "SSCM_PKG_BOM_";
	public static String FILE_LIST_PREFIX = "SSCM_PKG_FL_";

	private File htmlFile;
	private String packageName;

	/**
	 * Holds the current component's destination ending in a separator, or an empty string;
	 * createBOM sets it and releaseRow and fileRow read it.
	 */
	private static String extractPrefix = "";

	/**
	 * These streams are static, so a second generator's streams replace the first's.
	 */
	private static FileOutputStream htmlStream	= null;
	private static FileOutputStream fileListStream	= null;


	public SCMPackageBOMGenerator(String packageName, String outputDir) {

		instance = this;

		this.packageName = packageName;
		// Slashes and colons become dashes so the timestamp can sit in a file name; the .html and
		// .txt files share it, so they pair up.
		String htmlFileName = SCMDateTime.getDate().replace('/','-')
		+"_"+SCMDateTime.getTime().replace(':','-');
		htmlFile = new File(	outputDir
				+File.separator + BOM_FILE_PREFIX
				+htmlFileName+".html");

		File fileListFile = new File(
				outputDir
				+File.separator + FILE_LIST_PREFIX
				+htmlFileName+".txt");

		// Open failures are ignored. A stream whose open failed keeps its previous value (null on
		// first use), and later writes then fail inside the callers' catch blocks.
		try {
			htmlStream = new FileOutputStream(htmlFile);
			fileListStream = new FileOutputStream(fileListFile);

		}
		catch (Exception e) {
		}
	}


	public void addBOMHeader() {

		try {
			// Must come after the constructor, since getHeader reads instance.packageName.
			htmlStream.write(getHeader().getBytes());
		}
		catch (Exception e) {
		}
	}


	public void addBOMFooter() {

		try {

			htmlStream.write(getFooter().getBytes());
		}
		catch (Exception e) {
		}
		finally {
			// Each close has its own try, so a failure on the HTML file still lets the list file
			// close.
			try {
				htmlStream.close();
			} catch (Exception e1) {
			}

			try {
				fileListStream.close();
			} catch (Exception e1) {
			}
		}

	}

	public boolean createBOM(
			LinkedList files,
			String	projectName,
			String	genericName,
			String	componentName,
			String	componentDestination,
			String	componentType) {

		boolean isOK = true;

		try {

			htmlStream.write(wrapLine("<br><B>Project:</B>&nbsp;<i>"	+ projectName + "</i>").getBytes());
			htmlStream.write(wrapLine("<B>Generic:</B>&nbsp;<i>"		+ genericName + "</i>").getBytes());
			htmlStream.write(wrapLine("<B>Component Type:</B>&nbsp;<i>"+ componentType+"</i>").getBytes());
			htmlStream.write(wrapLine("<B>Component:</B>&nbsp;<i>"		+ componentName+ "</i>").getBytes());
			htmlStream.write(wrapLine("<B>Extract to:</B>&nbsp;<i>"	+ componentDestination + "</i>").getBytes());

			//Set extract prefix
			if(componentDestination != null && !componentDestination.equals("")){
				// For example, destination "bin" gives the prefix "bin/" on Unix, which the list
				// lines later turn into "bin.".
				extractPrefix = componentDestination+File.separator;
			} else {
				extractPrefix = "";
			}

			if(files.size() > 0){
				htmlStream.write(wrapLine("<br><B>Files</B><br>").getBytes());
				// Directory components carry FileDescriptor_d items and all other types carry
				// ReleaseFileDescriptor_d; the builders cast to match, so a mismatched list throws
				// a ClassCastException that is caught below.
				if(componentType.endsWith(PackageItem_d.ITEM_TYPE_DIR)){
					htmlStream.write(buildDirTable(files, fileListStream).getBytes());
				}else {
					htmlStream.write(buildFileTable(files, fileListStream).getBytes());
				}
			}
			else {
				htmlStream.write(wrapLine("<br><B>No Files are related to this component</B><br>").getBytes());
			}
			
		}
		catch (Exception e) {
			// Any write or cast failure is reported only through this flag; nothing is logged.
			isOK = false;
		}

		return isOK;
	}


	/**
	 * Groups descriptors by joined version directory and renders one row per file. Directories
	 * appear in ascending string order, and files are sorted by name within each directory. A
	 * second descriptor with the same name in one directory replaces the first, so only one row
	 * appears for it.
	 */
	private static String buildFileTable(LinkedList fileDescs, FileOutputStream fileListStream) throws Exception {

		StringBuffer sb = new StringBuffer();
		Vector	v = null;
		String	dirKey = null;
		TreeMap	dirMap = new TreeMap();
		TreeMap fileMap = null;

		Iterator fileIt;
		ReleaseFileDescriptor_d fileDesc;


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
				sb.append(releaseRow(fileDesc,fileListStream));
			}
		}
		fileDesc = null;
		fileIt = null;

		v = null;

		sb.append("</table>\n");

		return(sb.toString());

	}

	/**
	 * Uses the same grouping and ordering as buildFileTable, but for FileDescriptor_d keyed on
	 * cDirs and cFile.
	 */
	private static String buildDirTable(LinkedList files, FileOutputStream fileListStream) throws Exception {

		StringBuffer sb = new StringBuffer();
		Vector	v = null;
		String	dirKey = null;
		TreeMap	dirMap = null;
		TreeMap fileMap = null;

		Iterator fileIt;
		FileDescriptor_d fileDesc;

		dirMap = new TreeMap();

		for (int i=0; i < files.size(); i++) {
			fileDesc = (FileDescriptor_d)files.get(i);

			dirKey = SCMFileMgmt.joinDirectoryElements(fileDesc.cDirs);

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
				fileDesc = (FileDescriptor_d)v.get(i);
				fileMap.put(fileDesc.cFile, fileDesc);
			}

			fileIt = fileMap.keySet().iterator();
			while(fileIt.hasNext()) {
				fileDesc = (FileDescriptor_d) fileMap.get(fileIt.next());
				sb.append(fileRow(fileDesc,fileListStream));
			}
		}


		fileDesc = null;
		fileIt = null;
		dirIt = null;

		fileMap = null;
		dirMap = null;

		v = null;

		sb.append("</table>\n");

		return(sb.toString());
	}

	/**
	 * Returns one HTML row and, as a side effect, writes the matching line to the file list.
	 */
	private static String releaseRow(ReleaseFileDescriptor_d fd, FileOutputStream fileListStream) throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<tr>");

		sb.append("<td>"+fd.getVersionName()+"</td>");
		sb.append("<td>"+fd.getVersionVersion()+"</td>");
		sb.append("<td>"+SCMFileMgmt.joinDirectoryElements(fd.getVersionDirectories()) +"</td>");

		sb.append("</tr>\n");

		// Builds prefix + directories + separator + name + tab + version, then turns every
		// separator into a dot and puts a backslash before each space. For example, on Unix with
		// prefix "bin/", directories joined as "src/util", name "A B.java" and version "1.2", it
		// writes "bin.src.util.A\ B.java<TAB>1.2".
		fileListStream.write ((new StringBuffer().append(extractPrefix)
				.append(SCMFileMgmt.joinDirectoryElements(fd.getVersionDirectories()))
				.append(File.separator)
				.append(fd.getVersionName())
				.append("\t")
				.append(fd.getVersionVersion())
				.append(System.getProperty("line.separator")).toString())
				.replace(File.separatorChar,'.').replaceAll(" ", "\\\\ ")
		.getBytes());

		return(sb.toString());
	}

	/**
	 * Does the same as releaseRow, for the FileDescriptor_d fields cFile, cVers and cDirs.
	 */
	private static String fileRow(FileDescriptor_d fd, FileOutputStream fileListStream) throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<tr>");

		sb.append("<td>"+fd.cFile+"</td>");
		sb.append("<td>"+fd.cVers+"</td>");
		sb.append("<td>"+SCMFileMgmt.joinDirectoryElements(fd.cDirs) +"</td>");

		sb.append("</tr>\n");

		fileListStream.write ((new StringBuffer().append(extractPrefix)
				.append(SCMFileMgmt.joinDirectoryElements(fd.cDirs))
				.append(File.separator)
				.append(fd.cFile)
				.append("\t")
				.append(fd.cVers)
				.append(System.getProperty("line.separator")).toString())
				.replace(File.separatorChar,'.').replaceAll(" ", "\\\\ ")
		.getBytes());

		return(sb.toString());
}

private static String getHeader() {
	StringBuffer sb = new StringBuffer();
	sb.append("<!doctype html public \"-//w3c//dtd html 3.2//en\">\n<html><body>\n");
	sb.append("<font face=\"Times New Roman,Times\">\n");
	sb.append("<div align=right>");
	sb.append(SCMDateTime.getDateTime());
	sb.append("</div>\n");
	sb.append("<center><u><b><font color=#3366FF size=+1>\n");
	sb.append("SolroTor Bill of Materials");
	sb.append("</font></b></u></center>\n");
	sb.append("<center><u><b><font color=#3366FF size=+1>\n");
	// Reads the static instance, so a generator must have been constructed first.
	sb.append("Package: " + instance.packageName);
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
