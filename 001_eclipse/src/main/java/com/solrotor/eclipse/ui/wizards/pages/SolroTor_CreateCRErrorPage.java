package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * SolroTor_CreateCRErrorPage is the error wizard page
 * that appears after a unsuccessful CR creation
 */
public class SolroTor_CreateCRErrorPage extends WizardPage {   
    /** Object of SolroTor_UIPlugin class */ 
    private SolroTor_UIPlugin plugin;
    /** Label show the error message */
    private Label error_label;
    /** Error message */
    private String error;
    /**
     * Class Constructor
     * @param error     Error Message 
     */
    public SolroTor_CreateCRErrorPage(String error){
        // The page only shows the message given to the constructor and has no input of its own.
        super("CreateCRErrorPage","Create Change Request ",null);
        this.error = error;
        plugin = SolroTor_UIPlugin.getUIPlugin();
    }

    public void createControl(Composite parent){
        Composite com1 = new Composite(parent,SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        com1.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        com1.setLayoutData(data);
        
        // The wizard title area shows a fixed heading, and the label below it holds the detailed
        // message.
        setErrorMessage("Error Creating CR");
        error_label = new Label(com1,SWT.WRAP);
        // SWT rejects a null label text, so the constructor's error must not be null.
        error_label.setText(error);
        error_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        setControl(com1);
    }
}
