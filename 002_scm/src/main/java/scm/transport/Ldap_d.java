/*
 * Holds one LDAP server's connection settings and attribute mappings as public fields, all set by
 * the constructor except login and password. Alternate DNs are appended one at a time through
 * addAlternateDN, and the object can be serialized whole.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class Ldap_d implements Serializable {

    public String cServerAddress;
    public String cServerPort;
    public String cAlias;
    public String cSearchBase;
    public String cLdapDN;
    public String cUidMapping;
    public String cNameMapping;
    public String cPhoneMapping;
    public String cEMailMapping;
    public String cLocationMapping;
    public String cLdapLogin;
    public String cLdapPwd;

    /**
     * Stays null until the first addAlternateDN call, so readers must check for null before
     * iterating.
     */
    public Vector cAlternateDNs; // Set of strings

    public boolean cUseNameAsUU;

    public boolean cLdapSSL;
      
	// Should we use location instead of DN?
	public boolean cUseLocForDN;

  public Ldap_d(String aServerAddress,
                String aServerPort,
                String aAlias,
                String aSearchBase,
                String aLdapDN,
                String aUid,
                String aName,
                String aPhone,
                String aEMail,
				String aLocation,
                boolean aUsessl,
                boolean aUseNameAsUU,
				boolean aUseLoc) {
				
    cServerAddress = aServerAddress;
    cServerPort = aServerPort;
    cAlias = aAlias;
    cSearchBase = aSearchBase;
    cLdapDN = aLdapDN;
    cUidMapping = aUid;
    cNameMapping = aName;
    cPhoneMapping = aPhone;
    cEMailMapping = aEMail;
    cLocationMapping = aLocation;
    // Login and password are not constructor arguments and remain null until assigned directly.
    cLdapLogin = null;
    cLdapPwd = null;
    cLdapSSL = aUsessl;
    cAlternateDNs = null; // Not initialized!
    cUseNameAsUU = aUseNameAsUU;
	cUseLocForDN = aUseLoc;
  }
  
  public void addAlternateDN(String anAlternateDN) {
    // The list is created on first use, and duplicates are kept because add does no membership
    // check.
    if (cAlternateDNs == null) {
      cAlternateDNs = new Vector();
    }
    cAlternateDNs.add(anAlternateDN);
  }

}
