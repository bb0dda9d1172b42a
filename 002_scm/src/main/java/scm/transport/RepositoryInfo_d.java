/*
 * Holder pairing a handle string with a CRC value; unlike the other classes here, it is not
 * Serializable.
 */
package scm.transport;

public class RepositoryInfo_d
{
    public String cHandle = null;
    public long   cCRC     = 0;
    
    public RepositoryInfo_d( String handle, long crc)
    {
        cHandle = handle;
        cCRC    = crc;
    }

}
