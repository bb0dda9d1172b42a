package scm.utilities;

/**
 * Settings of the SCM client, read from the SCM environment (SCMEnv).
 */
public class UIConfManager {

	/** The client's settings. */
	public static final UIConfManager settings = new UIConfManager();

	private final SSLConfig ssl = new SSLConfig();

	/** @return the SSL settings of the client */
	public SSLConfig sslConfig() {
		return ssl;
	}

	/**
	 * SSL settings: SSL is in use when scm.ssl.inUse is "true" or "yes".
	 */
	public static class SSLConfig {

		/** @return true if the client should talk SSL to the server */
		public boolean isEnabled() {
			String inUse = SCMEnv.getEnv("scm.ssl.inUse");
			return inUse != null && (inUse.equalsIgnoreCase("true") || inUse.equalsIgnoreCase("yes"));
		}
	}
}
