/*
 * Builds the starting layout of the perspective: the editor area stays visible and takes the right
 * part of the window. A folder on the left takes 30% of the width and holds the repository and CR
 * views. Below it a second folder takes the lower half of that column and holds the resource
 * navigator.
 */
package com.solrotor.eclipse.ui.misc;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SpectrumPerspectiveFactory implements IPerspectiveFactory
{
	public void createInitialLayout(IPageLayout layout)
	{
        String editorArea = layout.getEditorArea();

        layout.setEditorAreaVisible(true);

        // A ratio of 0.30 gives the new folder 30% of the space of the editor area it splits.
        IFolderLayout folderOldProj =
            layout.createFolder( "top_left",
                                  IPageLayout.LEFT,
                                  0.30f,
                                  editorArea);
		
        folderOldProj.addView("com.solrotor.eclipse.ui.repositoryview");
        folderOldProj.addView("com.solrotor.eclipse.ui.crview");

        // The reference ID must match the "top_left" folder ID above; the 0.50 ratio splits that
        // folder's column in half.
        IFolderLayout fLayout = layout.createFolder ("bottom_left",
                                                     IPageLayout.BOTTOM,
                                                     0.50f,
                                                     "top_left");
        fLayout.addView ("org.eclipse.ui.views.ResourceNavigator");
	}
}
