/*
 * Supplies workbench adapters for the plugin's remote model objects: getAdapter matches the
 * requested type and the object's class, then returns one of five adapter instances. Each instance
 * is created once with the factory and shared by every object of its class, and any other request
 * gets null.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class SolroTor_AdapterFactory implements IAdapterFactory {

	private Object server_adapter = new SolroTor_ServerAdapter();
	private Object remotedir_adapter = new SolroTor_RemoteDirAdapter();
	private Object remotefile_adapter = new SolroTor_RemoteFileAdapter();
	private Object cr_adapter = new SolroTor_CRAdapter();
	private Object crfile_adapter = new SolroTor_CRFileAdapter();

	/**
	 * Only IWorkbenchAdapter requests are answered; a request for any other type, or for an object
	 * of none of the five classes, returns null.
	 */
	public Object getAdapter(Object obj, Class type) {
		if (type == IWorkbenchAdapter.class && obj instanceof SolroTor_Server)
			return server_adapter;
		else
		if (type == IWorkbenchAdapter.class && obj instanceof SolroTor_RemoteDir)
			return remotedir_adapter;
		else
		if (type == IWorkbenchAdapter.class && obj instanceof SolroTor_RemoteFile)
			return remotefile_adapter;
		else
		if (type == IWorkbenchAdapter.class && obj instanceof SolroTor_CR)
			return cr_adapter;
		else
		if (type == IWorkbenchAdapter.class && obj instanceof SolroTor_CRFile)
			return crfile_adapter;
		else
			return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}

}
