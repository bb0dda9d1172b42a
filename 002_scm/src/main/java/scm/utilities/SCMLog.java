/*
 * Appends timestamped lines to a daily log file under $SCM_VAR/logs, named after
 * SCMDateTime.getLogDate(), through one shared SCMLog that is created lazily. Each log call
 * compares the stored date with the current one. When the date changes, it closes the stream,
 * opens the new day's file and purges files older than the scm.maxlogdays limit. processError
 * formats an error report at one of four verbosity levels and writes it through log. The throw
 * helpers run processError and then return a new exception for the caller to throw. When the file
 * can't be opened, lines go to System.err instead.
 */
package scm.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class SCMLog {

	/**
	 * Null until the first log call builds it in createInstance.
	 */
	private static SCMLog instance = null;

	/**
	 * Date string that the open file belongs to; each write compares it with getLogDate() to
	 * detect a new day.
	 */
	private String logDate;
	/**
	 * Null when the file couldn't be opened; writeLine then falls back to System.err.
	 */
	private PrintStream stream;

	/**
	 * Levels picked in processError: FULL adds related data and a stack trace, DATA adds related
	 * data, SIMPLE writes only the brief text, and NONE writes nothing.
	 */
	public static final int VERBOSITY_FULL		= 0;
	public static final int VERBOSITY_NONE		= -99;
	public static final int VERBOSITY_DATA		= 1;
	public static final int VERBOSITY_SIMPLE = 2;



	public static String nullToText(String value){
		if(value == null) value = "NULL";
		return value;
	}	

	public static void log(String msg) {
		SCMLog log = getInstance();
		if(log == null) log = createInstance();

		// Any change of the date string triggers rotation, not only a later date.
		if(0 != log.logDate.compareTo(SCMDateTime.getLogDate())) {
			log.rotate();
			log.deleteOldLogs();
		}

		log.writeLine(msg);

	}

	public static void log(String msg, Exception e) {

		log(msg);
		
		// printStackTrace logs e.getMessage() as a separate line before the trace.
		printStackTrace(e);

	}

	public static SCMLog getInstance() {return instance;}

	private static SCMLog createInstance() {
		instance = new SCMLog();

		instance.logDate = SCMDateTime.getLogDate();
		instance.stream = openLogFile();

		instance.deleteOldLogs();
		return instance;
	}

	private static PrintStream openLogFile() {
		FileOutputStream os = null;
		// Without SCM_VAR no path can be built, so null is returned and writes go to System.err.
		if(SCMEnv.getEnv("SCM_VAR") == null) {System.err.println("Log file open failure: $SCM_VAR not set"); return null;}
		String folder = SCMEnv.getEnv("SCM_VAR") + File.separator + "logs";
		String date = SCMDateTime.getLogDate();
		// Append mode keeps lines already written today, for example after a restart on the same
		// date.
		try { os = new FileOutputStream(folder + File.separator + date + ".log", true); }
		catch(FileNotFoundException e) {System.err.println("Log file open failure: " + e.toString()); return null;}
		catch(SecurityException e) {System.err.println("Log file open failure: " + e.toString()); return null;}
		// Auto-flush makes each println reach the file at once.
		return new PrintStream(os, true);
	}

	private PrintStream getStream() {return stream;}

	private void rotate() {
		if(stream != null) stream.close();
		logDate = SCMDateTime.getLogDate();
		stream = openLogFile();
	}

	private void writeLine(String msg) {
		if(stream == null) {System.err.println("Log file null: " + msg); return;}
		// Each line has the form "time|message".
		stream.println(SCMDateTime.getTime() + "|" + msg);
	}



	public static void processError(int verbosity, Exception e,	Object classRef, String methodName, String userErrorMessage, String errorMessage){

		//result string
		String resultString = new String();
		String className = "";

		//Set out the common error message first without worrying what
		//Verbosity is.
		if(classRef!=null){
			// Uses the runtime class of the passed object, so a subclass reports its own name.
			className = classRef.getClass().getName();

		}else{
			className = new String("Passed Object is Null");
		}

		String brief=
			("Exception Received from "	+ className+ " in method "
					+nullToText(methodName)+ "()"+ "\nUser Message ---["
					+nullToText(userErrorMessage)	+ "]");

		//Detail error string returned on various conditionals
		String detail;

		switch(verbosity){

		case VERBOSITY_FULL:
			detail = ("\nRelated Data ---["+nullToText(errorMessage)+ "]");
			resultString = brief + detail;
			SCMLog.log(resultString);

			//decide if the exception has been set to null. If it has
			//do not attempt to acquire it's details.
			if(e!=null){
				// getInstance() is non-null here because SCMLog.log above creates it; the trace is
				// written to the file without a timestamp prefix.
				e.printStackTrace(SCMLog.getInstance().getStream());

			}else{
				SCMLog.log("Exception passed is NULL");
			}
			break;

		case VERBOSITY_DATA:
			detail = ("\nRelated Data ---\t"+nullToText(errorMessage));
			resultString = brief + detail;

			SCMLog.log(resultString);
			break;

		case VERBOSITY_SIMPLE:
			SCMLog.log(brief);
			break;

		case VERBOSITY_NONE:
			break;

		default:
			//Unsupported verbosity
			SCMLog.log(brief);
		}
	}

	public static RemoteException throwRemoteException(int verbosity, Exception e,
			Object classRef, String methodName, String userErrorMessage, String errorMessage){

		processError(verbosity, e, classRef,  methodName, userErrorMessage, errorMessage);
		// Returned rather than thrown, so callers write "throw SCMLog.throwRemoteException(...)";
		// the original exception is kept as the cause.
		return new RemoteException(userErrorMessage,e);
	}

	public static Exception throwException(int verbosity,Exception e, Object classRef, String methodName, String userErrorMessage, String errorMessage){

		processError(verbosity, e, classRef,  methodName, userErrorMessage, errorMessage);
		// Unlike the remote variant, e is not attached as the cause; only the user message
		// travels.
		return new Exception(userErrorMessage);

	}


	public static void printStackTrace(Exception e) {
		SCMLog.log(e.getMessage());
		PrintStream out = SCMLog.getInstance().getStream();
		// Falls back to System.err when the log file couldn't be opened.
		e.printStackTrace(out != null ? out : System.err);
	}

	private void deleteOldLogs() {

		String maxDaysStr = SCMEnv.getEnv("scm.maxlogdays");
		/* default to 10 */
		if (maxDaysStr == null) maxDaysStr = "10";
		// scm.maxlogdays must hold an integer string.
		Integer iMaxDays = new Integer(maxDaysStr);
		int maxDays = iMaxDays.intValue();

		String logDir = SCMEnv.getEnv("SCM_VAR") + File.separator + "logs";
		File folder = new File(logDir);
		File[] logs = folder.listFiles();
		/* Log directory missing or unreadable - nothing to clean up */
		if (logs == null) return;

		String dateStr = SCMDateTime.getLogDate();
		// getLogDate() is read as yyyyMMdd; its first eight characters give the year, month and
		// day.
		Integer iYear = new Integer(dateStr.substring(0,4));
		Integer iMonth = new Integer(dateStr.substring(4,6));
		Integer iDay = new Integer(dateStr.substring(6,8));
		int year = iYear.intValue();
		int month = iMonth.intValue()-1; /*Month is 0-based*/
		int day = iDay.intValue();

		Calendar currentDay = new GregorianCalendar();
		currentDay.set(year,month,day,0,0,0); // Construct the Current Date.
		Calendar logDay = new GregorianCalendar();
		boolean deleteTaskFailedInd = false;
		for(int i=0;i<logs.length;i++) {
			try {
				String logName = logs[i].getName();
				StringTokenizer stk = new StringTokenizer(logName, ".");
				// Takes the part of the name before the first dot, for example "20060703" from
				// "20060703.log".
				String tempDate = (String)stk.nextElement();
				// Files whose date part ends in _p are left in place.
				if (tempDate.endsWith("_p"))
					continue;
				/* Log file is formatted yyyyMMdd.log - want only the date part */
				iYear = new Integer(tempDate.substring(0,4));
				iMonth = new Integer(tempDate.substring(4,6));
				iDay = new Integer(tempDate.substring(6,8));
				year = iYear.intValue();
				month = iMonth.intValue()-1; /*Month is 0-based*/
				day = iDay.intValue();

				logDay.set(year,month,day,0,0,0); // Set the Log Date
				// With the default of 10, on 20060720 a 20060701 file is 19 days old and is
				// deleted, while a 20060718 file is kept. A name whose first eight characters
				// aren't digits throws, lands in the catch and sets the warning flag.
				if ((daysBetween(logDay.getTime(),currentDay.getTime()) > maxDays)) {	
					logs[i].delete();
				}
			}
			catch(Exception e) {
				System.err.println("The log file "+logs[i].getName() +
				" could not be auto-deleted.");
				deleteTaskFailedInd = true;
			}
		}
		/* Auto-clean-up fails when logs are not named in the expected date
		   format. Suggest method to resolve. */
		if (deleteTaskFailedInd == true) {
			System.err.println("Auto-delete/clean-up failed to remove some files, probably because they are not");
			System.err.println("in the standard format of \"yyyyMMdd*\" (eg. 20060703.log). Check the log");
			System.err.println("directory ("+logDir+") and clean any old/un-needed files manually.\n");
		}
	}

	/**
	 * Return the difference between date elements.
	 * Used for finding out difference between:
	 * 		 -relative scm date
	 * 		-a version data file date
	 */
	public int daysBetween(Date earlier, Date later){
		long difference;
		difference = (later.getTime()- earlier.getTime());
		// Integer division drops partial days, so 36 hours gives 1; an "earlier" date that falls
		// after "later" gives a negative count.
		return (int)(difference/(24*60*60*1000));

	}


}
