/*
 * Serializable view of one file version: file name, version, the names of its generics, and insert
 * and delete vectors.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class VersionFile_d implements Serializable
{
	public String cVersion;
	public String cFile;
	public Vector cInserts;
	public Vector cDeletes;
	public Vector cGenerics;
}
