package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * Recipient set made of categories and users. Either list stays null until something is added.
 */
public class AssignModRecip_d implements Serializable {
	private Vector categories;
	private Vector users;

	/**
	 * default constructor
	 */
	public AssignModRecip_d() {
		this.categories = null;
		this.users = null;
	}

	/**
	 * add a recipient category to the recipient
	 * @param aCategory The category to add
	 */
	public void addRecipientCategory(String aCategory) {
		if (this.categories == null) {
			this.categories = new Vector();
		}
		this.categories.add(aCategory);
	}

	/**
	 * add a recipient user to the recipient
	 * @param aUser The user to add
	 */
	public void addUser(String aUser) {
		if (this.users == null) {
			this.users = new Vector();
		}
		this.users.add(aUser);
	}

	/**
	 * get the assignment recipient categories
	 * @return Vector the categories
	 */
	public Vector getCategories() {
		return this.categories;
	}
	
	/**
	 * get the assignment recipient users
	 * @return Vector the users
	 */
	public Vector getUsers() {
		return this.users;
	}

	/**
	 * Lists are printed only when they are non-null, categories before users.
	 */
	public void dump() {
		String indent = "\t\t";
		System.out.println(indent + "Recipients");
		if (this.categories != null) {
			indent = "\t\t\t";
			for (int i = 0; i < this.categories.size(); i++) {
				System.out.println(indent + "Category: " + 
							(String) this.categories.get(i));
			}
		}
		if (this.users != null) {
			indent = "\t\t\t";
			for (int i = 0; i < this.users.size(); i++) {
				System.out.println(indent + "User: " + 
							(String) this.users.get(i));
			}
		}
	}
}
