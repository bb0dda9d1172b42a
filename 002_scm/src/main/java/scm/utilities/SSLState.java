package scm.utilities;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLServerSocketFactory;
import javax.swing.JApplet;

import scm.Scm;

/**
 * Holds process-wide SSL state in static fields. initialize must run before useSSL, useLiteSSL or
 * createServerSocket give meaningful answers.
 */
public class SSLState {
    public static final int SCM_SSL_MODE         = 1;
    public static final int HTTP_SSL_MODE        = 2;
    public static final String SSL_ARG       = "-ssl";

    private static boolean sslPending = false;

    /** Indicates that the SSL should be in use. */
    private static boolean sslEnabled = false;

    /** Indicates that the SSL(scmlite) should be in use. */
    private static boolean liteSslEnabled = false;

    // ***********************************************************
    //                    Constants
    // ***********************************************************
    private static final String PROVIDER_CLASS_NAME                     = "com.sun.net.ssl.internal.ssl.Provider";
    /**
     * The platform separator is used so the keystore path is built correctly on any OS.
     */
    private static final String FILE_SEPARATOR                          = System.getProperty("file.separator");

    /**
     * Initialize SSL communication.
     * @param target - Main class of the SCM process. Used to locate this class
     *                 to determine which Class Loader to use.
     * @param args - Command line arguments to determine exactly which SSL
     *               settings to use.
     * @throws SecurityException
     * @throws ClassNotFoundException
     * @throws Exception
     */
    public static void initialize(Object target, String[] args)
        throws SecurityException, ClassNotFoundException, Exception {
        String      className;
        boolean     isScm;
        boolean     isScmd;
        String      parameter;
        // let's see which class we're on.
        className = target.toString();
        // Every class name that starts with "scm.Scmd" also starts with "scm.Scm", so isScm is
        // true for the daemon too. The branch below must test isScmd as well. This relies on
        // toString() beginning with the class name.
        isScm     = className.startsWith("scm.Scm");
        isScmd    = className.startsWith("scm.Scmd");

        // Apparently we're on the client side.
        if ( isScm && (isScmd == false) ) {
            // if this instance of Scm is running as an applet, then we need
            // to look at the parameters passed in via the html page.
            if ( Scm.isApplet() ) {
                // The cast holds only while Scm.isApplet() is true. The target must then be the
                // applet itself.
                parameter = ((JApplet) target).getParameter("USE_SSL");

                // A missing parameter, or any value other than "true" or "yes" (in any case),
                // leaves SSL off.
                if ( (parameter != null) ) {
                    if (
                        (parameter.equalsIgnoreCase("true")) ||
                        (parameter.equalsIgnoreCase("yes"))
                       )  {
                        sslEnabled = true;
                    }
                }
            } else {
                // Check for the SSL argument.
                if ( hasArgument(args, SSL_ARG) || (UIConfManager.settings.sslConfig().isEnabled()) == true ) {
                    sslEnabled = true;
                }
            }
        } else {
            // Check for the SSL argument.
            if  ( hasArgument(args, SSL_ARG) ||
                  ( (SCMEnv.getEnv("scm.ssl.inUse") != null) &&
                    ( (SCMEnv.getEnv("scm.ssl.inUse").equalsIgnoreCase("true")) ||
                      SCMEnv.getEnv("scm.ssl.inUse").equalsIgnoreCase("yes")
                    )
                  )
                ) {
                    // The flags are only ever set to true, never cleared. Calling initialize again
                    // can switch SSL on but never off.
                    sslEnabled = true;
                if ( isScmd ) {
                    SCMLog.log("SSL enabled.");
                }
            }
            // SCMlite SSL is only considered for the daemon. Other non-client processes never set
            // liteSslEnabled.
            if ( isScmd ) {
                // Unlike scm.ssl.inUse, this check is case-sensitive. Only "true" or "yes" in
                // lower case enables SCMlite SSL.
                if ( (SCMEnv.getEnv("scm.http.ssl.inUse") != null) &&
                     ( SCMEnv.getEnv("scm.http.ssl.inUse").equals("true") ||
                       SCMEnv.getEnv("scm.http.ssl.inUse").equals("yes")
                     )
                   ) {
                    liteSslEnabled = true;
                    SCMLog.log("SCMlite SSL enabled.");
                }
            }
        }

        // Load the default provider if SSL isn't disabled.
        if (sslEnabled || liteSslEnabled) {
            loadDefaultSSLProvider(target);
        }
    }

