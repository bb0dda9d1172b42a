/*
 * Serializable record of the software and database version numbers, plus free-text additional,
 * contact and support-mail details. dump prints all of them to standard output.
 */
package scm.transport;

import java.io.Serializable;

public class SoftwareVersion_d implements Serializable{

	/**
	 * A fixed serialVersionUID lets streams from earlier builds still deserialize while the fields
	 * stay compatible.
	 */
	static final long serialVersionUID = -1999359865254035168L;

	public double m_softwareVerNo;	// contains version no. of software

	public double m_databaseVerNo;	// contains version no. of database 
	
	/**
	 * The constructor overwrites these empty defaults, so a null argument leaves the field null.
	 */
	public String m_AdditionalInfo = ""; //contains any additional info

	public String m_ContactInfo = "";	// contact information

	public String m_SupportMailId = ""; // support e-mail address
	
	public SoftwareVersion_d(double softwareVerNo, double databaseVerNo, String additionalInfo, String contactInfo, String supportMailId)
	{
		super();

		this.m_softwareVerNo = softwareVerNo;
		
		this.m_databaseVerNo = databaseVerNo;
		
		this.m_AdditionalInfo = additionalInfo;
		
		this.m_ContactInfo = contactInfo;
		
		this.m_SupportMailId = supportMailId;
	}

	public void myprint(String s)
	{
	}


	/**
	 * Prints a header naming the software version, then one tab-separated line per remaining
	 * field.
	 */
	public void dump(){
		
		System.out.println("\n\nPrinting Dump for software version "+m_softwareVerNo+"\n\n");

		System.out.println("Database version\t" + m_databaseVerNo);
    	System.out.println("Additional Info\t" + m_AdditionalInfo);
    	System.out.println("Contact Info "+ "\t" + m_ContactInfo);
    	System.out.println("Support Mail "+ "\t" + m_SupportMailId);
	}
}
