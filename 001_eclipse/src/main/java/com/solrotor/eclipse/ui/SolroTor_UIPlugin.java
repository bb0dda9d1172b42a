/*
 * Acts as the UI plugin's singleton: the constructor stores the instance that every static helper
 * reaches through getUIPlugin, so those helpers need the platform to have constructed the plugin
 * first. On startup it registers one adapter factory for five core container classes, loads icon
 * descriptors into a key-to-descriptor map, and registers itself for workspace resource changes.
 * It then fetches the user preference map from the core server manager. Static helpers find, open
 * and close editors on a file and return the active page, shell and workspace. On each resource
 * change it walks the delta tree and removes a checked-out status from derived files.
 */
package com.solrotor.eclipse.ui;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.model.SolroTor_AdapterFactory;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SolroTor_UIPlugin extends AbstractUIPlugin implements IResourceChangeListener
{
	/**
	 * Set by the constructor and null before the platform creates the plugin.
	 */
	private static SolroTor_UIPlugin    instance;
	/**
	 * Filled by initImages and keyed by the *_IMAGE_DESC strings below.
	 */
	private HashMap                 images             = new HashMap();
	/**
	 * Maps a guid to an object; adding again with the same guid replaces the earlier object.
	 */
	private HashMap                 listeners          = new HashMap();
	/**
	 * Stays null until startup loads the preferences; getReportViewer and setReportViewer both
	 * allow for that.
	 */
	private HashMap                 cPrefs             = null;
	
	/**
	 * These keys connect initImages, which stores the descriptors, with getImageDescriptor, which
	 * looks them up.
	 */
	public static String 			   REPOSITORY_IMAGE_DESC = "REPOSITORY";
	public static String 			   REPOSITORY_IN_IMAGE_DESC = "REPOSITORY_IN";
	public static String 			   REPOSITORY_SSL_IMAGE_DESC = "REPOSITORY_SSL";
	public static String 			   CHANGE_REQUEST_IMAGE_DESC = "CR_OBJECT";
	public static String 			   CHECKED_OUT_IMAGE_DESC = "CHECKED_OUT";
	public static String 			   CHECKED_OUT_OTHER_IMAGE_DESC = "CHECKED_OUT_OTHER";
	public static String 			   CHECKED_OUT_SOFT_IMAGE_DESC = "CHECKED_OUT_SOFT";
	public static String 			   REFRESH_IMAGE_DESC = "REFRESH";
	public static String 			   BLUE_CIRCLE_IMAGE_DESC = "BLUE_CIRCLE";
	public static String 			   PROPERTIES_IMAGE_DESC = "PROPERTIES";
	public static String 			   COMMON_IMAGE_DESC = "COMMON";
	public static String 			   ADD_SOURCE_IMAGE_DESC = "ADD_SOURCE";
	public static String 			   CHECK_IN_IMAGE_DESC = "CHECK_IN";
	public static String 			   CHECK_OUT_IMAGE_DESC = "CHECK_OUT";
	public static String 			   MERGE_IMAGE_DESC = "MERGE";
	
	public SolroTor_UIPlugin(IPluginDescriptor descriptor)
	{
		super(descriptor);
		instance = this;
	}
	
	public static SolroTor_UIPlugin getUIPlugin()
	{
		return instance;
	}
	
	/**
	 * Returns null when the workbench has no active window, for example when called off the UI
	 * thread.
	 */
	public static IWorkbenchPage getActivePage()
	{
		IWorkbenchWindow window = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getActiveWorkbenchWindow();
		if(window != null)
		{
			return window.getActivePage();
		}

		return null;
	}
	
	/**
	 * Returns the dirty editor open on the given file, or null if there is none.
	 */
	public static IEditorPart getDirtyEditor(IFile file)
	{
		// Searches the dirty editors on every page of the active window and returns the first one
		// whose input adapts to the same IFile. Inputs that are not files adapt to null and are
		// skipped.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null)
		{
			IWorkbenchPage[] pages = window.getPages();
			for(int i = 0; i < pages.length; i++)
			{
				IEditorPart[] editors = pages[i].getDirtyEditors();
				for(int j = 0; j < editors.length; j++)
				{
					IEditorInput editorInput = editors[j].getEditorInput();
					IFile        editFile    = (IFile)editorInput.getAdapter(IFile.class);
					if(((editFile != null) && (editFile.equals(file))))
					{
						return editors[j];
					}
				}
			}
		}
		
		return null;
	}
	
	public static void closeEditor(IFile file)
	{
		// Only the active editor of the active page is compared with the file, so other editors
		// open on the same file stay open.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null)
		{
			IWorkbenchPage page   = window.getActivePage();
			IEditorPart    editor = page.getActiveEditor();
			if(editor != null)
			{
				IEditorInput editorInput = editor.getEditorInput();
				IFile        editFile    = (IFile)editorInput.getAdapter(IFile.class);
				if((editFile != null) && (editFile.equals(file)))
				{
					// Passing false closes the editor without saving, so any unsaved changes in it
					// are lost.
					page.closeEditor(editor, false);
				}
			}
		}
	}
	
	/**
	 * Chooses the default editor registered for the file name and falls back to the default text
	 * editor id. The method returns normally even when opening fails with a CoreException.
	 */
	public static void openEditor(IFile file)
	{
		IWorkbench       wbench   = SolroTor_UIPlugin.getUIPlugin().getWorkbench();
		IWorkbenchPage   page     = SolroTor_UIPlugin.getActivePage();
		IEditorRegistry  registry = wbench.getEditorRegistry();
		IEditorDescriptor desc    = registry.getDefaultEditor(file.getName());
		String           editorid = null;
		
		// desc is null when no editor is associated with the file name.
		if(desc == null)
		{
			editorid = "org.eclipse.ui.DefaultTextEditor";
		}
		else
		{
			editorid = desc.getId();
		}
		
		try
		{
			page.openEditor(new FileEditorInput(file), editorid);
		}
		catch(CoreException e)
		{
			
		}
	}

	/**
	 * Callers get null when there is no active workbench window.
	 */
	public static Shell getActiveShell()
	{
		IWorkbenchWindow ww = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getActiveWorkbenchWindow();
		if(ww != null)
		{
			return ww.getShell();
		}
		
		return null;
	}
	
	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}

	public IWorkspaceRoot getWorkspaceRoot()
	{
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	/**
	 * Returns null for an unknown key, or for any key that initImages did not reach.
	 */
	public ImageDescriptor getImageDescriptor(String key)
	{
		return(ImageDescriptor)images.get(key);
	}

	public static void logStatus(IStatus status)
	{
		SolroTor_UIPlugin.getUIPlugin().getLog().log(status);
	}

	public static void logError(String message, Throwable e)
	{
		// Logs at ERROR severity under the UI plugin id, using IStatus.ERROR as the status code.
		SolroTor_UIPlugin.getUIPlugin().getLog().log(new Status(IStatus.ERROR, SolroTor_Constants.PluginID, IStatus.ERROR, message, e));
	}

	/**
	 * Each path is resolved by Class.getResource relative to this class's package. Because all
	 * loads share one try block, an exception stops loading at that image, and the keys after it
	 * stay absent from the map.
	 */
	private void initImages()
	{
		try
		{
			URL	            url;
			ImageDescriptor desc;
			
			url = SolroTor_UIPlugin.class.getResource("images/repo.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.REPOSITORY_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/repo_in.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.REPOSITORY_IN_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/repo_ssl.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.REPOSITORY_SSL_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/crobj.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.CHANGE_REQUEST_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/checkedout.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.CHECKED_OUT_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/checkedout_other.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.CHECKED_OUT_OTHER_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/checkedout_soft.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.CHECKED_OUT_SOFT_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/refresh.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.REFRESH_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/bluecir.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.BLUE_CIRCLE_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/props.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.PROPERTIES_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/common.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.COMMON_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/addsource.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.ADD_SOURCE_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/checkin.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.CHECK_IN_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/checkout.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.CHECK_OUT_IMAGE_DESC, desc);
			
			url = SolroTor_UIPlugin.class.getResource("images/mergeIn.gif");
			desc = ImageDescriptor.createFromURL(url);
			images.put(this.MERGE_IMAGE_DESC, desc);
			
		}
		catch(Exception e)
		{
			// The plugin-id slot of this status holds the method name, and the failure is logged
			// at INFO severity.
			IStatus status = new Status(IStatus.INFO, "initImages()", IStatus.OK, "Exception: " + e.getMessage(), e);
			SolroTor_UIPlugin.getUIPlugin().logStatus(status);
		}
	}

	public void addListener(String guid, Object obj)
	{
		listeners.put(guid, obj);
	}

	public void removeListener(String guid)
	{
		listeners.remove(guid);
	}

	public Object getListener(String guid)
	{
		return listeners.get(guid);
	}
	
	/**
	 * The steps run in order: super.startup, adapter registration, image loading, resource
	 * listener registration, then preferences. If fetching the preferences fails, a CoreException
	 * with code -6 is thrown after the adapters, images and listener are already in place.
	 */
	public void startup() throws CoreException
	{
		super.startup();

		SolroTor_AdapterFactory  adapterFactory = new SolroTor_AdapterFactory();
		
		// One factory instance serves all five container classes.
		Platform.getAdapterManager().registerAdapters(adapterFactory, com.solrotor.eclipse.core.containers.SolroTor_Server.class);
		Platform.getAdapterManager().registerAdapters(adapterFactory, com.solrotor.eclipse.core.containers.SolroTor_RemoteDir.class);
		Platform.getAdapterManager().registerAdapters(adapterFactory, com.solrotor.eclipse.core.containers.SolroTor_RemoteFile.class);
		Platform.getAdapterManager().registerAdapters(adapterFactory, com.solrotor.eclipse.core.containers.SolroTor_CR.class);
		Platform.getAdapterManager().registerAdapters(adapterFactory, com.solrotor.eclipse.core.containers.SolroTor_CRFile.class);
		
		this.initImages();
		
		// Register for resource changes...
		this.getWorkspace().addResourceChangeListener(this);
		
		// User preferences
		try
		{
			// The map returned by the server manager is kept by reference, and getReportViewer and
			// setReportViewer read and update it.
			cPrefs = SolroTor_CorePlugin.getServerManager().getPreferences();
		}
		catch(TeamException te)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, te.getMessage(), te));
		}
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	public void shutdown() throws CoreException
	{
		super.shutdown();
	}
	
	/**
	 * Returns null before startup has loaded the preferences, or when no viewer path has been
	 * stored.
	 */
	public String getReportViewer()
	{
		if(cPrefs == null)
		{
			return null;
		}
		else
		{
			return(String) cPrefs.get(SolroTor_Constants.REPORT_VIEWER);
		}
	}

	public void setReportViewer(String path) throws TeamException
	{
		// The preference is saved first. If that throws a TeamException, the cached map is left
		// unchanged.
		SolroTor_CorePlugin.getServerManager().savePreference(SolroTor_Constants.REPORT_VIEWER, path);
		if(cPrefs == null)
		{
			// Creates the map on first use when startup did not supply one.
			cPrefs = new HashMap();
		}

		cPrefs.put(SolroTor_Constants.REPORT_VIEWER, path);
	}
	
	/**
	 * Starts the walk at the root delta with depth 0 and index 0. Any exception is logged rather
	 * than rethrown, so the workspace's notification is not interrupted.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		try
		{
			IResourceDelta delta = event.getDelta();
			this.processResourceDelta(delta, 0, 0);
		}
		catch(Exception e)
		{
			IStatus status = new Status(IStatus.ERROR, "SolroTor_UIPlugin::resourceChanged()", IStatus.OK, "Exception: " + e.getMessage(), e);
			SolroTor_UIPlugin.getUIPlugin().logStatus(status);
		}
	}
	
	private void processResourceDelta(IResourceDelta delta, int recurseLevel, int childIndex)
	{
		try
		{
			// getDelta returns null for some event types, such as pre-close and pre-delete, so a
			// null delta is simply ignored.
			if(delta == null)
			{
				return;
			}


			IResource   res = delta.getResource();
			String persistentStatus;
			
			try
			{
				// A missing property becomes the text "null" and a read failure becomes
				// "Exception", so the equals test below never runs on a null value.
				persistentStatus = res.getPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME);
				if(persistentStatus == null)
				{
					persistentStatus = "null";
				}
			}
			catch(Exception e)
			{
				persistentStatus = "Exception";
			}
			
			// Only a file that is derived and whose status equals "CHECKED_OUT" is changed.
			// Setting the property to null removes it, so a derived file with that status loses
			// it, while a non-derived file keeps it.
			if((res.getType() == IResource.FILE) && (res.isDerived() == true) && (persistentStatus.equals("CHECKED_OUT")))
			{
				// Derived files must not keep a checked-out status
				res.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);
			}

			// Recursion is depth-first. Each child call has its own try/catch, so an error on one
			// child is logged and its siblings are still processed.
			IResourceDelta[] children = delta.getAffectedChildren();
			for(int i = 0; i < children.length; i++)
			{
				this.processResourceDelta(children[i], recurseLevel+1, i);
			}
		}
		catch(Exception e)
		{
			IStatus status = new Status(IStatus.ERROR, "SolroTor_UIPlugin::processResourceDelta()", IStatus.OK, "Exception: " + e.getMessage(), e);
			SolroTor_UIPlugin.getUIPlugin().logStatus(status);
		}
	}
}
