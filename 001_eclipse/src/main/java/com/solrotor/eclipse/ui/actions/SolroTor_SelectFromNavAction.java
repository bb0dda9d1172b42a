/*
 * Finds the workspace files behind the current selection and selects them in the Resource
 * Navigator and Package Explorer trees, serving as both an object action and a view action. A
 * selected element is either a repository file entry (SolroTor_CRFile) or a workspace element
 * adapted to IFile. run maps each repository entry to a workspace member by its repository path,
 * searching every open project shared through SolroTor_RepositoryProvider. The first file's
 * project decides the server and whether a login is offered. setFileOnTree then walks each view's
 * tree from the top-level items whose text contains the server label, getFileOnTree descends level
 * by level by item text, and all found items are selected together.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_SelectProjectDialog;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.IResourceNavigator;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * Select from Navigator or PackageExplorer.
 * This code is part of the Eclipse plug-in of SolroTor
 * repository.
 *
 *
 */
public class SolroTor_SelectFromNavAction implements IObjectActionDelegate, 
    IViewActionDelegate {

    private IWorkbenchPart wbenchpart; // Used for setActivePart and run 
    private IStructuredSelection selection; // Used for selectionChanged and run
    private IAction action; // Used to selectionChanged
    /**
     * The workspace root is captured when the action object is created, and run searches its
     * projects.
     */
    private IWorkspaceRoot workSpace = SolroTor_UIPlugin.getWorkspace()
                              .getRoot();
    /**
     * Constructs an empty Select From Navigator action.
     */
    public SolroTor_SelectFromNavAction() {
        super();
    }

    /**
     * Sets the active part (<code>Navigator</code>).
     * @param iAction  Action.
     * @param iPart Workbench part.
     */
    public void setActivePart(IAction iAction, IWorkbenchPart iPart) {
        wbenchpart = iPart;
    }
    
    /**
     * Init to set the active part. Used by view action delegate.
     * @param view View that calls it. 
     */
    public void init(IViewPart view) {
        // A view action gets no setActivePart call, so the view is stored as the part here. The
        // action passed is whatever selectionChanged last stored and may still be null;
        // setActivePart does not use it.
        setActivePart(this.action, view);
    }


    /**
     * Selection changed. Updates <code>selection</code>.
     * @param iAction Action.
     * @param iSelection Selection.
     */
    public void selectionChanged(IAction iAction, ISelection iSelection) {
        action = iAction;
        if (iSelection instanceof IStructuredSelection) {
            selection = (IStructuredSelection) iSelection;
             // Enable disable it
            if (selection.size() > 0 && iAction != null) {
                // Any non-empty selection enables the action, since run processes every selected
                // element.
                iAction.setEnabled(true);
            } else if (iAction != null) {
                iAction.setEnabled(false);
            }
        }

    }

    /**
     * Runs the Select in Navigator/PackageExplorer action.
     * @param iAction Action.
     */
    public void run(IAction iAction) {
        
        if (selection.isEmpty()) {
            return;
        }
        Object[] pre_objects = selection.toArray();
        if(pre_objects == null || pre_objects.length == 0){
            return;
        }
        // Collects the distinct IFiles in selection order.
        Vector objList = new Vector();
        Object object = null;
        IWorkbenchWindow window = 
            wbenchpart.getSite().getWorkbenchWindow();
        // Holds the label of the last repository file entry processed and stays empty when none is
        // selected. It later gates the login prompt and picks the project items in the trees.
        String servLabel = "";
        for(int n = 0; n < pre_objects.length; ++n){
            if(pre_objects[n] instanceof SolroTor_CRFile){
                Vector foundResources = new Vector();
                HashMap mapResources = new HashMap();
                // The repository path is the entry's path, a slash and its name; for path "/a/b"
                // and name "F.java" it is "/a/b/F.java".
                String repoFilePath = 
                       ((SolroTor_CRFile)pre_objects[n]).getPath() + "/" +
                       ((SolroTor_CRFile)pre_objects[n]).getName();
                // The label is built from the parent's server vector as element 2, "@", element 0,
                // ":", element 1, the same form used for the project's server further down.
                Vector srv = ((SolroTor_CRFile)
                    pre_objects[n]).getParent().getServer();
                servLabel = (String) srv.get(2) + "@";
                servLabel += (String) srv.get(0) + ":" + (String) srv.get(1);
                IWorkspaceRoot ws = workSpace;
                IProject[] projects = ws.getProjects();
                // Every workspace project is tried, so one repository file can match in several
                // projects.
                for(int x = 0; x < projects.length; ++x){
                    RepositoryProvider provider = 
                        RepositoryProvider.getProvider(projects[x]);
                    if(provider != null){
                        if (provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
                            // Strip the project's repository path from the file path
                            String projectRepoPath = (SolroTor_ServerManager
                              .getRepositoryPath(projects[x].getLocation()
                              .toOSString(), projects[x]));
                            // The project's repository path is derived from its location on disk.
                            // "." is treated as empty, so the whole repository path is looked up
                            // inside the project.
                            if (projectRepoPath.equals(".")){
                                projectRepoPath = "";
                            }
                            // A project path longer than the file path cannot be its prefix, so
                            // that project is skipped.
                            if (projectRepoPath.length() > repoFilePath.length()) {
                                continue;
                            }
                            // Drops as many leading characters as the project path has; with
                            // project path "/a" and "/a/b/F.java" the member looked up is
                            // "/b/F.java". Only open projects are searched, and a null from
                            // findMember means there is no match.
                            String newFilePath = repoFilePath.substring(projectRepoPath.length());
                            if(projects[x].isOpen()){
                                Object member = provider.getProject().findMember(newFilePath);
                                if(member != null){
                                    // The list and the map share the project name as key: the list
                                    // order feeds the chooser dialog, and the map returns the
                                    // resource for the chosen name.
                                    mapResources.put(projects[x].getName(),member);
                                    foundResources.add(projects[x].getName());
                                }
                            }
                        }
                    }    
                }
                // A repository entry with no match stops the whole run with an error, even when
                // other selected elements would resolve.
                if(foundResources.size() == 0){
                    ErrorDialog.openError(
                        window.getShell(), "Unable to find file", null, 
                        new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
                        -6, 
                        "Selected File not in your Current Project", null));
                         return;
                }else if(foundResources.size() == 1){
                    object = mapResources.get(
                        (String)foundResources.get(0));
                }else{
                    // Bring a message of which project to choose from since
                    // there is more than one project with the same resource.
                    String message = "The selected file: " 
                        + ((SolroTor_CRFile)
                          pre_objects[n]).getName() + " was found in more than one project.\n";
                    message += "Select the project you wish to work with.";
                    SolroTor_SelectProjectDialog selProject = new SolroTor_SelectProjectDialog(
                        window.getShell(), foundResources, message);
                    int returnCode = 1;
                    String selprojname = null;
                    // The chooser reopens until a non-empty project name comes back; any return
                    // code other than OK ends the run.
                    while(selprojname == null || selprojname.length() == 0){
                        returnCode = selProject.open();
                        if(returnCode != org.eclipse.jface.window.Window.OK){
                            return;
                        }
                        selprojname = selProject.getSelectedProject();
                        object = mapResources.get(selprojname);
                            
                    }        
                }    
            }else{
                // Workspace elements go straight to the file check below.
                object = pre_objects[n];
            }
                
            // Non-file objects, including a folder found by findMember, are adapted to IResource
            // and skipped unless the result is an IFile.
            if (!(object instanceof IFile)) {
                object = ((IAdaptable) object).getAdapter(IResource.class);
                if (object == null || !(object instanceof IFile)) {
                    continue;
                }
            }
            // contains relies on equals, so a file reached twice, directly and through a
            // repository entry, is kept once.
            if(!objList.contains(object)){
                objList.addElement(object); 
            }    
                
        }  
        
        IFile [] ifiles = new IFile[objList.size()];  
        // Collect the selected files
        for(int counter = 0; counter < objList.size(); ++ counter){
            ifiles[counter] = (IFile)objList.elementAt(counter);
        }
        objList.removeAllElements();
        objList = null;
        // Nothing is shown when no element resolved to a file.
        if (ifiles.length == 0) {
            return;
        }
        // Only the first file's project is checked for its provider and server; the remaining
        // files are not checked.
        RepositoryProvider provider = RepositoryProvider
                         .getProvider(ifiles[0].getProject());
        if (provider == null){
            return;
        }else if (!(provider.getID().equals(SolroTor_RepositoryProvider.ID))) {
            return;
        }
         try {
            // Get server
            String servName = ifiles[0].getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, 
                                                                                         "server"));
            // A server name the manager does not know ends the run with an error.
            if (!SolroTor_CorePlugin.getServerManager().checkName(servName)) {
                // Server does not exist
                ErrorDialog.openError(window.getShell(), 
                                             "Unable to Find file", null, 
                                             new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
                                                 -6,
                                             "Server does not exist", null));
                return;
            }
            // The project's server label is built the same way as servLabel. The login prompt
            // below appears only when the two labels are equal and the user is not logged in, so a
            // selection without repository entries never prompts.
            Vector serv = SolroTor_CorePlugin.getServerManager().
                                  getServer(servName).getServerVector();
            String tempServLabel = (String) serv.get(2) + "@";
            tempServLabel += (String) serv.get(0) + ":" + (String) serv.get(1);

            // Only ask for login when the project's server is the selected file's server
            if (tempServLabel.equals(servLabel) && !SolroTor_AuthManager.getLoginStatus(tempServLabel)) {
                // Not logged in yet to the server so do it
                boolean loginAns = MessageDialog.openQuestion(
                         window.getShell(), "Login", "User " 
                         + (String) serv.get(2) + " is not currently logged in to: " + tempServLabel
                         + "\nDo you want to log in ?");
                if (!loginAns)
                    {
                    return;
                }
                // Display authentication wizard and return
                SolroTor_AuthWizard authenticationWizard = new SolroTor_AuthWizard(servName);
                WizardDialog dialog = new WizardDialog(window.getShell(), authenticationWizard);
                dialog.open();
                // Login is checked again after the wizard closes, and the run stops without it.
                if (!SolroTor_AuthManager.getLoginStatus(tempServLabel)) {
                    return;
                }
            }
                           
            // Views are found among the active page's references by ID; getView(true) restores a
            // view that is not yet created so that its viewer can be read.
            IWorkbenchWindow ewindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IViewReference[] refrences = ewindow.getActivePage().getViewReferences();
            String cView = "org.eclipse.ui.views.ResourceNavigator";
            String pkgView = "org.eclipse.jdt.ui.PackageExplorer";
            TreeViewer navigatorViewer = null;
            TreeViewer packageView = null;
            
            for(int i = 0; i < refrences.length; ++i){
                if(refrences[i].getId().toString().equals(cView)){
                    ewindow.getActivePage().showView(cView);
                    navigatorViewer = ((IResourceNavigator)refrences[i].getView(true)).getViewer();
                }
                if(refrences[i].getId().toString().equals(pkgView)){
                    // only bring the package explorer forward when the navigator was not found
                    if(navigatorViewer == null){
                        // The package explorer is brought forward only when the navigator was not
                        // found earlier in the reference array, but its viewer is collected either
                        // way.
                        ewindow.getActivePage().showView(pkgView);
                    }    
                    packageView = ((IPackagesViewPart)refrences[i].getView(true)).getTreeViewer();
                }
            }

            // we are only going to attempt to display if either one of the views are available
            if(navigatorViewer == null && packageView == null){
                ErrorDialog.openError(
                    window.getShell(), "No Available View", null, 
                    new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
                    -6, 
                    "Navigator and Package Explorer are not open. Please open either one of them.", null));
                     return;
            }
            
            // The navigator is searched folder by folder; the package explorer, passed true, is
            // searched by source folder and dotted package name instead.
            if(navigatorViewer != null){
                // Select the files in the navigator
                 setFileOnTree(navigatorViewer, ifiles, servLabel, false);
             }                                      
             if(packageView != null){
                 setFileOnTree(packageView, ifiles, servLabel, true);
             }
        }catch(Throwable e){
                // Unwraps an InvocationTargetException as above. Other non-core throwables show
                // their class and message text in an ERROR status with code -6.
                if (e instanceof InvocationTargetException) {
                    e = ((InvocationTargetException) e).getTargetException();
                }
                if(e instanceof CoreException)
                    {
                    ErrorDialog.openError(
                         window.getShell(), 
                         "Unable to Find file", null, 
                         ((CoreException) e).getStatus());
               } else {
                    ErrorDialog.openError(
                        window.getShell(), "Unable to Find file", null, 
                        new Status(IStatus.ERROR, 
                                   "com.solrotor.eclipse.ui", 
                                   -6,
                                   ""+e.toString()+": "+e.getMessage(), e));
               }
        } 
    
    }   

    /**
     * For full path /P/src/com/x/F.java, projectPath is src/com/x and fileName is F.java. An empty
     * servLabel matches every top-level item, since indexOf("") returns 0. Items found under every
     * matching top-level item are collected for one combined selection.
     */
    public void setFileOnTree(TreeViewer NPViewer, IFile[] ifiles, String servLabel, boolean isPackageView){
        TreeItem[] mainTree = (NPViewer.getTree()).getItems();
        Vector filesSelected = new Vector();
        for(int i = 0; i < ifiles.length; ++i ){
            int count = 2;
            IPath path = ifiles[i].getFullPath();
            // folders between the project and the file
            IPath projectPath = path.removeFirstSegments(1).removeLastSegments(1);
            String fileName = path.lastSegment();
            
            for(int j = 0; j < mainTree.length ; ++j){
                String projectName = mainTree[j].getText();
                int wherePojectName = projectName.indexOf(servLabel);
                if(wherePojectName != -1){
                    // Expand all the elements of the tree display
                    TreeItem projectTreeItem = mainTree[j];
                    // Expands the project item and refreshes every expanded element, so the child
                    // items read below reflect the current content.
                    projectTreeItem.setExpanded(true);
                    Object[] resetExpanded = NPViewer.getExpandedElements();
                    for(int s = 0; s < resetExpanded.length; s++){
                        NPViewer.refresh(resetExpanded[s]);
                    }
                    TreeItem fileTreeItem = projectTreeItem;
                    String[] dirsArray = null;
                    // In the package explorer a file sits two levels below the project, in a
                    // source folder and then a package, so count is 2.
                    if(isPackageView){
                        String packageName = "";
                        String tempPackageName = "";
                        // we need to extract the source folder and the package name and store them in the two arrays
                        count = 2;
                        dirsArray = new String[count];
                        dirsArray[0] = "";
                        dirsArray[1] = "";
                        // Runs only when the project item's text starts with the project name.
                        // Otherwise dirsArray stays as two empty strings, and the search looks for
                        // items whose text is empty.
                        if(fileTreeItem.getText().startsWith(path.segment(0))){
                            TreeItem[] tempFileItems = fileTreeItem.getItems();
                            String curPath = "";
                            // Each child of the project is tested as a source folder, whose text
                            // may join several segments with "/".
                            for(int k = 0; k < tempFileItems.length; k++){
                                // Reset for each child, so a partial match from an earlier child
                                // is dropped.
                                dirsArray[0] = "";
                                dirsArray[1] = "";
                                curPath = tempFileItems[k].getText();
                                int l = 0;
                                // Trace for projectPath src/main/com/x and child "src/main": at
                                // l=0 "src" matches with a slash left, so dirsArray[0] becomes
                                // "src/" and curPath becomes "main". At l=1 "main" matches with no
                                // slash, so dirsArray[0] is "src/main" and the package is "com"
                                // plus ".x", giving "com.x". The last segment is never tried as a
                                // source folder.
                                for(l = 0; l < projectPath.segmentCount() - 1; l++){
                                    if(curPath.startsWith(projectPath.segment(l))){
                                        if(curPath.indexOf("/") == -1){
                                            dirsArray[0] += projectPath.segment(l);
                                            packageName = projectPath.segment(l + 1);
                                            for( int m = l + 2; m < projectPath.segmentCount(); m++){
                                                packageName += "." + projectPath.segment(m);
                                                
                                            }
                                            dirsArray[1] = packageName;   
                                            // Setting k to the array length ends the child loop
                                            // afterwards; continue only advances l, so later
                                            // segments are still compared with curPath.
                                            k = tempFileItems.length;
                                            continue;
                                        }else{
                                            tempPackageName = projectPath.segment(l);      
                                            tempPackageName += "/";
                                            curPath = curPath.substring(curPath.indexOf("/") + 1);
                                            dirsArray[0] += tempPackageName;
                                        }
                                    }
                                                
                                }
                            }            
                        }                                   
                    }else{
                        // In the navigator each folder between the project and the file is its own
                        // tree level. A file directly in the project gives count 0 and is looked
                        // for among the project's children.
                        count = projectPath.segmentCount();
                        dirsArray = projectPath.segments();
                    }
                    // The search starts at the children of the project item.
                    TreeItem trTree = getFileOnTree(NPViewer, fileTreeItem.getItems(), dirsArray, fileName, count);
                    // When the file is not found under this item, the item is collapsed again.
                    if(trTree == null){
                        fileTreeItem.setExpanded(false);
                    }else{
                        filesSelected.add(trTree);
                    }
                        
                }                 
            }
        }
        if(filesSelected.size() > 0){
            TreeItem[] selElements = new TreeItem[filesSelected.size()];
            for(int cc = 0; cc < filesSelected.size(); cc++){
                selElements[cc] = (TreeItem)filesSelected.elementAt(cc);
            }
                                   
            // All found items are set at once as the selection of the SWT tree itself.
            NPViewer.getTree().setSelection(selElements);
        }
        
        
    }
    
    /**
     * Recursive descent. While count is above zero, it finds the child whose text equals
     * dirsArray[0], expands and refreshes it, and recurses into its children with the remaining
     * names and count one lower. The first matching child decides the branch, and its result is
     * returned. At count zero it looks for the file item. For ["src","com.x"] with count 2, it
     * matches "src", then "com.x" at count 1, then F.java at count 0.
     */
    public TreeItem getFileOnTree(TreeViewer NPViewer, TreeItem[] treeItems, String[] dirsArray, String fileName, int count){
        TreeItem fileSelected = null;
        if (count > 0){
            for(int i = 0; i < treeItems.length; ++i ){
                String itemName = treeItems[i].getText();
                String folderName = dirsArray[0];
                String[] newFolderArray = (String[])null;
                // When count is 1, newFolderArray stays null; the count-zero branch never reads
                // dirsArray.
                if (count > 1){
                    newFolderArray = new String[count - 1];
                    for( int n = 0; n < newFolderArray.length; ++n){
                        newFolderArray[n] = dirsArray[n+1];
                    }
                }
                    
                if(itemName.equals(folderName) ){
                    
                    // refresh this node and continue
                    treeItems[i].setExpanded(true);
                    Object[] resetExpanded = NPViewer.getExpandedElements();
                    for(int s = 0; s < resetExpanded.length; s++){
                        NPViewer.refresh(resetExpanded[s]);
                    }           
                    count--;
                    fileSelected = getFileOnTree(NPViewer, treeItems[i].getItems(), newFolderArray, fileName, count); 
                    return fileSelected;
                }
            }
        }else{
            for(int i = 0; i < treeItems.length; ++i ){
                String curFileName = treeItems[i].getText();
                // Item text may carry the checked-out marker. The text before the marker is
                // trimmed and compared with the file name, so "F.java" followed by the marker
                // still matches.
                int checkPos = treeItems[i].getText().indexOf(SolroTor_Constants.CHECKED_OUT_TEXT);
                if(checkPos != -1){
                    curFileName = curFileName.substring(0,checkPos).trim();    
                }
                if(curFileName.equals(fileName)){
                    fileSelected = treeItems[i];
                    break;
                }
            }  
        }    
        // Null when no folder or file item matched.
        return fileSelected;
    }
}
