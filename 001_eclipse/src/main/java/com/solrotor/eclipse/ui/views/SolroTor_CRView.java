/*
 * Shows a multi-select tree of servers, CRs and CR files and keeps it usable across refreshes.
 * createPartControl builds the viewer, gives it the root element, registers the view with the UI
 * plugin under "CR_VIEW" and adds a context menu with refresh and report-viewer actions.
 * Double-clicking a CR or CR file runs a report or open-file action, and selecting a CR file shows
 * its label in the status line. refreshTree records which rows are expanded and which CRs are
 * selected, reloads the tree, then restores both by matching row text. createPartControl must run
 * before any other method, since it creates the viewer and actions they use.
 */
package com.solrotor.eclipse.ui.views;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.actions.SolroTor_CRReportAction;
import com.solrotor.eclipse.ui.actions.SolroTor_OpenRepFileAction;
import com.solrotor.eclipse.ui.model.SolroTor_AllRootsElement;
import com.solrotor.eclipse.ui.model.SolroTor_ContentProvider;
import com.solrotor.eclipse.ui.wizards.SolroTor_ReportViewerWizard;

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
import org.eclipse.jface.wizard.WizardDialog;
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
 * This viewpart is display for the Spectrum Change Management 
 * Eclipse plugin
 */
public class SolroTor_CRView extends ViewPart {
    /**
     * Input object of the tree, created once in createPartControl and handed to the content
     * provider via setInput.
     */
    private SolroTor_AllRootsElement root;
	/**
	 * Stays null until createPartControl runs, so setFocus, the selection methods and refreshTree
	 * all need that call first.
	 */
	TreeViewer viewer;
	Action refreshActionItem;
	private Action repviewerActionItem;

