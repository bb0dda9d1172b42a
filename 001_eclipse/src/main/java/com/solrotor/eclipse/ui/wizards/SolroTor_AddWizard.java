/*
 * Runs a single-page wizard that collects a change request and a list of common generics from its
 * page. performFinish copies both values into fields, and the caller reads them afterwards through
 * getCR and getCommonGenerics.
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_AddPage;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;

public class SolroTor_AddWizard extends Wizard 
{
	private SolroTor_AddPage page;
	private String server;
	/**
	 * These fields stay null until performFinish succeeds, so the getters return null after a
	 * cancel.
	 */
	private SolroTor_CR selected_cr = null;
	private Vector commonGenerics = null;
	private ISelection crViewSelection;

	public SolroTor_AddWizard( String server, ISelection crViewSelection )
	{
		super();
		this.server = server;
		this.crViewSelection=crViewSelection;
		setWindowTitle( "SolroTor Add Source" );
	}

	public void addPages()
	{
		page = new SolroTor_AddPage(server, crViewSelection);
		addPage( page );
	}

	public boolean performFinish()
	{
		
		// If getCommonGenerics throws after getCR has returned, selected_cr already holds the new
		// CR while commonGenerics keeps its earlier value.
		try
		{
			SolroTor_CR cr = page.getCR();
			selected_cr = cr;
			this.commonGenerics = page.getCommonGenerics();
		}catch( Exception e )
		{
			ErrorDialog.openError(
				getContainer().getShell(),
				"Unable to checkout file",
				null,
				new Status( IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e ) );
			// Returning false keeps the wizard open after the error dialog.
			return false;
		}
		

		return true;
	}

	public SolroTor_CR getCR()
	{
		return selected_cr;
	}
	public Vector getCommonGenerics(){
		return this.commonGenerics;
	}

}
