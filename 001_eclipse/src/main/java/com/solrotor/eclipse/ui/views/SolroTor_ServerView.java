package com.solrotor.eclipse.ui.views;

import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.actions.SolroTor_OpenRepFileAction;
import com.solrotor.eclipse.ui.model.SolroTor_AllRootsElement;
import com.solrotor.eclipse.ui.model.SolroTor_ContentProvider;

import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 * Tree view of repository servers. It registers itself with the UI plugin under "SERVER_VIEW" so
 * other code can reach it, and it keeps expansion state across full refreshes.
 */
public class SolroTor_ServerView extends ViewPart {
    private SolroTor_AllRootsElement root;
	TreeViewer viewer;
	private Action newActionItem;
	Action refreshActionItem;

    public static String SERVER_VIEW_ID = "com.solrotor.eclipse.ui.repositoryview";

	// If the view was restored, this will be the memento used to restore
	// its state, otherwise null.
	private IMemento memento;
	
	
	/*
	 * Initializes this view with the given view site.  A memento is passed to
	 * the view which contains a snapshot of the views state from a previous
	 * session.  Where possible, the view should try to recreate that state
	 * within the part controls.
	 * @param site the view site
	 * @param memento the current state memento 
	 * @exception PartInitException if this view was not initialized successfully
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// Kept only until createPartControl finishes, which clears it again.
		this.memento = memento;
	}
    /* (non-Javadoc)
     * Method declared on IWorkbenchPart.
     */
    public void createPartControl(Composite parent) {
		this.root=new SolroTor_AllRootsElement(false);
		
		// Create the viewer
		viewer = new TreeViewer(parent, SWT.SINGLE|SWT.V_SCROLL|SWT.H_SCROLL);
		viewer.setContentProvider(new SolroTor_ContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setSorter(new SolroTor_FileSorter());
		
		// Viewer to handle all keys
		viewer.getControl().addKeyListener(new SolroTorServerViewKeyListener(this));
		
		// A double-click opens only remote files. Directories and servers are left to the viewer's
		// default expand handling.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick(event);
			}
		});
		
		// Listener for any selection changes
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChange(event);
			}
		});
		// Set selection provider
		getSite().setSelectionProvider(viewer);
		
		// Set up root for viewer
		viewer.setInput(this.root);
		
	    //Make ourselves a listener
	    SolroTor_UIPlugin.getUIPlugin().addListener("SERVER_VIEW", this);
		
		// Make registered actions available on this view
		createActionItems();
		
		// Get rid of the memento reference
		this.memento = null;
	}
	
	/** 
	 * Refreshes the viewer asynchronously.
	 */
	public void refreshAsync(){
		// Can be called from a non-UI thread. The refresh is queued on the UI thread and this
		// method returns at once.
		Display display = this.getSite().getShell().getDisplay();
		display.asyncExec(new Runnable(){
			public void run(){
				viewer.refresh();
			}});
	}	// END REFRESHASYNC()
	
	/** 
     * Fires whenever the view closes.
     */
    public void dispose(){
        // The key must match the one used to register in createPartControl, or the stale view
        // stays registered.
        SolroTor_UIPlugin.getUIPlugin().removeListener("SERVER_VIEW");
        super.dispose();
    }
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	/**
     * Create actions for our View
     */
	public void createActionItems()
	{
	    // Both actions must exist before the context menu is first shown, because its listener
	    // adds them through these fields.
	    createNewActionItem();
	    createRefreshActionItem();
        createMenuItems();
	}
	
	/**
     * Clicking over a file.
     */
	private void handleDoubleClick(DoubleClickEvent event) {
		IStructuredSelection selection =
			(IStructuredSelection) event.getSelection();
		if (selection.isEmpty())
			return;
		
		Object element = selection.getFirstElement();
		if ( element instanceof SolroTor_RemoteFile ) {
		    //opening file for preview.
		    SolroTor_OpenRepFileAction rep =
		        new SolroTor_OpenRepFileAction();
		    // The action reads its target file from this selection. A null action is passed
		    // because no proxy action exists here.
		    rep.selectionChanged( null, selection );
		    rep.run(null);
		}
	}
	
	/**
	 * Show the selected file's label in the status line
	 */
	private void handleSelectionChange(SelectionChangedEvent event)
	{
		IStructuredSelection selection =
			(IStructuredSelection) event.getSelection();
		if (selection.isEmpty())
			return;
			
		// Only a single remote file updates the status line. Other selections leave the previous
		// message in place.
		if ( selection.size() != 1 )
			return;
	
		Object element = selection.getFirstElement();
		if ( element instanceof SolroTor_RemoteFile )
		{
			SolroTor_RemoteFile file = (SolroTor_RemoteFile)element;
			String label = file.getLabel();
			getViewSite().getActionBars().getStatusLineManager().setMessage(label);
		}
	}
	
	/**
	 * Create Server Related Menus
	 */
	private void createMenuItems(){
		Tree tree = viewer.getTree();
		MenuManager menu_mgr = new MenuManager();
		Menu menu = menu_mgr.createContextMenu(tree);
		menu_mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The "additions" group lets contributions registered through registerContextMenu
				// place their items here.
				manager.add(new Separator("additions"));
				manager.add(newActionItem);	
				manager.add(refreshActionItem);
			}
		});
		// The menu is emptied before every show, so the listener rebuilds it each time without
		// duplicating entries.
		menu_mgr.setRemoveAllWhenShown(true);
		tree.setMenu(menu);
		getSite().registerContextMenu(menu_mgr, viewer);
	}

	/**
	 * Create New Repository Reference Action
	 */
    private void createNewActionItem(){
		ImageDescriptor descriptor =
			SolroTor_UIPlugin.getUIPlugin().getImageDescriptor("REPOSITORY");
		newActionItem = new SolroTorNewReferenceAction(this, "New Repository Reference ...", descriptor);
	} // END NEWACTIONITEM PART
	
    /**
     * Create REFRESH Action
     */
    private void createRefreshActionItem() {
        ImageDescriptor descriptor = SolroTor_UIPlugin.getUIPlugin()
                .getImageDescriptor("REFRESH");
        refreshActionItem = new Action("Refresh View", descriptor) {
            public void run() {
                refreshTree();
            }
        };
    }

	/**
	 * Refresh the tree
	 */
    public  void refreshTree() {
        // syncExec blocks the caller until the refresh and re-expansion finish on the UI thread.
        Display display = this.getSite().getShell().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // Maps the text of each expanded server item to the nested map built by
                // getExpandedItems.
                TreeMap expandedTree = new TreeMap();
                Tree theTree = viewer.getTree();
                TreeItem[] treeServerIts = theTree.getItems();
                // Save off the expanded items in the tree.
                for (int i = 0; i < treeServerIts.length; i++) {
                    // Only expanded top-level items are recorded. Anything under a collapsed
                    // server is not restored.
                    if (treeServerIts[i].getExpanded()) {// server
                        expandedTree.put(treeServerIts[i].getText(),
                                getExpandedItems(treeServerIts[i].getItems()));
                    }
                }
                // Refresh the ENTIRE server viewer.
                viewer.refresh();
                // Re-Expand the previously expanded items.
                theTree = viewer.getTree();
                treeServerIts = theTree.getItems();
                for (int i = 0; i < treeServerIts.length; i++) {
                    // Servers are matched by label, so a server whose label changed comes back
                    // collapsed.
                    if (expandedTree.containsKey(treeServerIts[i].getText())) {
                        // Expand
                        treeServerIts[i].setExpanded(true);
                        // Refresh ONLY this item
                        viewer.refresh(treeServerIts[i].getData());
                        // Expand children based on previously expanded tree
                        // getItems returns only the direct children of this tree entry
                        TreeItem[] children = treeServerIts[i].getItems();
                        expandItems(children, (TreeMap) expandedTree
                                .get(treeServerIts[i].getText()));
                    }
                }
            }
        });
    } // END REFRESH TREE
	/**
	 * Returns a treemap representation of the expanded items of a give Tree 
	 * @param items TreeItem[]
	 * @return TreeMap
	 */
    public TreeMap getExpandedItems(TreeItem[] items) {
        // Builds a nested map of the expanded items, for example {"/a": {"/a/b": {}}}. Directories
        // are keyed by fullPath so same-named directories in different places stay apart. Other
        // items are keyed by label, so two expanded siblings with the same label share one entry,
        // and the later one wins.
        TreeMap expandedTree = new TreeMap();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getExpanded()) {
                // this map is used because there might be several child directories under this item 
                TreeMap childrenMap = new TreeMap();
                // data association must be examined because
                // directories are keyed by their full path
                String key = "";
                if (items[i].getData() instanceof SolroTor_RemoteDir) {
                    key = ((SolroTor_RemoteDir) items[i].getData()).fullPath;
                } else {
                    key = items[i].getText();
                }
                // An expanded item with no expanded children maps to an empty map, never to null.
                childrenMap = getExpandedItems(items[i].getItems());
                expandedTree.put(key, childrenMap);
            }
        }
        return expandedTree;
    } // END GET EXPANDED ITEMS PART
    /**
     * Given a TreeItem[] , this method will expand the tree appropriately according
     * to a given Map.
     * @param items TreeItem[]  - Items to expand
     * @param treeToExpand TreeMap
     */
    public void expandItems(TreeItem[] items, TreeMap treeToExpand) {
        for (int i = 0; i < items.length; i++) {
            // directories are keyed by their full path
            String key = "";
            if (items[i].getData() instanceof SolroTor_RemoteDir) {
                key = ((SolroTor_RemoteDir) items[i].getData()).fullPath;
            } else {
                key = items[i].getText();
            }
            // Items missing from the map keep whatever state the refresh left them in.
            if (treeToExpand.containsKey(key)) {
                // This item was expanded before the refresh
                items[i].setExpanded(true);
                viewer.refresh(items[i].getData());
                TreeItem[] children = items[i].getItems();
                if ((TreeMap) (treeToExpand.get(key)) != null) {
                    expandItems(children, (TreeMap) treeToExpand.get(key));
                }
            }
        } // END FOR
    } // END ROLL-OUT ITEMS

	/**
	 * 
	 * @param itemPath - String value that would represent a path inside a resource.
	 * 						example: server/project/dir/include/file.h
	 * @return boolean Value based on success of select item
	 */
	public boolean selectItem(String itemPath){
		// need to split the string into single path items
		int pathInd = 0;
		// Each "/" segment must match one tree level, starting at the top-level items. Remote
		// files match on getName, everything else on label text.
		String [] pathVec = itemPath.split("/");
		// Variable to store current value in the resource path
		String nodeStr = pathVec[pathInd];
		
		Tree theTree = viewer.getTree();
		boolean found = false;
		Vector nodesToCheck = new Vector();
		for(int i=0; i<theTree.getItemCount(); i++){
			nodesToCheck.add(theTree.getItem(i));
		}
		// The first matching sibling wins and there is no backtracking. If a segment matches
		// nothing, the loop drains the list and returns false, and the items expanded so far stay
		// expanded.
		while(nodesToCheck.size() > 0){
			TreeItem item = (TreeItem)nodesToCheck.remove(0);
			String itemTxt;
			if (item.getData() instanceof SolroTor_RemoteFile){
				SolroTor_RemoteFile rf = (SolroTor_RemoteFile)item.getData();
				itemTxt = rf.getName();
			} else {
				itemTxt = item.getText();
			}
			// verify if this tree item matches the string to search
			if (!itemTxt.equals(nodeStr))
				continue;
			// IF IT HASNT BEEN EXPANDED .. TAKE CARE OF THAT BEFORE PROCEEDING.
			if (item.getExpanded() == false){
				item.setExpanded(true);
				// Refreshing creates the child items that the next level is searched in.
				viewer.refresh(item.getData());
			}
			pathInd++;
			// For "server/project/dir/file.h" there are four segments, so the fourth match is
			// selected.
			if (pathInd == pathVec.length){
				TreeItem[] tia = new TreeItem[]{item};
				theTree.setSelection(tia);
				found = true;
				break;
			}
			TreeItem[] children = item.getItems();
			nodesToCheck.clear();
			for(int i=0; i<children.length; i++){
				nodesToCheck.add(children[i]);
			}
			nodeStr = pathVec[pathInd];
		}
		
		return found;		
	}


}
