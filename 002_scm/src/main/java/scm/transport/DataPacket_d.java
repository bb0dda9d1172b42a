/*
 * One chunk of file data in a transfer sequence, with its size, checksum and a more-to-come flag,
 * tied to a reservation.
 */
package scm.transport;

import java.io.Serializable;

public class DataPacket_d implements Serializable{

	public byte [] cData = null;			//actual data
	public boolean cMore = false;			//more in this sequence ...
	public long cCRC = 0;
	public int cDataSize = 0;
	private Reservation_d reservation = null;
	public final static int BUF_SIZE = 128000;

	public DataPacket_d(Reservation_d theReservation)
	{
			reservation = theReservation;
	}

	public void setData(byte [] theData)
	{
		// Stores the array reference as given; cDataSize is set separately through setDataSize.
		cData = theData;
	}

	public void setCRC(long theCRC)
	{
		cCRC = theCRC;
	}

	public void setDataSize(int theSize)
	{
		cDataSize = theSize;
	}

	public int getDataSize(){ return cDataSize;}

	public long getCRC(){ return cCRC;}

	public int getReservationId()
	{
		// Throws NullPointerException if the packet was built with a null reservation.
		return reservation.getRequestID();
	}

}
