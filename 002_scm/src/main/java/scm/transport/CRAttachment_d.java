/*
 * Serializable record of a change request attachment's name, integer type and redirect string;
 * setRedirect is the only mutator, though all fields are public.
 */
package scm.transport;

import java.io.Serializable;

public class CRAttachment_d implements Serializable
{
    public String   cName;
    public int      cType;
    public String   cRedirect;

    public CRAttachment_d(String aName, int aType, String aRedirect)
    {
        cName       = aName;
        cType       = aType;
        cRedirect   = aRedirect;
    }

    public void setRedirect(String aRedirect)
    {
        cRedirect   = aRedirect;
    }

}