    /**
     * Initialize SSL communication
     * @param target - Main class of the SCM process. Used to locate this class
     *                 to determine which Class Loader to use.
     * @throws SecurityException
     * @throws ClassNotFoundException
     * @throws Exception
     */
    public static void initialize(Object target)
        throws SecurityException, ClassNotFoundException, Exception {
        // With null args no command line flag can match. Only applet parameters, UI settings or
        // the environment decide.
        initialize(target, null);
    }

    /**
     * Return true if SSL is enabled.
     * @return true/false - True if SSL is in use.
     */
    public static boolean useSSL() {
        return sslEnabled;
    }

    /**
     * Return true if lite SSL is enabled.
     * @return true/false - True if SCMlite SSL is in use.
     */
    public static boolean useLiteSSL() {
        return liteSslEnabled;
    }

    /**
     * Load the com.sun.net.ssl.internal.ssl.Provider through the class loader
     * of the given object and register it as a security provider.
     * @param target - Object which to use as a basis for the ClassLoader to
     *                 use.
     * @throws ClassNotFoundException - Thrown if the provider class, its
     *                 constructor or an instance can't be obtained.
     * @throws Exception
     */
    public static void loadDefaultSSLProvider(Object target)
        throws SecurityException, ClassNotFoundException, Exception {
        // Don't mess with the SSL provider.
        if ( (sslEnabled == false) &&
             (liteSslEnabled == false)
           ) {
            // This guard repeats the caller's check because the method is public and may be called
            // directly.
            return;
        }

        // Now then load up the provider since SSL is in use.
        Provider                    sslProvider            = null;
        Class                       sslProviderClass       = null;
        Constructor                 sslProviderConstructor = null;

        // Acquire an instance of the com.sun.net.ssl.internal.ssl.Provider class.
        sslProviderClass = target.getClass().getClassLoader().loadClass(PROVIDER_CLASS_NAME);

        if(sslProviderClass == null) {
            throw new ClassNotFoundException("Unable to load " + PROVIDER_CLASS_NAME + ".");
        }

        sslProviderConstructor = sslProviderClass.getConstructor();

        if(sslProviderConstructor == null) {
            throw new ClassNotFoundException("Unable to obtain " + PROVIDER_CLASS_NAME + "'s constructor.");
        }

        // The provider is registered on every call that reaches here. Security.addProvider returns
        // -1 and adds nothing if a provider of the same name is already installed.
        sslProvider = (Provider) sslProviderConstructor.newInstance();

        if(sslProvider == null) {
            throw new ClassNotFoundException( "Unable to obtain a " + PROVIDER_CLASS_NAME + " instance.");
        }

        // Register the provider.
        Security.addProvider(sslProvider);
    }

