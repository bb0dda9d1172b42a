package scm.proxy;

import java.io.IOException;
import java.util.Vector;

import scm.exceptions.ServerConnectionException;
import scm.exceptions.TransmissionException;
import scm.transport.FileDescriptor_d;
import scm.transport.ProxyRequest_d;
import scm.transport.Reservation_d;
import scm.utilities.ClientSocketManager;

/**
 * One shared connection to the proxy for the whole process, reached through getInstance and
 * dropped through shutDown.
 */
public class ClientToProxyManager extends ClientSocketManager
{
    // singleton
    private static ClientToProxyManager instance = null;

    /**
     * Constructor
     */
    private ClientToProxyManager(String aHostName, int aPort) throws Exception 
    {
        super(aHostName,aPort);
    }

    /**
     * getInstance - make sure only one instance exists
     */
    public static ClientToProxyManager getInstance(String aHostName, int aPort)
                       throws ServerConnectionException 
    {
        // Host and port are used only for the first connection. Later calls ignore them and just
        // restart the ping task on the existing instance.
        if (instance == null) {
		try {
			instance = new ClientToProxyManager(aHostName, aPort);
		} catch (Exception e) {
			throw new ServerConnectionException(
					"Failed to establish connection to proxy");
		}
        } else {
		try {
			instance.startPingTask();
		} catch (Exception e) {
			throw new ServerConnectionException(
					"Failed to establish connection to proxy");
		}
	}
        return instance;
    }

    /**
     * terminateProxy - confirm the shutdown, then disconnect
     */
    public void terminateProxy() throws Exception 
    {
        // If confirmShutdown throws, disconnect is skipped and the exception reaches the caller.
        // Disconnect failures are swallowed.
        confirmShutdown();
        try {
            disconnect();
        } catch (Exception e) { /* do nothing */ }
    }

    /**
     * shutDown - shut the manager down and drop the instance
     */
    public static void shutDown() 
    {
        // Safe to call repeatedly. It does nothing once the instance is gone.
        if (instance == null) return;
	
	try {
	instance.shutDownManager();
	} catch (Exception e) {}
        // Cleared even if shutDownManager fails, so the next getInstance builds a fresh
        // connection.
        instance = null;
    }

    /**
     * getFile - request a file from the proxy and store it
     * @param descriptor - a file descriptor
     * @param aReservation - User's reservation info
     * @param destination - where the file is stored
     * @param writable - passed on to retrieveFileAndStore
     * @exception Exception
     */
    public void getFile(FileDescriptor_d descriptor, Reservation_d aReservation,
                        String destination, boolean writable)
    throws IOException, TransmissionException, Exception
    {
        // An old reference kept after shutDown fails here instead of using a closed socket.
        if (instance == null) {
            throw new Exception("Invalid Socket");
        }
	// The path is project/generic/dirs. For example, cDirs ["src","ui"] gives "P/G/src/ui", and an
	// empty cDirs leaves a trailing "P/G/".
	String requestedDir = descriptor.cProj + "/" + descriptor.cGen + "/" + 
			      joinPath(descriptor.cDirs);

	ProxyRequest_d request = new ProxyRequest_d(
		requestedDir, descriptor.cFile, descriptor.cVers,
		descriptor.cFileType, descriptor.cCharSet, 
		descriptor.cConvertEOLs, descriptor.cCRC, 
		aReservation); 

	try {
            	retrieveFileAndStore(request, destination, writable);
	} catch (Exception e) {
            // Only an interrupted transfer reporting "Connection failed" tears down the singleton,
            // so the next getInstance reconnects. The exception is rethrown in every case.
            if (e instanceof InterruptedException && 
	        e.getMessage().equalsIgnoreCase("Connection failed")) {

                ClientToProxyManager temp = instance; 
                ClientToProxyManager.shutDown();
            }
	    throw e;
	}
    }

    /**
     * updateFile - send an update-only request for the file to the proxy
     * @param descriptor - a file descriptor
     * @param aReservation - User's reservation info
     * @exception Exception
     */
    public void updateFile(FileDescriptor_d descriptor,
				Reservation_d aReservation)
    throws IOException, TransmissionException, Exception
    {
        if (instance == null) {
            throw new Exception("Invalid Socket");
        }
	String requestedDir = descriptor.cProj + "/" + descriptor.cGen + "/" +
			      joinPath(descriptor.cDirs); 

	ProxyRequest_d request = new ProxyRequest_d(requestedDir, descriptor.cFile,
			descriptor.cVers, descriptor.cFileType, 
			descriptor.cCharSet, descriptor.cConvertEOLs, 
			descriptor.cCRC, aReservation); 
	// Marks the request as update-only. It then goes through enqueue, not retrieveFileAndStore, so
	// getFile's connection-failure teardown does not apply.
	request.setUpdateOnly();
	
	enqueue(request);
    }


    /**
     * joinPath - joins the directory names with '/'
     *-----------------------------------------------------------------------*/
    private String joinPath(Vector aDirVector) {
	String path = "";

	// Joins without a leading or trailing slash, so ["a","b","c"] gives "a/b/c" and an empty
	// Vector gives "".
	for (int i = 0; i < aDirVector.size(); i++) {
		if (i == 0) {
			path = (String) aDirVector.elementAt(i);
		} else {
			path += "/" + (String) aDirVector.elementAt(i);
		}
	}
	return path;
    }
}