	/**
	 * Initialize from memento file
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
	}

	/**
	 * Creates a widget tree for the view part given a parent composite 
	 */
	public void createPartControl(Composite parent) {
        root = new SolroTor_AllRootsElement(true);
		// SWT.MULTI allows several rows to be selected at once, which getSelectedCRs and
		// setCurrentCR both handle.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		viewer.setContentProvider(new SolroTor_ContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		// The sorter puts server rows first, then CRs, then CR files.
		viewer.setSorter(new SolroTor_CRSorter());
		 
		// key handling for the tree control
		viewer.getControl().addKeyListener(new SpectrumSCMCRViewKeyListener(this));
        
		viewer.addDoubleClickListener(
				new IDoubleClickListener() {
					public void doubleClick(DoubleClickEvent event) {
						handleDoubleClick(event);
					}
				}
		);

		viewer.addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						handleSelectionChange(event);
					}
				}
		);
		
		// Publishing the viewer as the site's selection provider lets other workbench parts and
		// actions see what is selected here.
		getSite().setSelectionProvider(viewer);

		// The content and label providers are set before the input, so the first rows are built
		// with them.
		viewer.setInput(root);
		
		// dispose removes the listener by this same key, so the two strings must stay identical.
		SolroTor_UIPlugin.getUIPlugin().addListener("CR_VIEW", this);
		
		createActionItems();

	}

	/**
	 * Queues refreshTree on the display thread and returns without waiting, so it can be called
	 * from a non-UI thread.
	 */
	public void refreshAsync() {
		Display display = getSite().getShell().getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				refreshTree();
			}
		});
	}

	public void dispose() {
		SolroTor_UIPlugin.getUIPlugin().removeListener("CR_VIEW");
		super.dispose();
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Creates the view's actions and its context menu
	 */
	public void createActionItems() {
		createRefreshActionItem();
		createReportViewerActionItem();
        createMenuItems();
	}

    /**
     * Must run after both actions exist, otherwise the menu listener adds null items.
     */
    private void createMenuItems() {
        Tree tree = viewer.getTree();
        MenuManager menu_mgr = new MenuManager();
        Menu menu = menu_mgr.createContextMenu(tree);
        menu_mgr.addMenuListener(
                new IMenuListener() {
                    public void menuAboutToShow(IMenuManager manager) {
                        manager.add(new Separator("additions"));
                        manager.add(repviewerActionItem);
                        manager.add(refreshActionItem);
                    }
                }
        );
        // The menu is emptied before each showing and the listener refills it, so the items never
        // pile up.
        menu_mgr.setRemoveAllWhenShown(true);
        tree.setMenu(menu);
        // Registering the manager with the site lets other plugins contribute items at the
        // "additions" separator.
        getSite().registerContextMenu(menu_mgr, viewer);
    }
	/**
	 * Only the first selected element decides which action runs, but each action receives the
	 * whole selection; rows that are neither CRs nor CR files do nothing.
	 */
	private void handleDoubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection.isEmpty())
			return;

		Object element = selection.getFirstElement();
		
		if (element instanceof SolroTor_CR) {
			SolroTor_CRReportAction rep = new SolroTor_CRReportAction();
			rep.selectionChanged(null, selection);
			rep.run(null);
		}
		
		if (element instanceof SolroTor_CRFile) {

			SolroTor_OpenRepFileAction rep = new SolroTor_OpenRepFileAction();
			rep.selectionChanged(null, selection);
			rep.run(null);
		}
	}

	/**
	 * Only CR file rows update the status line; selecting anything else leaves the previous
	 * message in place.
	 */
	private void handleSelectionChange(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection.isEmpty())
			return;

		Object element = selection.getFirstElement();

		if (element instanceof SolroTor_CRFile) {
			SolroTor_CRFile file = (SolroTor_CRFile) element;
			String label = file.getLabel();
			getViewSite().getActionBars().getStatusLineManager().setMessage(label);
		}
	}
	
	
	/**
	 * Returns the current CR selection
	 * for now only the first one
	 */
	public String getCurrentCR() {
		
		// For a CR file the name of its parent CR is returned, so a file row and its CR row give
		// the same result.
		IStructuredSelection currSel = (IStructuredSelection) viewer.getSelection();
		if (currSel == null)
			return null;
			
		Object selectedObj = currSel.getFirstElement();
		if (selectedObj == null)
			return null;
			
		if (selectedObj instanceof SolroTor_CR) {
			return ((SolroTor_CR) selectedObj).getName();
		}
		else if (selectedObj instanceof SolroTor_CRFile) {
			SolroTor_CRFile crf = (SolroTor_CRFile) selectedObj;
			return crf.getParent().getName();
		}
		else 
			return null;
		
	
	}
	
	/*
	 * Get all the selected CRs
	 */
	public Vector getSelectedCRs() {
		
		// A CR file contributes its parent CR, so selecting a CR together with one of its files
		// adds that CR twice; an empty selection gives an empty vector.
		IStructuredSelection currSel = (IStructuredSelection) viewer.getSelection();
		if (currSel == null)
			return null;
	
		Object[] selectedObjs = currSel.toArray();
			
		Vector crs = new Vector();
		
		for (int i = 0; i < selectedObjs.length; i++) {
			if (selectedObjs[i] instanceof SolroTor_CR) {
				crs.add((SolroTor_CR)(selectedObjs[i]));	
			}
			else if (selectedObjs[i] instanceof SolroTor_CRFile) {
				SolroTor_CRFile crf = (SolroTor_CRFile) selectedObjs[i];
				crs.add(crf.getParent());
			}
		}
		
		return crs;
	
	}

	/**
	 * Set the current CR selection
	 * in the tree view  by finding the appropriate tree item
	 * and setting its selection state to  true
	 */
	public void setCurrentCR(Vector crs) {

		// Every element of crs is cast to SolroTor_CR, and each CR's server vector must hold at
		// least five strings.
		Vector selectedItems = new Vector();
		Tree theTree = viewer.getTree();
		for (int i = 0; i < crs.size(); i++) {
		
			String cr = ((SolroTor_CR)crs.elementAt(i)).getName();
			Vector currentServer = ((SolroTor_CR)crs.elementAt(i)).getServer();
			
			// Rebuilds the server row's label as index 2 "@" index 0 ":" index 1 " (" index 3 "->"
			// index 4 ")"; for example u, h, 9000, a, b give "u@h:9000 (a->b)", and this must
			// match the row text exactly or the CR is skipped.
			String server = (String) currentServer.get(2) + "@";
			server += (String) currentServer.get(0) + ":" + (String) currentServer.get(1);	
			server += " (" + (String) currentServer.get(3) + "->" + (String) currentServer.get(4) + ")";
			
			TreeItem[] serverItems = theTree.getItems();
			TreeItem[] items = null;
			for (int j = 0; j < serverItems.length; j++) {
				if (serverItems[j].getText().equals(server)) {
					items = serverItems[j].getItems();
					break;
				}
			}
			
			if (items != null) {
				for (int j = 0; j < items.length; j++) {
					// The first child whose text begins with the CR name is picked, so a row may
					// carry more text after the name.
					if (items[j].getText().startsWith(cr)) {
						selectedItems.add(items[j]);
						break;
					}	
				}
			}
		
		}
		
		TreeItem[] selection = new TreeItem[selectedItems.size()];
		for (int i = 0; i < selectedItems.size(); i++) {
			selection[i] = (TreeItem)(selectedItems.elementAt(i));
		}	
		// Replaces the whole tree selection; if no CR was found the array is empty and the
		// selection is cleared.
		theTree.setSelection(selection);
	}

    /**
     * Uses syncExec, so the caller waits until the tree has been reloaded and its expansion and
     * selection restored.
     */
    public void refreshTree() {
        Display display = getSite().getShell().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                Vector expandedCR = new Vector();
                Vector expandedServer = new Vector();
                Tree theTree = viewer.getTree();
                TreeItem[] treeServerIts = theTree.getItems();
                // Expansion is remembered by row text, and CR rows are recorded only under
                // expanded servers, so CRs under collapsed servers are not re-expanded.
                for (int i = 0; i < treeServerIts.length; i++) {
                    if (treeServerIts[i].getExpanded()) {
                        expandedServer.add(treeServerIts[i].getText());
                        TreeItem[] crTreeIts = treeServerIts[i].getItems();
                        for (int j = 0; j < crTreeIts.length; j++) {
                            if (crTreeIts[j].getExpanded())
                                expandedCR.addElement(crTreeIts[j].getText());
                        }
                    }
                }
                // The selection is read before the refresh, while the old rows still exist.
                Vector selectedCrs = getSelectedCRs();
                viewer.refresh();
                theTree = viewer.getTree();
                treeServerIts = theTree.getItems();
                Object[] expandedItems = null;
                for (int i = 0; i < treeServerIts.length; i++) {
                    for (int m = 0; m < expandedServer.size(); m++) {
                        if (treeServerIts[i].getText().equals(expandedServer.elementAt(m).toString())) {
                            // Servers are re-expanded first so that their CR child rows exist
                            // before CR expansion can be restored.
                            treeServerIts[i].setExpanded(true);
                        }    
                    }
                }
                
                expandedItems = viewer.getExpandedElements();
                            
                // Refreshing each expanded element makes the viewer rebuild its children, so the
                // CR rows below are current before matching.
                for (int i = 0; i < expandedItems.length; i++) {
                    viewer.refresh((Object)(expandedItems[i]));    
                }
                
                for (int i = 0; i < treeServerIts.length; i++) {
                    for (int m = 0; m < expandedServer.size(); m++) {
                        if (treeServerIts[i].getText().equals(expandedServer.elementAt(m).toString())) {
                            TreeItem[] crTreeIts = treeServerIts[i].getItems();
                            for (int j = 0; j < crTreeIts.length; j++) {
                                for (int k = 0; k < expandedCR.size(); k++) {
                                    // A CR row is re-expanded whenever its text equals any
                                    // recorded CR text, whichever server it was under.
                                    if (crTreeIts[j].getText().equals((String)(expandedCR.elementAt(k))))
                                        crTreeIts[j].setExpanded(true);
                                }
                        
                            }
                        }
                    }
                }
                
                Object[] expandedObj = viewer.getExpandedElements();
                
                // Expanded CRs are refreshed once more so that their CR file rows are rebuilt.
                for (int i = 0; i < expandedObj.length; i++) {
                    if (expandedObj[i] instanceof SolroTor_CR) {
                        viewer.refresh((Object)(expandedObj[i]));    
                    }
                }
                // Reselects by name and server, so a CR file that was selected comes back as its
                // parent CR row.
                if (selectedCrs != null)
                    setCurrentCR(selectedCrs);            
            }
        });
    
        
    }
    
	/**
	 * Create the refresh view action
	 */
	private void createRefreshActionItem() {
		
		// The image is looked up in the UI plugin under the key "REFRESH".
		ImageDescriptor descriptor = SolroTor_UIPlugin.getUIPlugin().getImageDescriptor("REFRESH");
		
		refreshActionItem = new Action("Refresh View", descriptor) {
			public void run() {
				refreshTree();
			}
		};

	}

	/*
	 * Create the report viewer action
	 */
	
	private void createReportViewerActionItem() {
		ImageDescriptor descriptor = SolroTor_UIPlugin.getUIPlugin().getImageDescriptor("REPOSITORY");
	
		// The wizard dialog is parented to the tree's shell and opened directly from the context
		// menu.
		repviewerActionItem = new Action("Set Report Viewer", descriptor) {
			public void run() {
				SolroTor_ReportViewerWizard wizard = new SolroTor_ReportViewerWizard();
				WizardDialog dialog = new WizardDialog(viewer.getTree().getShell(), wizard);
				dialog.open();
			}

		};
	}

}
