package com.sun.net.ssl.internal.ssl;

import java.security.Security;

/**
 * Stand-in for the JSSE provider class of old JDKs, which JDK 17 no longer has.
 * It hands on to the JDK's own JSSE provider: every service of SunJSSE under the old name.
 */
public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE", 1.0, "Stand-in handing on to the JDK's SunJSSE provider");
        putAll(Security.getProvider("SunJSSE"));
    }
}
