/*
 * Keeps one socket connection to a server and exchanges serialized Java objects over it. Callers
 * append requests to the shared outbox, which an OutboundPump thread drains onto an
 * ObjectOutputStream. An InboundPump thread reads objects and handleMessage routes each by type:
 * chat text goes to the chat component, and everything else goes to the Mailbox registered in
 * callbacks under a matching code. Request/response calls register a mailbox, queue a request
 * tagged with its code, then block in take until the reply arrives or the wait times out. A
 * PingTask thread pings the server periodically and reconnects when no reply comes, while file
 * uploads and downloads move through CRC-checked DataPacket_d chunks, optionally gzip-compressed.
 */
package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import scm.exceptions.TransmissionException;
import scm.presentation.ScmChatComponent;
import scm.transport.ChatMessage_d;
import scm.transport.DataPacket_d;
import scm.transport.FileDescriptor_d;
import scm.transport.PingResponse_d;
import scm.transport.PingServer_d;
import scm.transport.ProxyRequest_d;
import scm.transport.ReservationAbort_d;
import scm.transport.ReservationRequest_d;
import scm.transport.Reservation_d;
import scm.transport.TransmissionStatus_d;

/**
 * The constructor is protected and already connects and starts the ping thread, so a newly built
 * instance is live and has its pump threads running.
 */
public class ClientSocketManager {

    /**
     * host and port are replaced by the constructor arguments; connect only opens a socket when
     * port is greater than zero.
     */
    private String host = null;
    private int port = 1102;
    /**
     * Milliseconds, used as the argument to queue.wait in Mailbox.take, so 60000 means one minute
     * per wait round.
     */
    private static final int DEFAULT_SERVER_WAIT = 60000;
    /**
     * Caps three things: the outbox size at which enqueue starts to block, the mailbox size at
     * which put blocks, and how often (every tenth packet) an upload drains ping replies.
     */
    private static final int QUEUE_LIMIT = 10;
    private static final int QUEUE_LOW_WATER = 10;
    /**
     * Shared static formatter, used only by logDebug to stamp debug lines.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
    private boolean debugEnabled = false;

    private Socket socket = null;
    /**
     * Holds messages waiting to be sent; its monitor is also the wait/notify channel between
     * producers and the OutboundPump thread.
     */
    private Vector outbox = null;
    /**
     * Maps an Integer callback code to its Mailbox; every access in this class synchronizes on the
     * map itself.
     */
    private HashMap callbacks = null;
    private String defaultEncoding = null;
    private InboundPump inboundPump = null;
    private OutboundPump outboundPump = null;
    private Thread readerThread = null;
    private Thread writerThread = null;
    private PingTask pingTask = null;
    private Thread pingThread = null;
    /**
     * Epoch milliseconds of the last server check that actually ran; 0 forces the next
     * checkServerAlive call to check, and enqueue compares against it to declare the server
     * unresponsive.
     */
    private long lastActivity = 0;
    /**
     * serverWait, pingDelay and packetSize are read from system properties in the constructor;
     * pingDelay can later be changed by a ping reply.
     */
    private int serverWait = 0;
    private int pingDelay = 0;
    private int packetSize = 0;
    /**
     * Counts objects read by InboundPump; Mailbox.take compares snapshots of it to tell a silent
     * server from a busy one.
     */
    private int receiveCount = 0;
    /**
     * Binary uploads longer than this many bytes are gzipped before sending; with the default 0,
     * every non-empty binary file is compressed.
     */
    protected int compressThreshold = 0;
    /**
     * Set by either pump when socket I/O fails outside a stop; it ends the upload loop and makes
     * isServerConnectionValid return false until connect clears it.
     */
    private boolean connectionBroken = false;
    /**
     * Guards reconnect against re-entry while a reconnect is already in progress.
     */
    private boolean reconnecting = false;
    /**
     * Set once by shutDownManager so checkServerAlive no longer reconnects.
     */
    private boolean shuttingDown = false;

    /**
     * Public static texts, used both in thrown exceptions and as the InterruptedException message
     * in Mailbox.take.
     */
    public static String connectionFailedMessage = "Connection Failed";
    public static String serverUnresponsiveMessage = "Server unresponsive";

    /** Constructor */
    protected ClientSocketManager(String hostName, int portNumber) throws Exception {
        // Reads tuning values from system properties, connects, then starts the ping thread.
        super();
        host = hostName;
        port = portNumber;
        outbox = new Vector();
        callbacks = new HashMap();
        // Any non-empty value turns on debug output; the value itself is not inspected.
        String debugvalue = System.getProperty("scm.socketMgr.debug");
        if (debugvalue != null && debugvalue.length() > 0) {
            debugEnabled = true;
        }

        String property;

        // For each of the three properties, a missing or empty value keeps the default, and a
        // non-numeric one prints a warning to stderr and falls back to the default.
        serverWait = DEFAULT_SERVER_WAIT;
        property = System.getProperty("scm.socketMgr.serverWait");
        if (property != null && property.length() > 0) {
            try {
                serverWait = Integer.parseInt(property);
            } catch (NumberFormatException e) {
                System.err.println("Invalid scm.socketMgr.serverWait parameter set (" + property + ")");
                System.err.println("NumberFormatException: " + e.getMessage());
                System.err.println("Using default value of " + DEFAULT_SERVER_WAIT + " instead.");
                serverWait = DEFAULT_SERVER_WAIT;
            }
        }
        logDebug("Using serverWait time of " + serverWait);

        pingDelay = Heart.DEFAULT_HEARTRATE;
        property = System.getProperty("scm.socketMgr.pingDelay");
        if (property != null && property.length() > 0) {
            try {
                pingDelay = Integer.parseInt(property);
            } catch (NumberFormatException e) {
                System.err.println("Invalid scm.socketMgr.pingDelay parameter set (" + property + ")");
                System.err.println("NumberFormatException: " + e.getMessage());
                System.err.println("Using default value of " + Heart.DEFAULT_HEARTRATE + " instead.");
                pingDelay = Heart.DEFAULT_HEARTRATE;
            }
        }
        logDebug("Using pingDelay time of " + pingDelay);

        // Largest payload, in bytes, of one outgoing DataPacket_d.
        packetSize = 128000;
        property = System.getProperty("scm.socketMgr.packetSize");
        if (property != null && property.length() > 0) {
            try {
                packetSize = Integer.parseInt(property);
            } catch (NumberFormatException e) {
                System.err.println("Invalid scm.socketMgr.packetSize parameter set (" + property + ")");
                System.err.println("NumberFormatException: " + e.getMessage());
                System.err.println("Using default value of " + 128000 + " instead.");
                packetSize = 128000;
            }
        }
        logDebug("Using packetSize time of " + packetSize);


        // connect has to run before startPingTask because the PingTask is built around
        // readerThread, which only connect creates.
        connect();
        startPingTask();
    }

