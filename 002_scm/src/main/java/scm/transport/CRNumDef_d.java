/*
 * Turns change request numbers into text as a fixed prefix plus a DecimalFormat-formatted number,
 * and parses such text back.
 */
package scm.transport;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 *
 * This is a structure used to pass information about the changerequest numbers
 */
public class CRNumDef_d implements Serializable {
	
	public String m_Major;
	public String m_MinorFormat;
	public int  m_CurrVal;
	
	public CRNumDef_d(String major, String minor, int val)
	{
		m_Major = major;
		m_MinorFormat = minor;
		m_CurrVal = val;
	}
	
	public String stringifyCR(int no)
	{ 
		// With m_Major "CR" and m_MinorFormat "0000", 42 becomes "CR0042".
		DecimalFormat df = new DecimalFormat(m_MinorFormat);
		return new String(m_Major + df.format(no));
	}
	
	public String print()
	{
		return stringifyCR(m_CurrVal);
	}
	
	/**
	 * Returns -1 when the prefix differs or the rest is not an integer, so "CR0042" gives 42 but
	 * "CRx1" gives -1.
	 */
	public int parseCRNum(String value)
	{
		if( !value.startsWith(m_Major) )
		{
			return -1;
		}
		else
		{
			try { 
				return Integer.parseInt( value.substring(m_Major.length()) );
			} catch (NumberFormatException Nfe) {
				return -1;
			}
		}
	}
	
}
