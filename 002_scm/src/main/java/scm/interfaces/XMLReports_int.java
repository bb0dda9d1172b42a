package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote report service, returned by User_int.getXMLReportsInterface.
 */
public interface XMLReports_int extends Remote
{
	/**
	 * Runs a report on the server.
	 * @param reportClassName String naming the server's report class, e.g.
	 * "scm.implementation.reports.XMLCRReport"
	 * @param params Vector of the report's parameters (project, CR id)
	 * @param html boolean true for the report as HTML
	 * @return String the report, which the client shows in a browser
	 */
	public String executeReport(String reportClassName, Vector params, boolean html)
	throws RemoteException;
}
