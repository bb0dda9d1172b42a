/*
 * Generates a report for the single CR selected in a view and shows it either in a workbench
 * browser editor or in an external program. After the same selection handling and login check as
 * the other CR actions, run reads the report viewer setting from the UI plugin: null or empty
 * means the built-in browser, otherwise the value is run as a command. Both branches call
 * runReport with the CR's server vector and the arguments [server element 3, CR name], write the
 * returned text to a temporary HTML file deleted at JVM exit, and open that file. Failures inside
 * the progress runnable are unwrapped and shown in an error dialog.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_CRWrapper;

/**
 * Report on CR.
 */
public class SolroTor_CRReportAction implements IViewActionDelegate
{
    private IStructuredSelection selection;
    
    /**
     * Method init.
     * @param view (IViewPart)
     */
    public void init(IViewPart view)
    {
    }
    
    /**
     * Method selectionChanged.
     * @param action (IAction)
     * @param selection (ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            // The action is enabled only when exactly one element is selected.
            if (this.selection.size() == 1 && action != null)
                action.setEnabled(true);
            else
                if (action != null) 
                    action.setEnabled(false);
         }
    }

    /**
     * Method run.
     * @param action (IAction)
     */
    public void run(IAction action)
    {
        if (selection.isEmpty())
            return;
        // The first element is cast to SolroTor_CR without a check.
        SolroTor_CR cr = (SolroTor_CR)selection.getFirstElement();
        
        // Check if user is logged in
        //
        Vector<String> values = cr.getServer();
        String id = values.get(2); id+="@";
        id+=values.get(0)+":"+values.get(1);
        // serverName adds elements 3 and 4 to the login key, so elements [a, b, c, d, e] give
        // 'c@a:b (d->e)'; it is what the login wizard receives.
        String serverName = id+" ("+values.get(3)+"->"+values.get(4)+")";
        try
        {
            if (!SolroTor_AuthManager.getLoginStatus(id))
            {
                boolean status = MessageDialog.openQuestion(SolroTor_UIPlugin.getActiveShell(),
                    "Login",
                    "User "+values.get(2)+" is not currently logged in to: "+id+
                    "\nDo you want to log in ?");
                if (!status)
                    return;
                SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(serverName);
                WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), wizard);
                dialog.open();
                //
                // If still not logged in, return silently
                //
                if (!SolroTor_AuthManager.getLoginStatus(id))
                    return;                
            }
            
            // The viewer setting chooses the branch below: null or empty opens the internal
            // browser, anything else is launched as a program.
            String viewer = SolroTor_UIPlugin.getUIPlugin().getReportViewer();
            // Report arguments are element 3 of the server vector followed by the CR name; final
            // so both runnables can read them.
            final Vector<String> args = new Vector<String>();
            args.add(values.get(3));
            args.add(cr.getName());
    
            // Not using a viewer
            //
            if ((viewer==null) || (viewer.length()==0))
            {
                IWorkbenchWindow window = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getActiveWorkbenchWindow();
                IRunnableContext context = null;
                context = new ProgressMonitorDialog(window.getShell());
    
                // fork is false, so this runnable runs in the UI thread; the browser editor is
                // created and opened from it, and the report also runs there, blocking the UI
                // until it returns.
                context.run(false,false, new IRunnableWithProgress() {
                   public void run(IProgressMonitor monitor) throws InvocationTargetException {
                       try {
                           monitor.beginTask("Generating CR Report ... please standby", 4);
                           monitor.worked(2);
                           //
                           // Run the report and put it to a temporary file
                           //
                           monitor.worked(3);
                           try
                           {
                               // The browser is created before the report runs, with the CR name
                               // as its id and in its title and tooltip.
                               IWebBrowser browser = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getBrowserSupport().createBrowser(IWorkbenchBrowserSupport.AS_EDITOR, 
                                   cr.getName(), "CR Report "+cr.getName(), "CR Report "+cr.getName());
                               String temp_output = SolroTor_CRWrapper.runReport(cr.getServer(), args);
                               File tempFile = File.createTempFile("ReportOutput", ".html");
                               // deleteOnExit removes the file only when the JVM exits, so each
                               // report leaves a temporary file until then.
                               tempFile.deleteOnExit();
                               FileOutputStream fos = new FileOutputStream(tempFile);
                               // getBytes uses the platform default charset, so the HTML is
                               // written in that encoding.
                               byte[] bytes = temp_output.getBytes();
                               fos.write(bytes, 0, bytes.length);
                               fos.close();
                               // The URL is formed by prefixing 'file:' to the temporary file's
                               // absolute path.
                               browser.openURL(new URL("file:"+tempFile.getAbsolutePath()));
                           }
                           catch(Exception e2){ throw e2; }
                       } catch(Exception te) {
                           throw new InvocationTargetException(te);
                       } finally {
                           monitor.done();
                       }
                   }
               });
            }
            // Use a viewer application specified by user
            //
            else
            {
                IWorkbenchWindow window = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getActiveWorkbenchWindow();
                IRunnableContext context = null;
                context = new ProgressMonitorDialog(window.getShell());
    
                // fork is true here: report generation and launching the viewer run on a worker
                // thread and touch no UI.
                context.run(true,false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException {
    
                        try {
                            monitor.beginTask("Generating CR Report ... please standby", 4);
                            monitor.worked(2);
                            monitor.worked(3);
                            //
                            // Run the report and put it to a temporary file
                            //
                            String temp_output = SolroTor_CRWrapper.runReport(cr.getServer(), args);
                            File tempFile = File.createTempFile("ReportOutput", ".html");
                            tempFile.deleteOnExit();
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            byte[] bytes = temp_output.getBytes();
                            fos.write(bytes, 0, bytes.length);
                            fos.close();
                            monitor.worked(4);
                            // The viewer setting is the program and the temporary file path its
                            // only argument; exec returns without waiting for the viewer to exit.
                            String[] cmd = new String[] { viewer, tempFile.getAbsolutePath() };
                            Runtime rt = Runtime.getRuntime();
                            rt.exec(cmd);
                        } catch(Exception te) {
                            throw new InvocationTargetException(te);
                        } finally {
                            monitor.done();
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            // Failures from either runnable arrive wrapped; the cause's message is placed in a
            // TeamException status for the error dialog.
            if (e instanceof InvocationTargetException)
                e = (Exception)((InvocationTargetException)e).getTargetException();            
            TeamException te = new TeamException(new Status(IStatus.ERROR,
                    "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
                ErrorDialog.openError(SolroTor_UIPlugin.getActiveShell(),
                "Failed to generate CR report", null, te.getStatus());
        }
    }
}
