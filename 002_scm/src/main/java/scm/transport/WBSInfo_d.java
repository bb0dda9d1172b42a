package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * Transports a CR id with its parent CR, children and peers.
 */
public class WBSInfo_d implements Serializable {

	public String cCRId = null;
	public String cParentCR = null;
	public Vector cChildren = null;
	public Vector cPeers = null;

	/**
	 * Every field stays null until a caller assigns it.
	 */
	public WBSInfo_d() {
	}

}
