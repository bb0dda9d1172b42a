package scm.transport;

import java.io.Serializable;

/**
 * Carries a callback code for a ping to the server.
 */
public class PingServer_d implements Serializable {
    /**
     * A fixed serial version keeps serialized pings readable at both ends while the fields stay
     * compatible.
     */
    public static final long serialVersionUID = 216345136381008955L;

    public int cCallbackCode = 0;

    public int counter = 0;

    /**
     * Constructor for a PingServer_d object.
     */
    public PingServer_d(int pCallbackCode) {
        super();
        cCallbackCode = pCallbackCode;
        return;
    }

    /**
     * Returns the callback code
     *
     * @return  The callback code
     */
    public int getCallbackCode() { return cCallbackCode; }
}
