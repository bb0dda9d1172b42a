/*
 * Shows a login page for the user named before the first '@' of the server string, prefilling the
 * password stored for that user in the workspace root's session properties. The constructor reads
 * that property and createControl shows it in a masked field. getPassword reads the field back and
 * stores it under the same key, so later pages for that user start with it. getPassword reads the
 * text widget, so createControl must have run before it is called.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This page authenticates the user.
 */
public class SolroTor_AuthPage extends WizardPage
{
	private String server_name;
	private SolroTor_UIPlugin plugin;
	private Text passwordText;
	private String password;
	private String user;
	/**
	 * Session property key built from the core plugin ID and the user name, shared by the
	 * constructor's read and getPassword's write.
	 */
	private QualifiedName USER_QUALIFIED_NAME = null;
	
	public SolroTor_AuthPage( String server_name  )
	{
		super( "AuthPage", "Login to SolroTor\n ", null );
		this.server_name = server_name;
		this.plugin =  SolroTor_UIPlugin.getUIPlugin();
		// server_name must contain '@'; with none, indexOf returns -1 and substring throws before
		// the page is built.
		this.user = this.server_name.substring(0,this.server_name.indexOf('@'));
		try 
		{
			// retrieve the password
			this.USER_QUALIFIED_NAME =  new QualifiedName(
					SolroTor_CorePlugin.Plugin_ID,
					this.user
				);
			// Session properties last only for the running workspace session; a missing entry
			// becomes an empty password, and any exception here is ignored.
			this.password = (String)(this.plugin.getWorkspaceRoot().getSessionProperty( this.USER_QUALIFIED_NAME ) );
			if(this.password == null) 
			{
				this.password = "";
			} 
		}
		catch (Exception e)
		{
		}
	}

	public void createControl( Composite parent )
	{
		Composite root = new Composite( parent , SWT.NONE );
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		root.setLayout( layout );
		GridData data = new GridData( GridData.FILL_BOTH );
		root.setLayoutData( data );

		// create user label and text
		Label userLabel = new Label( root , SWT.WRAP );
		userLabel.setText( "USER:" );
		userLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		Label userNameLabel = new Label( root , SWT.WRAP );
		userNameLabel.setText( this.server_name.substring( 0, this.server_name.indexOf('@') ) );
		userNameLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
	
		// create password label and text
		Label passwordLabel = new Label( root , SWT.WRAP );
		passwordLabel.setText( "PASSWORD:" );
		passwordLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		this.passwordText = new Text( root , SWT.SINGLE | SWT.BORDER );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		this.passwordText.setLayoutData( data );
		this.passwordText.setEchoChar('*');

		// put the stored session password in it
		this.passwordText.setText( this.password );
		this.passwordText.selectAll();
		this.passwordText.clearSelection();

		// All controls are created, now set the control to make
		// them appear
		setControl(root);
	}

	/**
	 * Reads the typed password, saves it as this user's session property and returns it; a failure
	 * to save is ignored and the password is still returned.
	 */
	public String getPassword()
	{
		this.password = passwordText.getText();
		try
		{
			// store the session password, by creating a qualified name
			// using the users name.
			this.plugin.getWorkspaceRoot().setSessionProperty(
					this.USER_QUALIFIED_NAME,
					this.password
				);
		}
		catch (Exception e)
		{
		}
		return this.password;
	}
}
