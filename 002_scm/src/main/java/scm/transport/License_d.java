package scm.transport;

import java.io.Serializable;

//  This class is for storing the data for each license.
public class License_d implements Serializable {

  //  Store the license data
  public String cContact; // Contact name
  public String cOrganization; // Organization
  public String cControl;  // This license's control number
  public int cMaximumUsers;  // Maximum number of standard users
  public int cGraphsUsers;  // Maximum number of graphs users
  /**
   * Both times are held as millisecond counts.
   */
  public long cExpirationMillis;  // Expiration date
  public long cGenerationMillis;  // Creation date

  //  Constructor
  public License_d(String contact, String organization, String control,
      int maximumUsers, long expirationMillis, long generationMillis,
	  int graphsUsers) {

    //  ...store the data
    this.cContact = contact;
    this.cOrganization = organization;
    this.cControl = control;
    this.cMaximumUsers = maximumUsers;
    // The constructor takes graphsUsers as its last argument, after the two times, not next to
    // maximumUsers.
    this.cExpirationMillis = expirationMillis;
    this.cGenerationMillis = generationMillis;
    this.cGraphsUsers = graphsUsers;

  }

}
