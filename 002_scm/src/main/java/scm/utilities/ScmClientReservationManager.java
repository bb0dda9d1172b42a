package scm.utilities;

import java.io.IOException;
import java.rmi.RemoteException;

import scm.Scm;
import scm.exceptions.PortAllocationException;
import scm.exceptions.ServerConnectionException;
import scm.exceptions.TransmissionException;
import scm.interfaces.Scmd_int;
import scm.transport.FileDescriptor_d;
import scm.transport.Reservation_d;

/*---------------------------------------------------------------------------*/
/*                                                                           */
/*                    ScmClientReservationManager                            */
/*                                                                           */
/*  Maintains a single socket connection with the server and provides        */
/*  methods for retrieving reserved files over it.                           */
/*                                                                           */
/*---------------------------------------------------------------------------*/

public class ScmClientReservationManager extends ClientSocketManager
{
   /**
    * The singleton instance of the ScmClientReservationManager
    */
   private static ScmClientReservationManager sharedInstance =
      null;

   /**
    * The server interface used to query settings and to reconnect.
    */
   private Scmd_int scmdInterface = null;

   /**
    * Stored server name. Do not modify directly, except via the getInstance()
    * method.
    */
   private static String serverName = null;

   /**
    * Stored server port. Do not modify directly, except via the getInstance()
    * method.
    */
   private static int serverPort = -1;

   /**
    * Constructor set to be private to allow only one instance of this class
    * to be created.
    */
   private ScmClientReservationManager( String serverName,
									    int serverPort,
                                        Scmd_int scmdInterface ) throws Exception
   {
      super( serverName, serverPort );
      this.scmdInterface = scmdInterface;
   }

   /**
    * Returns the shared instance of the ScmClientReservationManager. If no instance
    * currently exists, one is created.
    */
   public static ScmClientReservationManager getInstance(
      Scmd_int scmdInterface,
      String serverName ) throws ServerConnectionException
   {
      // The name is stored before delegating, but an existing shared instance keeps its
      // connection. The name only takes effect when a new instance is created.
      ScmClientReservationManager.serverName = serverName;
      return getInstance( scmdInterface );
   }

   /**
    * Returns the shared instance of the ScmClientReservationManager. If no instance
    * currently exists, one is created.
    */
   public static ScmClientReservationManager getInstance(
      Scmd_int scmdInterface ) throws ServerConnectionException
   {
      if( serverName == null )
      {
         serverName = Scm.getServerName();
      }

      // -1 means the port has not been fetched yet. Once set, it is kept, even across shutDown, so
      // reconnects use the same port.
      if( serverPort == -1 )
      {
         try
         {
            serverPort =
               scmdInterface.getServerPortNumber();
         }
         catch( PortAllocationException e )
         {
            throw new ServerConnectionException(
               "Port allocation exception caught" );
         }
         catch( RemoteException e )
         {
            throw new ServerConnectionException( "Remote Exception caught: " +
               e.getMessage() );
         }
      }

      if( sharedInstance == null )
      {
         try
         {
            sharedInstance =
               new ScmClientReservationManager(
					serverName,
					serverPort,
					scmdInterface );

         }
         catch (Exception e )
         {
            throw new ServerConnectionException("Failed to establish connection to server.");
         }
         // A newly created instance is returned here, before the compression threshold, ping task
         // and encoding steps below. Those steps run only on a later call that finds the instance
         // already existing.
         return sharedInstance;
      }
      else if( sharedInstance.compressThreshold == 0 )
              {
          // A threshold of 0 means it is not yet known. Any failure while fetching it falls back
          // to 10000.
          try
          {
          
            sharedInstance.compressThreshold = sharedInstance.scmdInterface.getCompressionThreshold();
          }
          catch (Exception e)
          {
             sharedInstance.compressThreshold = 10000;
          }
      }
      
      try
      {
         sharedInstance.startPingTask();
      }
      catch( Exception e )
      {
         // Callers get null, not an exception, if the ping task cannot start.
         return null;
      }
      
      String charSet = null;
      
      try
      {
         // get the character set that will be used:
         charSet = scmdInterface.getSCMProperty( "scm.charset" );
      }
      catch(Exception ignored) {}

      // A null result from the server, or an exception while fetching it, falls back to the JVM's
      // file.encoding property.
      if( charSet == null ) // failure: use default charset
         charSet = System.getProperty("file.encoding");
         
      sharedInstance.setDefaultEncoding( charSet );

      return sharedInstance;
   }

   /**
    * Retrieves a binary file for the given reservation and stores it under the
    * given output file name. If the connection failed or the server did not
    * respond, the connection is re-established and the retrieval retried once.
    */
   public void retrieveBinaryFileAndStore( 
		                        Reservation_d reservation,
                                String outputFileName,
                                boolean writable )
                                throws IOException, TransmissionException, Exception
   { 
      try
      {
        super.retrieveFileAndStore(
		   reservation,
           outputFileName,
           FileDescriptor_d.FILE_TYPE_BINARY,
           null,
           false,
           writable );
      }
      catch( InterruptedException e )
      {
         String msg = e.getMessage();
         // Only these two messages trigger a reconnect; any other InterruptedException is
         // rethrown. The static shutDown discards the shared instance, so getInstance builds a new
         // connection. The retry goes through this class's retrieveFileAndStore, which reconnects
         // again for as long as the same messages recur.
         if( msg.equals(connectionFailedMessage) ||
             msg.equals(serverUnresponsiveMessage) )
         {
            shutDown();
            ScmClientReservationManager currentClient =
               getInstance( this.scmdInterface );
            currentClient.retrieveFileAndStore(
				reservation,
				outputFileName,
				FileDescriptor_d.FILE_TYPE_BINARY,
				null,
				false,
				writable );
         }
         else
         {
            throw e;
         }
      }
   }

   /**
    * Retrieves a file of the given type for the given reservation and stores
    * it. If the connection failed or the server did not respond, the
    * connection is re-established and the retrieval retried once.
    */
   public void retrieveFileAndStore(
		                        Reservation_d reservation,
                                String outputFileName,
                                int fileType,
                                String fileEncoding,
                                boolean convertEOLs,
                                boolean writable )
                                throws IOException, TransmissionException, Exception
   { 
      try
      {
         super.retrieveFileAndStore(
			reservation,
			outputFileName,
			fileType,
			fileEncoding,
			convertEOLs,
			writable );
      }
      catch( InterruptedException e )
      {
         String msg = e.getMessage();
         // The static shutDown closes the shared instance, which need not be this object. The
         // retry calls this override again, so it repeats with a fresh connection while the
         // failure message matches.
         if( msg.equals(connectionFailedMessage) ||
             msg.equals(serverUnresponsiveMessage) )
         {
            shutDown();
            ScmClientReservationManager currentClient =
               getInstance( this.scmdInterface );
            currentClient.retrieveFileAndStore(
				reservation,
				outputFileName,
				fileType,
				fileEncoding,
				convertEOLs,
				writable );
         }
         else
         {
            throw e;
         }
      }
   }

   /**
    * Shuts down the shared instance, if one exists, and discards it.
    */
   public static void shutDown()
   {
      if( sharedInstance == null )
      {
         return;
      }
      sharedInstance.shutDownManager();
      // Clearing the field makes the next getInstance open a new connection. The stored server
      // name and port are kept.
      sharedInstance = null;
   }
   
}