    /** Start all of the communications threads, etc. */
    private void connect() throws Exception {
        // With a port of zero or less no socket or threads are created; only connectionBroken is
        // cleared.
        if (port > 0) {
            try {
                socket = new Socket(host, port);
                if (socket != null) {
                    socket.setKeepAlive(true);
                }

            } catch (IOException aEx) {
                throw new Exception("Failed to connect: " + aEx.getMessage());
            }
            try {
                // The output pump is built first because ObjectOutputStream writes its stream
                // header when constructed, while the ObjectInputStream constructor blocks until
                // the peer's header arrives; building the reader first could leave both ends
                // waiting on each other.
                outboundPump = new OutboundPump(socket);
                inboundPump = new InboundPump(socket);
            } catch (IOException aEx) {
                throw new Exception("Failed to start listener threads: " + aEx.getMessage());
            }
            writerThread = new Thread(outboundPump);
            readerThread = new Thread(inboundPump);
            writerThread.start();
            readerThread.start();
            // On a reconnect the existing ping task is repointed at the new reader thread, so its
            // liveness test follows the current connection.
            if (pingTask != null) {
                pingTask.thread = readerThread;
            }
        }
        connectionBroken = false;
    }

    /** Start the ping thread, or check the server right away if it is already running */
    protected synchronized void startPingTask() throws Exception {
        // The first call starts the ping thread; later calls, while that thread exists, run an
        // immediate server check instead.
        if (pingThread == null) {
            pingTask = new PingTask(readerThread);
            pingThread = new Thread(pingTask);
            pingThread.start();
        } else {
            checkServerAlive(false);
        }
    }

    /** Assure server is alive - called by pingTask */
    public void checkServerAlive(boolean respond) throws Exception {
        // assure the server connection is alive and kicking
        if (lastActivity == 0 || respond || (new Date().getTime()) - lastActivity > (pingDelay / 3)) {
            // The enclosing test only lets this run when no check has happened yet, when a reply
            // is forced, or when more than a third of pingDelay has passed; with pingDelay 30000 a
            // check runs at most once every 10000 ms unless forced.
            if (!isServerConnectionValid()) {
                if (!shuttingDown) {
                    reconnect();
                }
            }
            // The timestamp is updated even after a failed check and reconnect, so the next check
            // waits another full interval.
            lastActivity = new Date().getTime();
        }
    }

    /** Close all pending file transfers in mailboxes */
    private void failPendingTransfers() {
        // Receivers are first collected while holding the lock and only afterwards removed,
        // because removing entries from the map during the values() iteration would break the
        // iterator.
        Vector files = new Vector();
        int x = 0;

        synchronized (callbacks) {
            Iterator it = callbacks.values().iterator();
            while (it.hasNext()) {
                Mailbox mailbox = (Mailbox) it.next();
                if (mailbox instanceof FileReceiver) {
                    files.add(mailbox);
                }
            }
        }

        while (x < files.size()) {
            Mailbox mailbox = (Mailbox) files.get(x);
            removeCallback(mailbox.getCallbackCode());
            // Setting closed and then notifying the queue wakes a receiver blocked in take, which
            // then throws InterruptedException with connectionFailedMessage; plain mailboxes are
            // left to time out through serverWait.
            mailbox.close();
            synchronized (mailbox.queue) {
                mailbox.queue.notifyAll();
            }
            x++;
        }
    }

    /** Register a callback for server message delivery */
    protected void registerCallback(Mailbox mailbox) {
        // The code comes from getCallbackCode, so a no-argument mailbox is keyed by its identity
        // hash; a second mailbox with the same code replaces the first.
        synchronized (callbacks) {
            callbacks.put(new Integer(mailbox.getCallbackCode()), mailbox);
        }
    }

    /** Find a callback for server message delivery */
    private Mailbox findCallback(int code) {
        // Returns null when nothing is registered under the code, and the dispatch methods then
        // drop the message.
        Mailbox callback = null;
        synchronized (callbacks) {
            callback = (Mailbox) callbacks.get(new Integer(code));
        }
        return callback;
    }

    /** Remove the callback for server message delivery */
    protected void removeCallback(int code) {
        // Removing a code that is not registered has no effect.
        synchronized (callbacks) {
            callbacks.remove(new Integer(code));
        }
    }

