/*
 * Serializable user record with identity, contact and role fields. The full constructor fills
 * everything except cAuxInfo, and the short one fills only the id, name and aux info.
 */
package scm.transport;

import java.io.Serializable;

public class User_d implements Serializable {

	public String		cUserId;
	public String		cName;
	public String    	cAuxInfo;
	public String		cPassword;
	public String		cLocation;
	public String		cPhone;
	public String		cEMail;
    public boolean 		isAdmin;
	public boolean 		isProjEng;
 	
	public User_d(	String pUserId,
					String pName,
					String pPassword,
					String pLocation,
					String pPhone,
					String pEmail,
					boolean pIsProjEng,
					boolean pIsAdmin)
	{

        cUserId 	= pUserId;
		cName   	= pName;
        cPassword   = pPassword;
		cLocation	= pLocation;
        cPhone		= pPhone;
		cEMail		= pEmail;
        isAdmin		= pIsAdmin; 		  
		isProjEng	= pIsProjEng;
	}

	/**
	 * Fields not set here stay null, and both role flags stay false.
	 */
	public User_d(	
		String pUserId,
		String pName,
		String pAuxInfo)
	{
		cUserId 	= pUserId;
		cName   	= pName;
		cAuxInfo   	= pAuxInfo;
	}
    
    
    
}
