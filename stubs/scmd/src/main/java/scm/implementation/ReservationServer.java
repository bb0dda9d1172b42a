package scm.implementation;

/*
 * Stands in for the reservation socket of the SCM server: the server side of the protocol
 * that scm.utilities.ClientSocketManager speaks.
 */

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import scm.transport.DataPacket_d;
import scm.transport.PingResponse_d;
import scm.transport.PingServer_d;
import scm.transport.ReservationAbort_d;
import scm.transport.ReservationRequest_d;
import scm.transport.Reservation_d;
import scm.transport.TransmissionStatus_d;
import scm.utilities.SCMLog;

/**
 * Accepts the clients' socket connections and serves each in a thread of its own:
 * hands out reservations, takes uploads packet by packet, sends the content of a
 * reservation the client names, answers pings and shutdown requests.
 */
public class ReservationServer implements Runnable
{
	private ScmdData cData;
	private ServerSocket cServerSocket;

	public ReservationServer(ScmdData data, ServerSocket serverSocket)
	{
		cData = data;
		cServerSocket = serverSocket;
	}

	public void run()
	{
		while (true)
		{
			try
			{
				final Socket socket = cServerSocket.accept();
				Thread t = new Thread(new Runnable() {
					public void run()
					{
						serve(socket);
					}
				}, "scmd-socket");
				t.setDaemon(true);
				t.start();
			}
			catch (Exception e)
			{
				SCMLog.log("Reservation socket closed: " + e.getMessage());
				return;
			}
		}
	}

	/** One client connection, until the client goes or says it shuts down */
	private void serve(Socket socket)
	{
		Map<Integer, ByteArrayOutputStream> uploads = new HashMap<Integer, ByteArrayOutputStream>();
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true)
			{
				Object message = in.readObject();
				if (message instanceof ReservationRequest_d)
				{
					Reservation_d reservation = new Reservation_d(((ReservationRequest_d)message).getCallbackCode());
					uploads.put(reservation.getRequestID(), new ByteArrayOutputStream());
					send(out, reservation);
				}
				else if (message instanceof DataPacket_d)
				{
					DataPacket_d packet = (DataPacket_d)message;
					int id = packet.getReservationId();
					ByteArrayOutputStream upload = uploads.get(id);
					CRC32 crc = new CRC32();
					crc.update(packet.cData);
					if (upload == null || crc.getValue() != packet.getCRC())
					{
						uploads.remove(id);
						send(out, new TransmissionStatus_d(TransmissionStatus_d.FAILED, id));
						continue;
					}
					upload.write(packet.cData, 0, packet.cDataSize);
					if (!packet.cMore)
					{
						cData.uploaded(id, uploads.remove(id).toByteArray());
						send(out, new TransmissionStatus_d(TransmissionStatus_d.SUCCESS, id));
					}
				}
				else if (message instanceof PingServer_d)
				{
					send(out, new PingResponse_d(cData.cPingDelay, ((PingServer_d)message).getCallbackCode()));
				}
				else if (message instanceof Reservation_d)
				{
					sendContent(out, (Reservation_d)message);
				}
				else if (message instanceof ReservationAbort_d)
				{
					uploads.remove(((ReservationAbort_d)message).cReservationID);
					cData.abort(((ReservationAbort_d)message).cReservationID);
				}
				else if (message instanceof TransmissionStatus_d)
				{
					TransmissionStatus_d status = (TransmissionStatus_d)message;
					if (status.cStatus == TransmissionStatus_d.TERMINATE)
						send(out, new TransmissionStatus_d(TransmissionStatus_d.SUCCESS, status.getCallbackCode()));
					if (status.cStatus == TransmissionStatus_d.SHUTDOWN || status.cStatus == TransmissionStatus_d.TERMINATE)
						break;
				}
				else
				{
					SCMLog.log("Reservation socket: ignored " + message.getClass().getName());
				}
			}
		}
		catch (Exception e)
		{
			// the client went away
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Sends the content of a reservation in packets; a binary file goes gzipped if it is
	 * larger than the compression threshold or is itself gzipped (so that the client's
	 * check for gzipped data does not unpack it). A text packet never ends in a line
	 * break, which the client's text sink would lose at a packet end.
	 */
	private void sendContent(ObjectOutputStream out, Reservation_d reservation) throws Exception
	{
		ScmdData.Download download = cData.takeDownload(reservation.getRequestID());
		if (download == null)
		{
			send(out, new TransmissionStatus_d(TransmissionStatus_d.FAILED, reservation.getRequestID()));
			return;
		}
		byte[] data = download.cData;
		boolean binary = download.cBinary;
		if (binary && (data.length > cData.cCompressionThreshold || ScmdData.isGzip(data)))
		{
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(data);
			gzip.close();
			data = zipped.toByteArray();
		}
		int start = 0;
		do
		{
			int end = Math.min(data.length, start + DataPacket_d.BUF_SIZE);
			while (!binary && end < data.length && end > start + 1 && (data[end - 1] == '\n' || data[end - 1] == '\r'))
				end--;
			byte[] chunk = new byte[end - start];
			System.arraycopy(data, start, chunk, 0, chunk.length);
			DataPacket_d packet = new DataPacket_d(reservation);
			packet.setData(chunk);
			packet.setDataSize(chunk.length);
			CRC32 crc = new CRC32();
			crc.update(chunk);
			packet.setCRC(crc.getValue());
			packet.cMore = end < data.length;
			send(out, packet);
			start = end;
		}
		while (start < data.length);
	}

	private static void send(ObjectOutputStream out, Object message) throws Exception
	{
		synchronized (out)
		{
			out.writeObject(message);
			out.flush();
			out.reset();
		}
	}
}
