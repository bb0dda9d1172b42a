package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_CheckoutPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;

/**
 * Collects a CR, the common or CR-specific preference, the open-after-checkout choice and the
 * force-load choice. The caller reads them after the dialog closes.
 */
public class SolroTor_CheckoutWizard extends Wizard 
{
	private SolroTor_CheckoutPage page;
	private String server;
	private SolroTor_CR selected_cr = null;
	
	// 2 = common, 1 = CR specific
	private int prefFlag = 1;
	
	//this flag indicates if the file should be open after checked out
	private boolean openFlag = false;
	
	private boolean enableOpenFile = false;
	private boolean cForMerge = false;
	private boolean cForceLoad = false;
	private boolean crInstance = false;
	/**
	 * Starts true and is cleared only by a successful finish, so a failed finish also counts as
	 * cancelled.
	 */
	private boolean cancel = true ;
	private ISelection crViewSelection=null;
	
	/**
	 * Configure this wizard
	 * 
	 * @param server
	 * @param commonFlag - TRUE = "common" ; FALSE = "CR Specific"
	 * @param crViewSelection 
	 */
	public SolroTor_CheckoutWizard( String server, boolean commonFlag, ISelection crViewSelection)
	{
		super();
		this.server = server;
		this.crViewSelection=crViewSelection;
		
		if(commonFlag)
		{
			prefFlag = 2;
		}
		else
		{
			prefFlag = 1;
		}
		
		this.cForMerge = false;
		
		setWindowTitle( "SolroTor Checkout" );
	}
	
	/**
	 * Configure this wizard for a given CR.
	 * 
	 * @param server
	 * @param commonFlag - TRUE = common, FALSE = cr specific
	 * @param cr - Change Request ; this one will be pre-populated
	 * @param file
	 */
	public SolroTor_CheckoutWizard(String server, boolean commonFlag, SolroTor_CR cr, String file)
	{
		super();
		this.server = server;
		
		if(commonFlag)
		{
			prefFlag = 2;
		}
		else
		{
			prefFlag = 1;
		}
		
		this.cForMerge = false;
		// The page is pre-filled with this CR, and performFinish keeps it instead of reading one
		// from the page. crViewSelection stays null here.
		this.crInstance = true;
		selected_cr = cr;
		
		setWindowTitle( new StringBuffer("SolroTor Checkout - ").append(file).toString() );
	}
	
	/**
	 * Configure this wizard. 
	 * 
	 * @param server
	 * @param commonFlag - TRUE = common, FALSE = CR specific
	 * @param forMerge
	 * @param crViewSelection 
	 */
	public SolroTor_CheckoutWizard(String server, boolean commonFlag, boolean forMerge, ISelection crViewSelection){
		super();
		this.server = server;
		this.crViewSelection=crViewSelection;
		
		if(commonFlag){
			prefFlag = 2;
		} else {
			prefFlag = 1;
		}
		
		this.cForMerge = forMerge;
		
		setWindowTitle( "SolroTor Checkout - For Merge" );
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public void addPages()
	{
		if ( this.crInstance ) 
		{
			page = new SolroTor_CheckoutPage(server, prefFlag, this.cForMerge, selected_cr);
		} 
		else
		{
			page = new SolroTor_CheckoutPage(server, prefFlag, this.cForMerge, this.crViewSelection);
		}
		// enableOpenFile and setForceLoad take effect only if called before the pages are added.
		if( enableOpenFile )
		{
			page.enableOpenFile();
		}
		if ( cForceLoad ) 
		{
			page.setForceLoad(true);
		}
		addPage( page );
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public boolean performFinish()
	{
		
		try
		{
			if(!crInstance){
				SolroTor_CR cr = page.getCR();
				selected_cr = cr;
			}
			// The page's choice replaces the value set from the constructor.
			prefFlag = page.getPrefFlag();
			openFlag = page.getOpenFlag();
		}catch( Exception e )
		{
			ErrorDialog.openError(
				getContainer().getShell(),
				"Unable to checkout file",
				null,
				new Status( IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e ) );
			return false;
		}
		
		this.cancel = false;

		return true;
	}

	public SolroTor_CR getCR()
	{
		return selected_cr;
	}
	
	/**
	 * @return - 2 = common; 1 = CR specific
	 */
	public int getPrefFlag() 
	{
		return prefFlag;
	}
	
	public void enableOpenFile()
	{
		enableOpenFile=true;
	}
	public void setForceLoad( boolean forceFlag ) 
	{
		this.cForceLoad = forceFlag;
	}
	/**
	 * @return - TRUE = open file after checked out
	 */
	public boolean getOpenFlag()
	{
		return openFlag;
	}
	public boolean getForceLoadFlag()
	{
		// Reads from the page, so this is valid only after addPages has run.
		return page.getForceLoadFlag();
	}
	/**
	 *  Method written to know if the user actually click cancel button.
	 */
	public boolean isCancelled(){
		return this.cancel;
	}

}
