/*
 * Stores a bit vector as a HashMap from Integer index to an Integer 0 or 1, and combines it with
 * strings of '0'/'1' characters, returning the result as a new string. and() covers only the
 * shorter of the two lengths, while or() also keeps the tail of the longer one. read returns -1
 * for an index with no entry.
 */
package scm.utilities;

import java.util.HashMap;

/**
	 It's useful for manipulating bits and ANDing 
*/

public class BitVector
{
	private HashMap bits;
	final static Integer ONE		= new Integer(1);
	final static Integer ZERO		= new Integer(0);
	
	public BitVector()
	{
		bits = new HashMap();
	}
	
	/**
	 * Reads only the first size characters of s; every character other than '1' is stored as 0.
	 */
	public BitVector(String s, int size )
	{
		int i;
		bits = new HashMap(size + 1);
		
		for(i=0; i < size; ++i)
		{
			//Create the index key
			Integer index = new Integer(i);
			if( s.charAt(i) == '1' )
				bits.put(index, ONE);
			else
				bits.put(index, ZERO);
		}
	}
	
	public void set(int i)
	{
		Integer index = new Integer(i);
		bits.put(index, ONE);
	}
	
	public int read(int i)
	{
		Integer index = new Integer(i);
		Integer o = (Integer) bits.get(index);		// cast to an integer object
		if( o == null ) 
				return -1;
			else
				return o.intValue();
	}
	
  		public void clear(int i)
	{
		Integer index = new Integer(i);
		bits.put(index, ZERO);
	}
	
	public String and(String s)
	{
		int i,l;
		String r = new String("");
		// The result length is the shorter of the two: a map of 4 entries against "101" gives a
		// 3-character result.
		if( s.length() < bits.size() )
			l = s.length();
		else
			l = bits.size();

		for( i = 0; i < l; ++i )
			if( read(i) == 1 && s.charAt(i) == '1' )
				r = r + "1";
			else
				r = r + "0";
		return r;
		
	}
	
	public String or(String s)
	{
		int i, l;
		String r = new String("");
		if( s.length() < bits.size() )
			l = s.length();
		else
		{
			l = bits.size();
		}
		
		for( i = 0; i < l ; ++i )
			if( (read(i) == 1) || (s.charAt(i) == '1') )
				r = r + "1";
			else
				r = r + "0";
		
		// if s is long, use its bits
		if( s.length() > l )
		{
			for( int curc = i; curc < s.length(); ++curc )
				if( s.charAt(curc) == '0')
					r = r + "0";
				else
					r = r + "1";
		}
		
		// The map's own bits fill the tail when it is longer; for example, map "0110" OR "1" gives
		// "1110".
		if( bits.size() > l )
		{
			for( int curb = i; curb < bits.size(); ++curb )
				if( read(curb) == 0 )
					r = r + "0";
				else
					r = r + "1";
		}
		
		return r;
	}
	
	public String toString()
	{
		String r = new String("");
		int bsize = bits.size();
		
		for(int i = 0; i < bsize; ++i)
			if( read(i) == 0 )
				r = r + "0";
			else
				r = r + "1";
				
		return r;
	}
}
