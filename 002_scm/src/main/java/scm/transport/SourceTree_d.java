/*
 * Serializable holder of the generic trees that SourceTree_dFactory adds.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class SourceTree_d implements Serializable
{
    public Vector cGenerics;
}
