package scm.transport;

import java.io.Serializable;

/**
 *
 * Representation of a individual chat message between the
 * client and the server ( as a link between Chat.java and
 * Chat_p.java )
 */

public class ChatMessage_d implements Serializable{

	/**
	 * Both fields are taken as given and may be null.
	 */
	public String cUserId = null;
	public String cMessage = null;

	public ChatMessage_d(String theFrom,
						 String theMessage)
	{
		cUserId = theFrom;
		cMessage = theMessage;
	}

}