    /** Ask server for a reservation */
    public Reservation_d getServerSideReservation() {
        // create listener so we can be notified of response
        Mailbox mailbox = new Mailbox();
        // The mailbox is registered before the request is queued so that a fast reply already
        // finds it.
        registerCallback(mailbox);

        // ask the server for a response
        try {
            // If the outbox stays full and the server looks unresponsive, enqueue throws and this
            // returns null.
            enqueue(new ReservationRequest_d(mailbox.getCallbackCode()));
        } catch (TransmissionException exception) {
            return null;
        }

        try {
            // wait for a response
            Reservation_d reservation = (Reservation_d) mailbox.take();
            removeCallback(mailbox.getCallbackCode());
            return reservation;
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /** File preparation - creation or replacement */
    private File prepareFile(String path) throws IOException {
        File file = null;

        // The canonical form resolves relative segments and links before the existence checks.
        file = new File(path).getCanonicalFile();

        // refuse to overwrite an existing writable file; a read-only one is replaced
        if (file.exists()) {
            if (file.canWrite()) {
                throw new IOException("File exists and is writeable");
            } else {
                if (!file.delete()) {

                    throw new IOException("Check-out failed, unable to delete/recreate existing file:\n  " + file.getAbsolutePath() + "\n" + "Check file and directory write permissions.");
                }
            }
        }

        // createNewFile returns false if the file exists by now, for instance if something
        // recreated it after the delete.
        if (!file.createNewFile()) {
            throw new IOException("Failed to create file: " + file.getAbsolutePath());
        }

        return file;
    }

    /** Set the character set of text files that name none */
    protected void setDefaultEncoding(String encoding) {
        // Consulted by the first retrieveFileAndStore overload when its caller passes no encoding;
        // if it is still null, TextSink falls back to the file.encoding property.
        defaultEncoding = encoding;
    }

    /** Grab a file from the server, store it to local file system */
    public void retrieveFileAndStore(Reservation_d reservation, String fileName, int fileType, String fileEncoding, boolean convertEOLs, boolean writable) throws IOException, TransmissionException, Exception {
        File outputFile = null;

        // The local file is prepared first, so an existing writable file aborts the call before
        // anything is sent to the server.
        outputFile = prepareFile(fileName);

        FileReceiver receiver = null;

        if (fileEncoding == null) {
            fileEncoding = defaultEncoding;
        }

        // The receiver's callback code is the reservation's request ID, which dispatchDataPacket
        // matches against each packet's reservation id; it is registered before the request goes
        // out.
        receiver = new FileReceiver(reservation.getRequestID(), outputFile.getAbsolutePath(), fileType, fileEncoding, convertEOLs);
        registerCallback(receiver);

        // transmit the reservation request
        enqueue(reservation);
        // Blocks until the last packet is written; on failure the partial file is deleted and the
        // exception propagates, so the read-only step is skipped.
        finishTransfer(receiver, reservation, outputFile);
        if (!writable) {
            outputFile.setReadOnly();
        }
    }

    /**
     * Same flow as the overload above, but the file type, charset and EOL setting come from the
     * proxy request, the callback code from its embedded reservation, and the request itself is
     * what gets sent.
     */
    public void retrieveFileAndStore(ProxyRequest_d request, String fileName, boolean writable) throws IOException, TransmissionException, Exception {
        File outputFile = null;

        outputFile = prepareFile(fileName);

        FileReceiver receiver = null;
        Reservation_d reservation = request.cReservation;
        receiver = new FileReceiver(reservation.getRequestID(), outputFile.getAbsolutePath(), request.cFileType, request.cCharSet, request.cConvertEOLs);
        registerCallback(receiver);

        // transmit the reservation request
        enqueue(request);
        finishTransfer(receiver, reservation, outputFile);
        if (!writable) {
            outputFile.setReadOnly();
        }
    }

    /**
     * Each failure type deletes the partial file, or schedules deletion at exit if that fails, and
     * then rethrows; the finally block drops the callback and sends a ReservationAbort_d for the
     * reservation on success as well.
     */
    private void finishTransfer(FileReceiver receiver, Reservation_d reservation, File outputFile) throws IOException, TransmissionException, Exception {
        try {
            receiver.receive();
        } catch (IOException exception) {
            try {
                if (!outputFile.delete()) {
                    outputFile.deleteOnExit();
                }
            } catch (Exception e) {
            }
            throw exception;
        } catch (TransmissionException exception) {
            try {
                if (!outputFile.delete()) {
                    outputFile.deleteOnExit();
                }
            } catch (Exception e) {
            }
            throw exception;
        } catch (Exception exception) {
            try {
                if (!outputFile.delete()) {
                    outputFile.deleteOnExit();
                }
            } catch (Exception e) {
            }
            throw exception;
        } finally {
            removeCallback(reservation.getRequestID());
            removeReservation(reservation);
        }
    }

    /** Enqueue a transmission status update */
    private void enqueueStatus(int type, int id) {
        // Goes straight into the outbox without enqueue's size limit, so status messages never
        // wait for the queue to drain.
        synchronized (outbox) {
            outbox.add(new TransmissionStatus_d(type, id));
            outbox.notifyAll();
        }
    }

    /** Send a shutdown request and wait for the server to confirm it */
    protected void confirmShutdown() throws Exception {
        // create listener so we can be notified of response
        Mailbox mailbox = new Mailbox();
        registerCallback(mailbox);
        synchronized (outbox) {
            outbox.add(new TransmissionStatus_d(TransmissionStatus_d.TERMINATE, mailbox.getCallbackCode()));
            outbox.notifyAll();
        }

        try {
            // wait for a response
            TransmissionStatus_d status = (TransmissionStatus_d) mailbox.take();
            removeCallback(mailbox.getCallbackCode());
        } catch (InterruptedException exception) {
            throw new Exception("Could not confirm shutdown request. Exception: " + exception.getMessage());
        }
    }

    private void writeChunk(DataPacket_d packet, FileOutputStream writer, int packetSize) throws IOException, Exception {
        // Only the first cDataSize bytes of the packet buffer are valid, so only those are
        // written.
        writer.write(packet.cData, 0, packet.cDataSize);
    }

    /** Format chat message, transmit to server */
    public void sendChatMessage(String endUser, String content) {
        // If the message cannot be queued it is dropped silently; the caller gets no error.
        ChatMessage_d message = new ChatMessage_d(endUser, content);
        try {
            enqueue(message);
        } catch (TransmissionException exception) {
        }
    }

    /** Create a temporary file for gzip output */
    private File createTempGzipFile() throws TransmissionException {
        // The file goes into the platform's default temporary directory; the three failure kinds
        // are all turned into TransmissionException.
        try {
            return File.createTempFile("tmp_", ".gz");
        } catch (IllegalArgumentException exception) {
            throw new TransmissionException("Failed to create temporary file: " + exception.getMessage());
        } catch (IOException exception) {
            throw new TransmissionException("Failed to create temporary file: " + exception.getMessage());
        } catch (SecurityException exception) {
            throw new TransmissionException("Failed to create temporary file: " + exception.getMessage());
        }
    }

    /** Convert unix eol to local machine eol */
    private void convertLineEndings(File readFrom, File writeTo) throws Exception {
        String buffer = null;
        // readLine strips \n, \r or \r\n, and each line is rewritten with the platform separator,
        // so a final line without one gains it; bytes are decoded and encoded with the platform
        // default charset, and the source is deleted afterwards.
        BufferedReader reader = new BufferedReader(new FileReader(readFrom), 4096);
        FileOutputStream writer = new FileOutputStream(writeTo);
        String eol = System.getProperty("line.separator");
        while ((buffer = reader.readLine()) != null) {
            writer.write(new StringBuffer().append(buffer).append(eol).toString().getBytes());
        }
        reader.close();
        writer.close();
        readFrom.delete();
    }

    /** Deal with gunzip */
    private void gunzipFile(File readFrom, File writeTo) throws Exception {
        int bytesRead = 0;
        byte[] buffer = new byte[128000];
        GZIPInputStream gzipStream = null;

        // Constructing GZIPInputStream reads and checks the gzip header; when the failure message
        // mentions GZIP the input is treated as plain data and copied unchanged, and the source is
        // then kept.
        try {
            gzipStream = new GZIPInputStream(new BufferedInputStream(new FileInputStream(readFrom), 128000));
        } catch (Exception e) {
            // not really gzipped
            if (e.getMessage().indexOf("GZIP") != -1) {
                copyFile(readFrom, writeTo);
                return;
            }
        }

        BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(writeTo));
        while ((bytesRead = gzipStream.read(buffer, 0, 128000)) != -1) {
            writer.write(buffer, 0, bytesRead);
        }

        writer.close();
        gzipStream.close();
        // The compressed source is deleted only after a successful decompression.
        readFrom.delete();
    }

    /** File copy */
    private void copyFile(File readFrom, File writeTo) throws Exception {
        int bytesRead = 0;
        byte[] buffer = new byte[128000];
        // Copies bytes unchanged in chunks of at most 128000 bytes and leaves the source in place.
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(readFrom));
        BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(writeTo));

        while ((bytesRead = reader.read(buffer, 0, 128000)) != -1) {
            writer.write(buffer, 0, bytesRead);
        }