    /**
     * Check if the command line has a given argument.
     * only supports String arguments.
     * @param args - String[] arguments from the command line.
     * @param arg - argument to check.
     * @return true if the argument is present.
     */
    private static boolean hasArgument(String[] args, String arg) {
        // If there are no args, the argument isn't present.
        if ( args == null ) {
            return false;
        } else {
            for ( String str: args ) {
                // This is an exact, case-sensitive match, so "-SSL" does not count. A null element
                // in args throws NullPointerException.
                if ( str.equals(arg) ) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Create an SSL server socket on the given port, configured from the
     * environment settings of the given socket type. Exits the process if
     * the SSL setup fails.
     */
    public static ServerSocket createServerSocket(int socket_type, int port) throws IOException {
        // Construct the names of resources to load.
        String                  protocolName                = null;
        String                  keyManagerAlgorithm         = null;
        String                  keyStoreType                = null;
        String                  keyStoreFileName            = null;
        String                  keyStorePassword            = null;
        String                  keyStoreKeyAlias            = null;
        String                  keyStoreKeyPassword         = null;

        SSLContext              sslContext                  = null;
        KeyManagerFactory       keyManager                  = null;
        KeyStore                myKeyStore                  = null;
        char[]                  keyStorePasswordCharArray   = null;
        char[]                  keyPasswordCharArray        = null;
        SSLServerSocketFactory  serverSocketFactory         = null;

        // The full path of the keystore file
        String                  keyStoreFilePath            = null;
        FileInputStream         keyStoreFileInputStream     = null;

        String                  errorString                 = null;
        String                  property_base               = null;

        // Any type other than the two mode constants fails here, before any environment value is
        // read.
        switch ( socket_type ) {
            case SCM_SSL_MODE:
            protocolName                = SCMEnv.getEnv("scm.ssl.protocol");
            keyManagerAlgorithm         = SCMEnv.getEnv("scm.ssl.keymanager.algorithm");
            keyStoreFileName            = SCMEnv.getEnv("scm.ssl.keystore.filename");
            keyStoreType                = SCMEnv.getEnv("scm.ssl.keystore.type");
            keyStorePassword            = SCMEnv.getEnv("scm.ssl.keystore.password");
            keyStoreKeyAlias            = SCMEnv.getEnv("scm.ssl.key.alias");
            keyStoreKeyPassword         = SCMEnv.getEnv("scm.ssl.key.password");
            property_base               = "scm.ssl";
            break;

            case HTTP_SSL_MODE:
            protocolName                = SCMEnv.getEnv("scm.http.ssl.protocol");
            keyManagerAlgorithm         = SCMEnv.getEnv("scm.http.ssl.keymanager.algorithm");
            keyStoreFileName            = SCMEnv.getEnv("scm.http.ssl.keystore.filename");
            keyStoreType                = SCMEnv.getEnv("scm.http.ssl.keystore.type");
            keyStorePassword            = SCMEnv.getEnv("scm.http.ssl.keystore.password");
            keyStoreKeyAlias            = SCMEnv.getEnv("scm.http.ssl.key.alias");
            keyStoreKeyPassword         = SCMEnv.getEnv("scm.http.ssl.key.password");
            property_base               = "scm.http.ssl";
            break;

            default:
            throw new IOException("Server Socket type not provided.");

        }

        // errorString is set before each step so that the catch logs the step that failed. A
        // missing environment value makes getInstance or toCharArray throw, and it lands in the
        // same catch.
        try {
            errorString = "Unable to obtain " + property_base + ".protocol.";
            sslContext = SSLContext.getInstance(protocolName);

            errorString = "Unable to obtain " + property_base + ".keymanager.algorithm.";
            keyManager = KeyManagerFactory.getInstance(keyManagerAlgorithm);

            errorString = "Unable to obtain " + property_base + ".keystore.type.";
            myKeyStore = KeyStore.getInstance(keyStoreType);

            errorString = "Unable to obtain " + property_base + ".keystore.password.";
            keyStorePasswordCharArray = keyStorePassword.toCharArray();

            errorString = "Unable to obtain " + property_base + ".key.alias.";
            // An empty alias is rejected before the keystore file is opened.
            if ( (keyStoreKeyAlias == null) || (keyStoreKeyAlias.equals("")) ) {
                throw new Exception();
            }

            errorString = "Unable to obtain " + property_base + ".key.password.";
            keyPasswordCharArray = keyStoreKeyPassword.toCharArray();

            // Now then get the keystore name.
            keyStoreFilePath =
                SCMEnv.getEnv("SCM_VAR") +
                FILE_SEPARATOR +
                "etc" +
                FILE_SEPARATOR +
                "security" +
                FILE_SEPARATOR +
                "ssl" +
                FILE_SEPARATOR +
                keyStoreFileName;

            // Attempt to load this keystore from file.
            errorString = "Unable to load the " + property_base + ".keystore.filename "+ keyStoreFilePath + ".";
            keyStoreFileInputStream = new FileInputStream(keyStoreFilePath);

            // initialize the keystore.
            myKeyStore.load(keyStoreFileInputStream, keyStorePasswordCharArray);

            // verify that this alias exists.
            if(myKeyStore.containsAlias(keyStoreKeyAlias) == false)  {
                // This replaces the generic message so the log names both the missing alias and
                // the file searched.
                errorString = new String(keyStoreKeyAlias +
                " not found in " + keyStoreFilePath);
                throw new Exception();
            }

            // initialize the key manager.
            errorString = "Unable to initialize the KeyManager";
            // The key password can differ from the store password. A single password is used to
            // recover the keys.
            keyManager.init(myKeyStore, keyPasswordCharArray);

            // Initialize the ServerSocketFactory.
            errorString = "Unable to initialize SSL Context.";
            // The null trust managers and null random source make JSSE use its installed defaults.
            // The server presents keys from this keystore only.
            sslContext.init(keyManager.getKeyManagers(), null, null);

            errorString = "Unable to generate a SSL Server Factory.";
            serverSocketFactory = sslContext.getServerSocketFactory();


        } catch (Exception e) {
            SCMLog.log(errorString);
            // Setup failures end the process with status 1 instead of propagating. Callers
            // therefore see only IOException from an invalid type or from socket creation itself.
            System.exit(1);
        }

        // Any failure above exits the process, so the factory is set here.
        return serverSocketFactory.createServerSocket(port);
    }
}
