/*
 * Serializable pair of key and value vectors, kept as the references passed in.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class ReportKeyValue_d implements Serializable
{

    public Vector values = null;
    public Vector keys = null;    
    
    public ReportKeyValue_d( Vector keys_, Vector values_)
    {
        keys = keys_;
        values = values_;
    }
    
    
}
