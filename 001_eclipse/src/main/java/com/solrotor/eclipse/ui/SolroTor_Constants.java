/*
 * Holds the shared values for the UI plugin: its plugin id, a message shown when no server is
 * defined, preference keys, and the persistent-property names used to tag workspace resources. The
 * property names live under the core plugin's id, so resources tagged here are read under that
 * same namespace.
 */
package com.solrotor.eclipse.ui;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Simple data members for the UI  plugin
 */
public class SolroTor_Constants
{
	public static String PluginID = "com.solrotor.eclipse.ui"; //$NON-NLS-1$
	public static String NoServersMessage = "You need to define a SolroTor server before you can share this project. \nYou can define a server using the SolroTor Server view";

	public static String SERVER_ADDRESS        = "localhost"; //$NON-NLS-1$
	public static String PORT_NUMBER           = "1099"; //$NON-NLS-1$
	/**
	 * SolroTor_UIPlugin uses this as the key when it saves the report viewer path and when it
	 * looks it up in the preference map.
	 */
	public static String REPORT_VIEWER         = "Custom_Report_Viewer"; //$NON-NLS-1$
	public static String PROXY_HOST            = "Proxy_Host"; //$NON-NLS-1$
	public static String PROXY_PORT            = "Proxy_Port"; //$NON-NLS-1$

	public static QualifiedName SERVER_QUALIFIED_NAME       = new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"); //$NON-NLS-1$
	/**
	 * processResourceDelta reads this property and compares it with "CHECKED_OUT", which is the
	 * same text as CHECKED_OUT_TAG.
	 */
	public static QualifiedName STATUS_QUALIFIED_NAME       = new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"); //$NON-NLS-1$
	public static QualifiedName LOCAL_ROOT_QUALIFIED_NAME   = new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "localroot"); //$NON-NLS-1$
	public static QualifiedName EXCLUDE_FILES_QUALIFIED_NAME= new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "excludefiles"); //$NON-NLS-1$
	public static QualifiedName INCLUDE_FILES_QUALIFIED_NAME= new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "includefiles"); //$NON-NLS-1$
	public static String CHECKED_OUT_TAG                    = "CHECKED_OUT";
	public static String CHECKED_OUT_TEXT                   = "[Checked Out]";

}
