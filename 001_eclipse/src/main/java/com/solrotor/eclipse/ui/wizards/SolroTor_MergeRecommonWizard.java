package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.ui.wizards.pages.SolroTor_MergeRecommonPage;

import java.util.Vector;

import org.eclipse.jface.wizard.Wizard;

/** 
 * Wizard to merge a file from a generic or recommon a file into a generic.
 */
public class SolroTor_MergeRecommonWizard extends Wizard {

	private SolroTor_MergeRecommonPage page;
	private String  server;
	private String  cSelectedCR = null;
	private Vector  cGenerics = null;	
	private boolean cForMerge = false;
	/**
	 * Starts true and is cleared only by performFinish, so closing the wizard any other way
	 * reports it as cancelled.
	 */
	private boolean cancel = true;
	
	
	/** 
	 * Creates the SolroTor_MergeRecommonWizard object.
	 * @param	cr String
	 * @param	generics Vector of all Generics from CR
	 */
	public SolroTor_MergeRecommonWizard(String server, String cr, Vector generics, boolean mergeOrRecommon) {
		super();
		this.server = server;
		this.cSelectedCR = cr;
		this.cGenerics = generics;
		this.cForMerge = mergeOrRecommon;
		// true selects merge from a generic; false selects recommon into a generic.
		if(this.cForMerge)
			setWindowTitle("SolroTor Merge File From Generic");
		else
			setWindowTitle("SolroTor Recommon File Into Generic");
	}
	
	
	/** 
	 * Adds pages to wizard
	 */
	public void addPages() {
		page = new SolroTor_MergeRecommonPage(server, cSelectedCR, cGenerics, cForMerge);
		addPage(page);
	}
		
	
	/** 
	 * performFinish()
	 *
	 * @return	<code>true</code> if page finished successfully, <code>false</code> otherwise.
	 */
	public boolean performFinish(){
	  	cancel = false;
		return true;
	}
	
	
	/**
	 * Reads the page directly, so this is only valid after addPages has created it.
	 */
	public String getCR(){
		return page.getCR();
	}
	
	public String getGeneric(){
		return page.getGeneric();
	}
	
	
	public boolean isCancelled(){
		return cancel;
	}
	
}
