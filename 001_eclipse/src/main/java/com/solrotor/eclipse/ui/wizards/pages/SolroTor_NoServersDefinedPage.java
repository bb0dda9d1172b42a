/*
 * Wizard page that only shows the message explaining that no server is defined yet. It has one
 * column, and its label wraps to the page width.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.ui.SolroTor_Constants;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * SolroTor_NoServersDefinedPage is the page the sharing wizard
 * shows when no SolroTor server is defined yet
 */
public class SolroTor_NoServersDefinedPage extends WizardPage {   
    /**
     * Class Constructor
     */
    public SolroTor_NoServersDefinedPage(){
        // The page name identifies the page within the wizard, and the title appears in the header
        // with no image.
        super("NoServersDefinedPage","Share Project ",null);
    }

    public void createControl(Composite parent){
        Composite com1 = new Composite(parent,SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        com1.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        com1.setLayoutData(data);
        
        // SWT.WRAP together with the FILL_HORIZONTAL layout data lets a long message break across
        // lines.
        Label label = new Label(com1,SWT.WRAP);
        label.setText(SolroTor_Constants.NoServersMessage);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The wizard can show the page only after setControl; page completion is left at the
        // WizardPage default.
        setControl(com1);
    }
}
