/*
 * Stand-in for the IDE application of Eclipse 3.3 (bundle org.eclipse.ui.ide.application, not served by
 * Maven Central): creates the display and runs the workbench with the IDE menus of WorkbenchActionBuilder.
 */
package org.eclipse.ui.internal.ide.application;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.WorkbenchActionBuilder;
import org.eclipse.ui.internal.ide.model.WorkbenchAdapterBuilder;

/**
 * The application <code>org.eclipse.ui.ide.workbench</code>: the workbench on the workspace given by -data.
 */
public class IDEApplication implements IApplication {
    public Object start(IApplicationContext context) throws Exception {
        // When the workspace lock fails, this stub prints a line to standard error and exits. The
        // Eclipse IDE application instead shows a dialog and lets the user choose another
        // workspace.
        if (!Platform.getInstanceLocation().lock()) {
            System.err.println("Workspace in use: " + Platform.getInstanceLocation().getURL());
            return EXIT_OK;
        }
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor());
            return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
        } finally {
            display.dispose();
            Platform.getInstanceLocation().release();
        }
    }

    /** Closes the workbench, e.g. when the OSGi console says close. */
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }

    /** Opens windows in the Resource perspective on the workspace root, saves the workspace at the end. */
    static class IDEWorkbenchAdvisor extends WorkbenchAdvisor {
        public void initialize(IWorkbenchConfigurer configurer) {
            configurer.setSaveAndRestore(true);
            WorkbenchAdapterBuilder.registerAdapters();
        }

        public String getInitialWindowPerspectiveId() {
            return "org.eclipse.ui.resourcePerspective";
        }

        public IAdaptable getDefaultPageInput() {
            return ResourcesPlugin.getWorkspace().getRoot();
        }

        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            return new WorkbenchWindowAdvisor(configurer) {
                public void preWindowOpen() {
                    getWindowConfigurer().setTitle("Eclipse");
                    getWindowConfigurer().setShowCoolBar(true);
                    getWindowConfigurer().setShowStatusLine(true);
                    getWindowConfigurer().setShowProgressIndicator(true);
                }

                public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
                    return new WorkbenchActionBuilder(actionBarConfigurer);
                }
            };
        }

        public void postShutdown() {
            try {
                ResourcesPlugin.getWorkspace().save(true, null);
            } catch (CoreException e) {
                ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
            }
        }
    }
}
