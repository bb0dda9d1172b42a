package scm.implementation;

/*
 * Stands in for the SCM server's generic handle: related generics, the check-out
 * preference, releases (made on the server's console) and interim releases (CRs that
 * reached a life-cycle phase).
 */

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.Scmd;
import scm.interfaces.Generic_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Generic_p;
import scm.persistent.Release_p;
import scm.persistent.VersionedFile_p;
import scm.transport.ChangeRequest_d;
import scm.transport.InterimRelease_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.Release_d;
import scm.utilities.SCMFileMgmt;

/**
 * One generic of a project.
 */
public class Generic_impl extends UnicastRemoteObject implements Generic_int
{
	private ScmdData cData;
	private ScmdData.Project cProject;
	private Generic_p cGeneric;

	public Generic_impl(ScmdData data, ScmdData.Project project, Generic_p generic) throws RemoteException
	{
		super(0, null, Scmd.SOCKETS);
		cData = data;
		cProject = project;
		cGeneric = generic;
	}

	private static Generic_p root(Generic_p generic)
	{
		while (generic.getPredecessor() != null)
			generic = generic.getPredecessor();
		return generic;
	}

	/** The generics that come from the same first generic as this one, this one included */
	public Vector<String> getRelativeGenerics() throws RemoteException
	{
		Vector generics = new Vector();
		cProject.cProject.getGenerics(generics);
		Vector<String> relatives = new Vector<String>();
		for (int i = 0; i < generics.size(); i++)
		{
			if (root((Generic_p)generics.get(i)) == root(cGeneric))
				relatives.add(((Generic_p)generics.get(i)).getName());
		}
		return relatives;
	}

	public boolean isCheckOutPreferenceCommon() throws RemoteException
	{
		return cProject.cCommonCheckout.contains(cGeneric.getName());
	}

	/** The releases made of this generic (on the server's console), oldest first */
	public Vector getReleases() throws RemoteException
	{
		synchronized (cData)
		{
			Vector releases = new Vector();
			cGeneric.getReleases(releases);
			Vector list = new Vector();
			for (int i = 0; i < releases.size(); i++)
				list.add(new Release_d(((Release_p)releases.get(i)).getName(), cGeneric.getName(), false));
			return list;
		}
	}

	/**
	 * Each file of the release with the version it has in the release; with includeBase
	 * also the files of the generic's base release that the release does not hold.
	 */
	public Vector getReleaseFds(String releaseName, boolean includeBase) throws RemoteException
	{
		synchronized (cData)
		{
			Release_p release = ScmdData.getRelease(cGeneric, releaseName);
			if (release == null)
				throw new RemoteException("Release " + releaseName + " does not exist in generic " + cGeneric.getName());
			Vector files = new Vector();
			Vector versions = new Vector();
			release.getFiles(files, versions);
			Vector baseFiles = new Vector();
			Vector baseVersions = new Vector();
			if (includeBase && cGeneric.getBaseRelease() != null)
				cGeneric.getBaseRelease().getFiles(baseFiles, baseVersions);
			for (int i = 0; i < baseFiles.size(); i++)
			{
				if (!files.contains(baseFiles.get(i)))
				{
					files.add(baseFiles.get(i));
					versions.add(baseVersions.get(i));
				}
			}
			Vector fds = new Vector();
			for (int i = 0; i < files.size(); i++)
				fds.add(descriptor((CurrentFile_p)files.get(i), (VersionedFile_p)versions.get(i)));
			return fds;
		}
	}

	/** The file with the version chosen of it, as a release lists it */
	private ReleaseFileDescriptor_d descriptor(CurrentFile_p file, VersionedFile_p chosen)
	{
		Vector dirs = SCMFileMgmt.getDirectoryElements(file.getDirectory().getFullPath());
		return new ReleaseFileDescriptor_d(dirs, file.getName(), file.getVersion(), cGeneric.getName(),
										   dirs, chosen.getName(), chosen.getVersion(), chosen.getCreateTime());
	}

	/**
	 * The CRs of this generic that have reached the phase (or are completed), and the
	 * active ones that have not.
	 */
	public InterimRelease_d retrieveCRsForInterimRelease(String phaseName) throws RemoteException
	{
		synchronized (cData)
		{
			Vector path = cProject.cModel.getPrimaryPathNames();
			path.add(ChangeRequest_d.COMPLETEDSTATE_STRING);
			Vector qualified = new Vector();
			Vector pending = new Vector();
			for (ChangeRequest_d cr : cProject.cCRRecords.values())
			{
				if (cr.m_AssignInfo == null || !cGeneric.getName().equals(cr.m_AssignInfo.m_BelongsToGeneric))
					continue;
				if (path.indexOf(cr.getState()) >= path.indexOf(phaseName) && path.indexOf(phaseName) >= 0)
					qualified.add(cr);
				else if (cr.isActive())
					pending.add(cr);
			}
			return new InterimRelease_d(qualified, pending);
		}
	}

	/**
	 * For each file of this generic, its newest version made under one of the CRs or under a
	 * CR that is no longer active; with includeBase also the files none of the CRs changed.
	 */
	public Vector getInterimReleaseFDs(Vector crIds, boolean includeBase) throws RemoteException
	{
		synchronized (cData)
		{
			Vector files = ScmdData.allFiles(cProject, cGeneric);
			Vector fds = new Vector();
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				VersionedFile_p chosen = null;
				boolean listed = false;
				for (int j = 0; j < file.getVersions().size(); j++)
				{
					VersionedFile_p v = (VersionedFile_p)file.getVersions().get(j);
					ChangeRequest_p cr = v.getCreatorCR();
					ChangeRequest_d record = cProject.cCRRecords.get(cProject.cCRNumbers.parseCRNum(cr.getCRId()));
					if (crIds.contains(cr.getCRId()))
						listed = true;
					if (crIds.contains(cr.getCRId()) || !record.isActive())
						chosen = v;
				}
				if (chosen != null && !file.isDeleted() && (listed || includeBase))
					fds.add(descriptor(file, chosen));
			}
			return fds;
		}
	}
}
