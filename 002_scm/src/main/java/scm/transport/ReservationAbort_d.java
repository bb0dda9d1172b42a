/*
 * Serializable message carrying a reservation and its request id, read once at construction.
 */
package scm.transport;

import java.io.Serializable;

public class ReservationAbort_d implements Serializable
{
    public int cReservationID = 0;
    public Reservation_d cReservation = null;
    
    public ReservationAbort_d( Reservation_d reservation)
    {
        super();
        // A null reservation throws NullPointerException here.
        cReservationID = reservation.getRequestID();
        cReservation = reservation;
    }
}
