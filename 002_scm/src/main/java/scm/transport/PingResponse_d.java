package scm.transport;

import java.io.Serializable;

/**
 * Carries the ping delay and callback code returned in response to a ping.
 */
public class PingResponse_d implements Serializable {
    /**
     * A fixed serial version keeps serialized responses readable at both ends while the field
     * layout stays compatible.
     */
    public static final long serialVersionUID = 98622646171785638L;
    public int cPingDelay = 0;
    public int cCallbackCode = 0;

    /**
     * Constructor for a PingResponse_d object.
     */
    public PingResponse_d(int pPingDelay, int pCallbackCode) {
        super();
        cPingDelay = pPingDelay;
        cCallbackCode = pCallbackCode;
        return;
    }

    /**
     * Returns the ping delay
     *
     * @return  Ping delay
     */
    public int getPingDelay() { return cPingDelay; }

    /**
     * Returns the callback code
     *
     * @return  The callback code
     */
    public int getCallbackCode() { return cCallbackCode; }
}