        reader.close();
        writer.close();

    }

    /** Deal with gzip */
    private void gzipFile(File readFrom, File writeTo) throws Exception {
        int bytesRead = 0;
        byte[] buffer = new byte[128000];
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(readFrom));
        // Closing the GZIPOutputStream writes the gzip trailer, so the output is a complete
        // archive only after writer.close.
        GZIPOutputStream writer = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(writeTo)));

        while ((bytesRead = reader.read(buffer, 0, 128000)) != -1) {
            writer.write(buffer, 0, bytesRead);
        }
        reader.close();
        writer.close();
    }

    /** Is a given file gzip compressed */
    private boolean isGzipFile(File fileName) {
        GZIPInputStream zStream = null;

        try {
            // Only the header is read here, so true means the file begins with a gzip header, not
            // that the whole stream is valid.
            zStream = new GZIPInputStream(new FileInputStream(fileName));
        } catch (Exception aEx) {
            try {
                zStream.close();
            } catch (Exception e) {
            }
            zStream = null;
            return false;
        }

        try {
            zStream.close();
        } catch (Exception e) {
        } finally {
            zStream = null;
        }
        return true;
    }

    /** Transmit the file to the server */
    // small files:  transfer a single packet, big files: transfer however many are necessary
    public void transmitResourceToServer(Reservation_d reservation, File source, int fileType) throws TransmissionException {
        File canonicalFile;
        CRC32 crc = new CRC32();
        DataPacket_d packet = null;

        try {
            canonicalFile = source.getCanonicalFile();
        } catch (IOException exception) {
            throw new TransmissionException("Failed to create canonical file path: " + exception.getMessage());
        }

        // Keyed by the reservation's request ID, so both the per-packet ping replies and the final
        // status for this upload arrive in this mailbox.
        Mailbox mailbox = new Mailbox(reservation.getRequestID());
        registerCallback(mailbox);

        // send the packets
        DataInputStream reader = null;
        int bufferSize = 0;
        int sequence = 0;
        int bytesRead = 0;
        long fileSize = 0;
        boolean compressed = false;
        // The temporary file is created whether or not compression is used, and is deleted after
        // the read loop or on an open or read failure.
        File tempGzip = createTempGzipFile();

        try {
            // Only binary files larger than compressThreshold are compressed; text files are sent
            // as they are.
            if (canonicalFile.length() > compressThreshold && fileType == FileDescriptor_d.FILE_TYPE_BINARY) {
                gzipFile(canonicalFile, tempGzip);
                compressed = true;
            }
            // Small binary files that already start with a gzip header are wrapped once more, so a
            // receiver that strips one gzip layer from any binary data starting with a header, as
            // FileReceiver does, gets the original bytes back.
            if (canonicalFile.length() <= compressThreshold && fileType == FileDescriptor_d.FILE_TYPE_BINARY && isGzipFile(canonicalFile)) {
                gzipFile(canonicalFile, tempGzip);
                compressed = true;
            }
        } catch (Exception exception) {
            throw new TransmissionException("Failed to compress resource: " + exception.getMessage());
        }

        try {
            if (compressed == true) {
                fileSize = tempGzip.length();
                // The read buffer is twice the file size for files smaller than packetSize, 1024
                // bytes for an empty file, or twice packetSize otherwise; a 5000-byte file gets
                // 10000 and a 1,000,000-byte file gets 256000 with the default packetSize.
                reader = new DataInputStream(new BufferedInputStream((new FileInputStream(tempGzip)), (fileSize < packetSize) ? ((fileSize == 0) ? 1024 : (int) (fileSize * 2)) : packetSize * 2));
                logDebug("transmitResourceToServer, file is compressed, length=" + fileSize);
            } else {
                fileSize = canonicalFile.length();
                reader = new DataInputStream(new BufferedInputStream((new FileInputStream(canonicalFile)), (fileSize < packetSize) ? ((fileSize == 0) ? 1024 : (int) (fileSize * 2)) : packetSize * 2));
                logDebug("transmitResourceToServer, file=" + canonicalFile.toString() + ", length=" + fileSize);
            }
        } catch (FileNotFoundException exception) {
            try {
                tempGzip.delete();
            } catch (Exception e) {
            }
            throw new TransmissionException("Failed to open local file: " + canonicalFile.getAbsolutePath());
        } catch (Exception exception) {
            try {
                tempGzip.delete();
            } catch (Exception e) {
            }
            throw new TransmissionException("Failed to transmit file: " + canonicalFile.getAbsolutePath() + " Exception: " + exception.getMessage());
        }

        // One packet is sent per pass until no bytes remain or a pump marks the connection broken.
        while (!connectionBroken) {
            try {
                // For a local file available() reports the bytes still unread, so each packet
                // holds the smaller of that count and packetSize; 300000 bytes with packetSize
                // 128000 gives packets of 128000, 128000 and 44000, and an empty file yields one
                // empty final packet.
                bytesRead = reader.available();
                if (bytesRead > packetSize) {
                    bufferSize = packetSize;
                } else {
                    bufferSize = bytesRead;
                }
            } catch (Exception exception) {
                try {
                    reader.close();
                } catch (IOException somethingBad) {
                }
                try {
                    tempGzip.delete();
                } catch (Exception e) {
                }
                throw new TransmissionException("Failed to read source: " + exception.getMessage());
            }

            byte[] buffer = new byte[bufferSize];
            packet = new DataPacket_d(reservation);
            PingServer_d ping = new PingServer_d(reservation.getRequestID());

            try {
                // The CRC covers the whole buffer array, which is what FileReceiver checks against
                // cData on the other side.
                packet.setDataSize(reader.read(buffer, 0, bufferSize));
                packet.setData(buffer);
                crc.reset();
                crc.update(buffer);
                packet.setCRC(crc.getValue());

                // cMore stays false unless bytes remain, which marks this packet as the last one.
                if (reader.available() > 0) {
                    packet.cMore = true;
                }

            } catch (IOException exception) {
                try {
                    reader.close();
                } catch (IOException somethingBad) {
                }
                try {
                    tempGzip.delete();
                } catch (Exception e) {
                }
                throw new TransmissionException("Failed to read source: " + exception.getMessage());
            }

            enqueue(packet);
            logDebug("transmitResourceToServer, packet=" + (++sequence) + " queued, CRC " + packet.cCRC + ", reservation id=" + reservation.getRequestID() + ", more=" + packet.cMore);

            if (packet.cMore == false) {
                break;
            } else {
                // Each non-final packet is followed by a ping carrying the reservation ID, and the
                // server's replies land in this upload's mailbox.
                enqueue(ping);
            }

            // Every QUEUE_LIMIT packets, queued ping replies are taken out so that put, which
            // blocks once the mailbox holds QUEUE_LIMIT items, does not stall the reader thread;
            // draining stops at the first non-ping so a status reply is kept for the final wait.
            if (sequence > 0 && sequence % QUEUE_LIMIT == 0) {
                Object response = mailbox.peek();
                while (response != null && response instanceof PingResponse_d) {
                    try {
                        mailbox.take();
                        response = mailbox.peek();
                    } catch (InterruptedException exception) {
                        break;
                    }
                }
            }
        }

        try {
            reader.close();
            tempGzip.delete();
        } catch (IOException exception) {
        }


        // Reaching this point with a broken connection means the loop ended before the last packet
        // was sent.
        if (connectionBroken) {
            throw new TransmissionException("Failed to transmit file: " + canonicalFile.getAbsolutePath() + ", socket closed on error.");
        }

        try {
            // wait for the transmission result to come back
            Object response = null;
            // Leftover ping replies are skipped until the TransmissionStatus_d for the upload
            // arrives.
            do {
                logDebug("transmitResourceToServer waiting for response");
                response = mailbox.take();
            } while (response instanceof PingResponse_d);

            TransmissionStatus_d status = (TransmissionStatus_d) response;
            logDebug("transmitResourceToServer response received, status=" + status.cStatus);
            removeCallback(mailbox.getCallbackCode());
            // Any status other than SUCCESS fails the upload; a reply of an unexpected type fails
            // the cast and is reported through the generic handler below.
            if (status.cStatus != TransmissionStatus_d.SUCCESS) {
                throw new TransmissionException("Failed to transmit source.");
            }
        } catch (TransmissionException exception) {
            throw exception;
        } catch (InterruptedException exception) {
            throw new TransmissionException("InterruptedException caught: " + exception.getMessage());
        } catch (Exception exception) {
            throw new TransmissionException("Exception caught: " + exception.getMessage());
        }

    }

    /** Forwarding message to outbound message pump. Thread-safe. */
    protected void enqueue(Object message) throws TransmissionException {
        // While the queue is over its limit, wake the writer and wait up to 10 sec.
        // If it is still full after that and nothing was checked within the
        // ping delay, give up; otherwise start over.
        while (outbox.size() > QUEUE_LIMIT) {
            int x;
            // Each round notifies the writer and sleeps one second, for at most QUEUE_LIMIT
            // rounds, stopping early once the size is back at QUEUE_LIMIT or below.
            for (x = 0; outbox.size() > QUEUE_LIMIT && x < QUEUE_LIMIT; x++) {
                synchronized (outbox) {
                    outbox.notifyAll();
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception exception) {
                }
            }

            // The sizes are read without holding the outbox lock, so these checks are approximate;
            // a queue of exactly QUEUE_LIMIT also ends the outer loop through its own condition.
            if (outbox.size() < QUEUE_LIMIT) {
                break;
            } else if (x >= QUEUE_LIMIT) { // queue full for 10sec
                if (((new Date().getTime()) - lastActivity) > pingDelay) {
                    throw new TransmissionException(serverUnresponsiveMessage);
                }
            }
        }

        // Adding and notifying under the same lock the pump waits on makes sure a waiting writer
        // wakes up for this message.
        synchronized (outbox) {
            outbox.add(message);
            outbox.notifyAll();
        }
    }

    /** Remove a reservation from the server */
    public void removeReservation(Reservation_d reservation) {
        // Does nothing beyond sending the abort request; no local state is changed.
        abortReservation(reservation);
    }

    /** Ask the server to abort a reservation */
    public void abortReservation(Reservation_d reservation) {
        // Like enqueueStatus, this bypasses enqueue's size limit.
        synchronized (outbox) {
            outbox.add(new ReservationAbort_d(reservation));
            outbox.notifyAll();
        }
    }

    /** remove callback(s) and reestablish connection */
    private void reconnect() {
        // The flag is a plain field with no lock, so it only keeps a single thread from
        // re-entering.
        if (reconnecting == true) {
            return;
        }
        reconnecting = true;
        // The order is: fail blocked file receivers, stop the pumps and close the socket, pause
        // 2500 ms, then open a new connection.
        failPendingTransfers();
        disconnect();
        try {
            Thread.sleep(2500);
        } catch (InterruptedException exception) {
        }
        try {
            connect();
        } catch (Exception exception) {
            // A failed connect leaves socket null, so the next isServerConnectionValid returns
            // false and the ping task tries again.
            reconnecting = false;
        }
        reconnecting = false;
    }

    /** Stop all of the comm threads, etc. */
    public void shutDownManager() {
        // Stops the ping thread, stops the reader, then queues a SHUTDOWN status that the writer
        // sends before leaving its loop; the writer reference is dropped without stop so that
        // status still goes out.
        shuttingDown = true;
        if (pingThread != null) {
            pingTask.stop(pingThread);
        }
        if (inboundPump != null) {
            inboundPump.stop();
            inboundPump = null;
        }
        if (socket != null) {
            enqueueStatus(TransmissionStatus_d.SHUTDOWN, 0);
        }
        if (outboundPump != null) {
            outboundPump = null;
        }
    }

    /** Disconnect from the server, stop io threads but not background thread  */
    protected void disconnect() {
        // Closing the input stream makes a blocked readObject fail, and because stopped is already
        // set, connectionBroken is left untouched.
        if (inboundPump != null) {
            inboundPump.stop();
        }
        if (outboundPump != null) {
            // The writer is flagged, woken and joined before the outbox is cleared, so any
            // messages still pending are discarded rather than sent on the next connection.
            outboundPump.stop();
            synchronized (outbox) {
                outbox.notifyAll();
            }
            try {
                writerThread.join();
            } catch (InterruptedException exception) {
            }
            outbox.clear();
            outboundPump = null;
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception exception) {
            }
        }
        try {
            // Waits at most 5000 ms for the reader thread to finish.
            readerThread.join(5000);
        } catch (InterruptedException exception) {
        }

        inboundPump = null;
    }

    /** Ping the server to check that the connection is alive */
    public synchronized boolean isServerConnectionValid() {
        // Synchronized so only one ping per manager is outstanding; the ping bypasses enqueue so a
        // full outbox cannot block it, and the reply is awaited for up to serverWait.
        if (socket != null && !connectionBroken) {
            Mailbox mailbox = new Mailbox();
            registerCallback(mailbox);

            synchronized (outbox) {
                outbox.add(new PingServer_d(mailbox.getCallbackCode()));
                outbox.notifyAll();
            }
            try {
                PingResponse_d response = (PingResponse_d) mailbox.take();
                removeCallback(mailbox.getCallbackCode());
                // A server-supplied delay is adopted only while pingDelay still equals
                // Heart.DEFAULT_HEARTRATE and the reply carries a nonzero value that differs; a
                // delay set through the system property is kept unless it happens to equal that
                // default.
                if (response.getPingDelay() != 0 && pingDelay == Heart.DEFAULT_HEARTRATE && pingDelay != response.getPingDelay()) {
                    logDebug("PingResponse sets pingDelay to " + response.getPingDelay());
                    pingDelay = response.getPingDelay();
                }
                return true;
            } catch (InterruptedException exception) {
                return false;
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;

            }
        } else {
            return false;
        }
    }

    /** Route message received from server to chat component */
    private void dispatchChat(ChatMessage_d message) {
        // component 5 is the chat component
        ScmChatComponent chatter = (ScmChatComponent) ScmCompManager.locate(ScmCompManager.keyChat);

        // A non-empty user ID selects the two-argument form; a null or empty one sends only the
        // text.
        if (chatter != null && message != null) {
            if (message.cUserId != null && message.cUserId.length() > 0) {
                chatter.messageFromServer(message.cUserId, message.cMessage);
            } else if (message.cUserId == null || message.cUserId.length() == 0) {
                chatter.messageFromServer(message.cMessage);
            }
        }
    }

    /** Route server reservation response to callback  */
    private void dispatchReservation(Reservation_d reservation) {
        // Replies are matched on their callback code; if none is registered the reply is dropped.
        Mailbox mailbox = findCallback(reservation.getCallbackCode());
        if (mailbox != null) {
            mailbox.put(reservation);
        }
    }

    /** Route ping response to sender */
    private void dispatchPingResponse(PingResponse_d response) {
        Mailbox mailbox = findCallback(response.getCallbackCode());
        if (mailbox != null) {
            mailbox.put(response);
        }
    }

    /** Route file data packet to sender */
    private void dispatchDataPacket(DataPacket_d packet) {
        // Data packets are matched on the reservation ID rather than a callback code, which is why
        // FileReceiver is registered under the request ID.
        Mailbox mailbox = findCallback(packet.getReservationId());
        if (mailbox != null) {
            mailbox.put(packet);
        }
    }

    /** Route transmission status to sender */
    private void dispatchStatus(TransmissionStatus_d status) {
        // Status replies wake whichever caller registered the code, for example confirmShutdown or
        // an upload.
        Mailbox mailbox = findCallback(status.getCallbackCode());
        if (mailbox != null) {
            mailbox.put(status);
        }
    }

    /** Route message received from server  */
    private void handleMessage(Object message) {

        // Runs on the reader thread; since Mailbox.put can block, a full mailbox holds up all
        // inbound traffic, and objects of any other type are ignored.
        logDebug("message received, type=" + message.getClass().getName());
        // what kind of data is this?

        if (message instanceof PingResponse_d) {
            dispatchPingResponse((PingResponse_d) message);
        } else if (message instanceof ChatMessage_d) {
            dispatchChat((ChatMessage_d) message);
        } else if (message instanceof Reservation_d) {
            dispatchReservation((Reservation_d) message);
        } else if (message instanceof DataPacket_d) {
            // this is part of a file transfer, respond accordingly
            dispatchDataPacket((DataPacket_d) message);
        } else if (message instanceof TransmissionStatus_d) {
            dispatchStatus((TransmissionStatus_d) message);
        }
    }

    /** A simple message mailbox */
    protected class Mailbox {

        /**
         * Holds replies in arrival order; its monitor is used for both locking and waking takers.
         */
        public Vector queue = null;
        /**
         * A value of 0 means the code falls back to the object's identity hash.
         */
        public int callbackCode = 0;
        protected boolean closed = false;

        public Mailbox() {
            queue = new Vector();
        }

        public Mailbox(int code) {
            callbackCode = code;
            queue = new Vector();
        }

        public void close() {
            closed = true;
        }

        public int getCallbackCode() {
            if (callbackCode != 0) {
                return callbackCode;
            } else {
                return hashCode();
            }
        }

        /**
         * Each round snapshots receiveCount and waits on the queue; it then fails on close, fails
         * if nothing arrived anywhere, or keeps waiting if other objects arrived. With serverWait
         * 60000, a server that keeps sending traffic to other mailboxes keeps this caller waiting
         * minute after minute.
         */
        public Object take() throws InterruptedException {
            int currentCount = 0;
            while (true) {
                // The snapshot is taken before waiting, so any object read by InboundPump during
                // the wait changes the count.
                currentCount = receiveCount;
                synchronized (queue) {
                    if (queue.size() > 0) {
                        return queue.remove(0);
                    }
                    queue.wait(serverWait);

                    if (closed) {
                        throw new InterruptedException(connectionFailedMessage);
                    }
                    if (queue.size() == 0 && currentCount == receiveCount) {
                        throw new InterruptedException(serverUnresponsiveMessage);
                    }
                    // something else arrived meanwhile, keep waiting
                    if (queue.size() == 0 && currentCount != receiveCount) {
                        continue;
                    }
                    return queue.remove(0);
                }
            }
        }

        /**
         * Returns the head without removing it, or null when the queue is empty; it never blocks.
         */
        public Object peek() {
            synchronized (queue) {
                if (queue.size() > 0) {
                    return queue.get(0);
                } else {
                    return null;
                }
            }
        }

        public void put(Object o) {
            // Below the limit the object is added at once; at the limit the caller notifies
            // waiters and sleeps in one-second steps until a take makes room, so a queue holding
            // 10 items blocks the reader thread until one is removed.
            if (queue.size() < QUEUE_LIMIT) {
                synchronized (queue) {
                    queue.add(o);
                    queue.notifyAll();
                }
            } else {
                while (queue.size() >= QUEUE_LIMIT) {
                    synchronized (queue) {
                        queue.notifyAll();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }
                }
                synchronized (queue) {
                    queue.add(o);
                    queue.notifyAll();
                }
            }
        }
    }

    /** file receiver */
    private class FileReceiver extends Mailbox {

        /**
         * The settings decide which sink writeData opens for the first packet.
         */
        private int fileType = -1;
        private String path = null;
        private String encoding = null;
        private boolean convertEOLs = true;
        private boolean sinkOpened = false;
        private OutputSink sink = null;

        public FileReceiver(int reservationId, String path, int fileType, String encoding, boolean convertEOLs) throws IOException {
            super(reservationId);
            this.path = path;
            this.fileType = fileType;
            this.encoding = encoding;
            this.convertEOLs = convertEOLs;
        }

        /**
         * Loops over packets until one has cMore false; each is written before its CRC is checked,
         * so a mismatch is raised after the bytes are stored, and finishTransfer then deletes the
         * file.
         */
        public void receive() throws TransmissionException, IOException, Exception {
            CRC32 crc = new CRC32();

            try {
                // A receiver closed before receive starts, such as after failPendingTransfers,
                // fails at once.
                if (closed) {
                    throw new InterruptedException("Connection failed");
                }
                DataPacket_d packet = null;

                do {
                    packet = (DataPacket_d) take();
                    writeData(packet);

                    crc.reset();
                    crc.update(packet.cData);

                    if (crc.getValue() != packet.getCRC()) {
                        throw new TransmissionException("CRC Failure");
                    }

                    if (packet.cMore == false) {
                        sink.close();
                        // The packet data is released as soon as it is written, so only one chunk
                        // is held in memory at a time.
                        packet.cData = null;
                        break;
                    } else {
                        packet.cData = null;
                    }
                } while (true);
            } catch (InterruptedException exception) {
                if (sink != null) {
                    sink.close();
                }
                throw exception;
            } catch (Exception exception) {
                if (sink != null) {
                    sink.close();
                }
                throw exception;
            }
        }

        // open the sink on the first packet, then write the packet's data to it
        private void writeData(DataPacket_d packet) throws IOException, Exception {
            // The sink is chosen once, from the first packet: binary data that starts with a gzip
            // header is decompressed, other binary data and text with EOL conversion off are
            // written raw, and text with conversion on goes through TextSink.
            if (sinkOpened == false) {
                if (fileType == FileDescriptor_d.FILE_TYPE_BINARY) {
                    if (isGzipData(packet)) {
                        sink = new GzipPipeSink(path);
                    } else {
                        sink = new BinarySink(path);
                    }
                } else if (convertEOLs == false) {
                    sink = new BinarySink(path);
                } else {
                    sink = new TextSink(path, encoding);
                }
            }

            sinkOpened = true;

            // TextSink needs to know whether more packets follow to decide how to end the chunk's
            // final line.
            if (sink instanceof TextSink) {
                TextSink text = (TextSink) sink;
                text.setMoreData(packet.cMore);
            }

            sink.write(packet.cData, 0, packet.cDataSize);

        }

        private boolean isGzipData(DataPacket_d packet) {
            GZIPInputStream zipper = null;

            try {
                // Only the gzip header of the first packet is checked; a packet too short to hold
                // a header counts as not gzip.
                zipper = new GZIPInputStream(new ByteArrayInputStream(packet.cData));
            } catch (Exception aEx) {
                try {
                    zipper.close();
                } catch (Exception e) {
                }
                zipper = null;
                return false;
            }

            try {
                zipper.close();
            } catch (Exception e) {
            } finally {
                zipper = null;
            }
            return true;
        }
    }

    private class GunzipPipeWriter implements Runnable {

        private PipedInputStream pipeIn = null;
        private String path = null;

        public GunzipPipeWriter(String path, PipedInputStream pipeIn) {
            this.pipeIn = pipeIn;
            this.path = path;
        }

        /**
         * Runs on its own thread, inflating what arrives through the pipe into the file at path;
         * on any error the file is deleted.
         */
        public void run() {
            byte[] buffer = new byte[128000];
            int bytesRead = 0;
            GZIPInputStream zipper = null;
            BufferedOutputStream writer = null;

            try {
                BufferedInputStream reader = new BufferedInputStream(pipeIn);
                // The GZIPInputStream constructor blocks until the header bytes arrive through the
                // pipe from GzipPipeSink.write.
                zipper = new GZIPInputStream(reader);
                FileOutputStream fout = new FileOutputStream(path);
                writer = new BufferedOutputStream(fout);

                while ((bytesRead = zipper.read(buffer, 0, 128000)) != -1) {
                    writer.write(buffer, 0, bytesRead);
                }

            } catch (Exception exception) {
                try {
                    pipeIn.close();
                } catch (Exception e) {
                }
                try {
                    writer.close();
                } catch (Exception e) {
                }
                try {
                    (new File(path)).delete();
                } catch (Exception e) {
                }
            } finally {
                // The finally block closes every stream, including ones the catch block already
                // closed, with each close guarded on its own.
                try {
                    pipeIn.close();
                } catch (Exception e) {
                }
                pipeIn = null;
                try {
                    writer.close();
                } catch (Exception e) {
                }
                writer = null;
                try {
                    zipper.close();
                } catch (Exception e) {
                }
                zipper = null;
            }
        }
    }

    /** An abstract sink */
    protected abstract class OutputSink {

        /**
         * Set once at construction; write is called once per packet and close once at the end or
         * on failure.
         */
        protected String path = null;

        public OutputSink(String path) {
            this.path = path;
        }

        public abstract void write(byte[] buffer, int offset, int length) throws IOException, Exception;

        public abstract void close();
    }

    /** A simple text file sink */
    protected class TextSink extends OutputSink {

        private FileOutputStream writer = null;
        private OutputStreamWriter stream = null;
        private String charSetName = null;
        private String EOL = null;
        private boolean moreData = false;

        public TextSink(String path, String charSetName) {
            super(path);
            // A null charset falls back to the file.encoding system property.
            if (charSetName == null) {
                this.charSetName = System.getProperty("file.encoding");
            } else {
                this.charSetName = charSetName;
            }
        }

        public void setMoreData(boolean more) {
            moreData = more;
        }

        public void close() {
            try {
                writer.close();
            } catch (Exception e) {
            }
            writer = null;
            stream = null;
        }

        /**
         * The file is opened lazily on the first chunk, and each chunk is decoded on its own with
         * the charset and split into lines.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException, Exception {
            BufferedReader in = null;

            if (writer == null) {
                writer = new FileOutputStream(path);
                stream = new OutputStreamWriter(writer, charSetName);
                EOL = System.getProperty("line.separator");
            }

            try {
                ByteArrayInputStream reader = new ByteArrayInputStream(buffer, offset, length);
                String line = null;
                InputStreamReader converter = new InputStreamReader(reader, charSetName);
                in = new BufferedReader(converter);

                // Lines followed by more text in the same chunk get the platform separator; for
                // the last line of a chunk that is not the final one, no separator is written.
                while ((line = in.readLine()) != null) {
                    stream.write(line);

                    // there was something left. add newline.
                    if (in.ready()) {
                        stream.write(EOL);
                    } else {
                        if (moreData == false) {
                            boolean handled = false;
                            // only add a line separator if the data itself ended with one
                            if (buffer[buffer.length - 1] == '\n' || buffer[buffer.length - 1] == '\r') {
                                handled = true;
                            } else {
                                // The else branch compares the chunk's trailing bytes against the
                                // platform separator encoded in the target charset.
                                byte[] EOLBytes = EOL.getBytes(charSetName);
                                handled = true;
                                for (int x = 0; x < EOLBytes.length; x++) {
                                    if (buffer.length - (EOLBytes.length - x) >= 0) {
                                        if (EOLBytes[x] != buffer[buffer.length - (EOLBytes.length - x)]) {
                                            handled = false;
                                            break;
                                        }
                                    } else {
                                        handled = false;
                                        break;
                                    }
                                }
                            }
                            if (handled == true) {
                                stream.write(EOL);
                            }
                        }
                    }
                }
                // Each chunk is flushed before the method returns.
                stream.flush();
            } catch (Exception exception) {
                // On failure the file is closed and the exception is rethrown, so receive can
                // close the sink and finishTransfer can delete the file.
                try {
                    writer.close();
                } catch (Exception e) {
                }
                writer = null;
                stream = null;
                try {
                    in.close();
                } catch (Exception e) {
                }
                in = null;
                throw exception;
            }
        }
    }

    /** A pipe to a gzip decoder */
    protected class GzipPipeSink extends OutputSink {

        private PipedInputStream pipeIn = null;
        private PipedOutputStream pipeOut = null;
        private GunzipPipeWriter decoder = null;
        private Thread decoderThread = null;

        /**
         * The pipe is connected and the decoder thread started before any packet data is written.
         */
        public GzipPipeSink(String path) throws IOException, Exception {
            super(path);
            pipeIn = new PipedInputStream();
            pipeOut = new PipedOutputStream();
            pipeIn.connect(pipeOut);
            decoder = new GunzipPipeWriter(this.path, pipeIn);
            decoderThread = new Thread(decoder);
            decoderThread.start();
        }

        /**
         * Closing the writing end gives the decoder end-of-stream, and the join holds receive back
         * until the decompressed file is complete.
         */
        public void close() {
            try {
                pipeOut.close();
            } catch (Exception e) {
            }
            try {
                decoderThread.join();
            } catch (InterruptedException e) {
            }
        }

        /**
         * Blocks while the pipe's buffer is full, until the decoder thread reads from it.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException, Exception {
            pipeOut.write(buffer, offset, length);
        }
    }

    /** A simple binary sink */
    protected class BinarySink extends OutputSink {

        private FileOutputStream writer = null;
        private BufferedOutputStream stream = null;

        public BinarySink(String path) {
            super(path);
        }

        /**
         * Closing the buffered stream flushes the pending bytes and closes the file.
         */
        public void close() {
            try {
                stream.close();
            } catch (Exception e) {
            }
            stream = null;
            writer = null;
        }

        /**
         * The file is opened on the first call even for a zero-length chunk, so an empty download
         * still creates an empty file.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException, Exception {
            byte[] tempBuffer = new byte[128000];
            int count = 0;
            BufferedInputStream in = null;

            try {
                if (stream == null) {
                    writer = new FileOutputStream(path);
                    stream = new BufferedOutputStream(writer);
                }

                if (length > 0) {
                    ByteArrayInputStream reader = new ByteArrayInputStream(buffer, offset, length);
                    in = new BufferedInputStream(reader);

                    while ((count = in.read(tempBuffer, 0, length)) != -1) {
                        stream.write(tempBuffer, 0, count);
                    }
                }
            } catch (Exception exception) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
                stream = null;
                writer = null;
                try {
                    in.close();
                } catch (Exception e) {
                }
                in = null;
                throw exception;
            }
        }
    }

    /** The pump for messages moving from client to server */
    private class OutboundPump implements Runnable {

        private Socket socket = null;
        private ObjectOutputStream writer = null;
        private volatile boolean stopped = false;

        public OutboundPump(Socket socket) throws IOException {
            this.socket = socket;

            // The stream header is written here, before any message is sent.
            writer = new ObjectOutputStream(this.socket.getOutputStream());
        }

        public void stop() {
            // notify is sent only when the outbox is empty, because a non-empty outbox means the
            // writer is not waiting.
            stopped = true;
            synchronized (outbox) {
                if (outbox.size() == 0) {
                    outbox.notify();
                }
            }
        }

        public void run() {
            Object message = null;

            while (!stopped) {
                synchronized (outbox) {
                    if (outbox.size() == 0) {
                        try {
                            // An interrupt restarts the loop, so only the stopped flag ends the
                            // thread.
                            outbox.wait();
                        } catch (InterruptedException ignored) {
                            continue;
                        }
                    }

                    // The head is removed while holding the lock, but the write happens after
                    // releasing it, so producers are not blocked during socket I/O.
                    if (outbox.size() > 0) {
                        message = outbox.remove(0);
                    } else {
                        message = null;
                    }
                }

                if (message != null) {
                    try {
                        writer.writeObject(message);
                        writer.flush();
                        // reset clears the stream's table of already-written objects, so a reused
                        // object is sent again in full and the table does not grow without bound.
                        writer.reset();
                    } catch (Exception exception) {
                        // A write failure outside a stop marks the connection broken and ends this
                        // thread; failures during a stop are ignored.
                        if (!stopped) {
                            connectionBroken = true;
                            return;
                        }
                    }
                    if (message instanceof TransmissionStatus_d) {
                        TransmissionStatus_d status = (TransmissionStatus_d) message;

                        // status 4 is the shutdown notice
                        if (status.cStatus == TransmissionStatus_d.SHUTDOWN) {
                            // Once the shutdown status has gone out the pump exits, and later
                            // outbox entries are left unsent.
                            stopped = true;
                            break;
                        }
                    }

                    if (message instanceof DataPacket_d) {
                        DataPacket_d packet = (DataPacket_d) message;
                        logDebug("transmitResourceToServer, reservation id=" + packet.getReservationId() + " packet written, CRC " + packet.cCRC + ", more=" + packet.cMore);
                        // Packet data is dropped after it is sent to free memory during large
                        // uploads.
                        packet.cData = null;
                        packet = null;
                    }

                    message = null;
                }
            }
        }
    }

    /** The pump for message coming from a file server */
    private class InboundPump implements Runnable {

        private Socket socket = null;
        private ObjectInputStream reader = null;
        private volatile boolean stopped = false;

        public InboundPump(Socket socket) throws IOException {
            this.socket = socket;
            // Blocks until the server's stream header arrives.
            reader = new ObjectInputStream(this.socket.getInputStream());
        }

        public void stop() {
            stopped = true;
            try {
                // Closing the stream is what unblocks a readObject that is waiting.
                reader.close();
            } catch (Exception e) {
            }
        }

        public void run() {
            Object message = null;

            while (!stopped) {
                try {
                    message = reader.readObject();
                    receiveCount += 1;
                    // The counter wraps to zero instead of going negative after Integer.MAX_VALUE;
                    // take only checks whether it changed, so the exact value does not matter.
                    if (receiveCount < 0) {
                        receiveCount = 0;
                    }
                } catch (Exception exception) {
                    // Any read failure ends the loop, and it is recorded as a broken connection
                    // only when no stop was requested.
                    if (!stopped) {
                        connectionBroken = true;
                    }
                    break;
                }
                handleMessage(message);
                message = null;
            }
        }
    }

    /** Background task, send ping every so often, reconnect if no response */
    private class PingTask implements Runnable {

        /**
         * The reader thread to watch; connect replaces it after a reconnect, so checks that
         * reconnect are followed by the liveness test on the new thread.
         */
        private Thread thread = null;
        private boolean stopped = false;

        public PingTask(Thread thread) {
            this.thread = thread;
        }

        public void stop(Thread thread) {
            stopped = true;
            // The interrupt cuts short the sleep in run so the loop can see the flag.
            thread.interrupt();
        }

        public void run() {
            // Checks the server, exits if the reader thread has died, and otherwise sleeps a third
            // of pingDelay, so pingDelay 30000 gives a pass every 10000 ms.
            while (!stopped) {
                try {
                    checkServerAlive(false);
                } catch (Exception exception) {
                    SCMLog.log("PingThread: checkServer caught exception: " + exception.getMessage());
                    SCMLog.printStackTrace(exception);
                }

                if (!thread.isAlive()) {
                    break;
                }

                try {
                    Thread.sleep(pingDelay / 3);
                } catch (InterruptedException e) {
                    // are we being stopped?
                    if (stopped || !thread.isAlive()) {
                        break;
                    }

                }
            }
            // Clearing the field lets a later startPingTask create a new ping thread.
            pingThread = null;
        }
    }

    private void logDebug(String aMsg) {
        if (debugEnabled) {
            // Writes to standard output only when the debug property was set at construction.
            System.out.println(TIME_FORMAT.format(new Date()) + ": " + aMsg);
        }
    }

}
