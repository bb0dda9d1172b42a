/*
 * Lets the user edit a proxy host and port and turn proxy use on or off. Initial values come from
 * the constructor, and a null host or port falls back to "localhost" or "1102". proxyFlag starts
 * from the constructor flag and then follows the checkbox through its selection listener;
 * getUseProxy returns that flag, while the host and port getters read and trim the text fields.
 * All getters need createControl to have run first.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SolroTor_ProxySettingsPage extends WizardPage {
	
	private SolroTor_UIPlugin plugin;
	private Text txt_1;
	private Text txt_2;
	private Button useProxyCB;
	
	/**
	 * Used only to seed the fields in createControl; null selects the built-in default.
	 */
	private String currProxyHost = null;
	private String currProxyPort = null;
  private boolean currUseProxy; 
	/**
	 * Mirrors the checkbox; createControl and the listener set it, and getUseProxy returns it.
	 */
	private boolean proxyFlag; 
	
	public SolroTor_ProxySettingsPage(String proxyHost, String proxyPort, boolean useProxy) {
		super("ProxySettingsPage", "SolroTor Proxy Settings", null);
		this.plugin	= SolroTor_UIPlugin.getUIPlugin();
		this.currProxyHost = proxyHost;
		this.currProxyPort = proxyPort;
    this.currUseProxy = useProxy;  
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
  public void createControl(Composite parent) {
		// Sets up the font metrics that dialog-unit conversions need, using the parent's font.
		initializeDialogUnits (parent);
		// Create top-level composite to associate with this page.
		Composite com1 = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		com1.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		com1.setLayoutData(data);

    Label lbl_1 = new Label (com1, SWT.WRAP);
    lbl_1.setText ("Proxy Host:");
    lbl_1.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		this.txt_1 = new Text(com1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		this.txt_1.setLayoutData(data);

    Label lbl_2 = new Label (com1, SWT.WRAP);
    lbl_2.setText ("Proxy Port:");
    lbl_2.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		this.txt_2 = new Text(com1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		this.txt_2.setLayoutData(data);

		//Empty Labels.
		Label gap1 = new Label(com1, SWT.WRAP );
    // The empty label spans both columns to separate the text fields from the checkbox.
    gap1.setText(""); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
    gap1.setLayoutData(data);

		this.useProxyCB = new Button (com1, SWT.CHECK | SWT.LEFT);
		this.useProxyCB.setText ("Use Proxy");
    data = new GridData (GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
		this.useProxyCB.setLayoutData (data);
		this.useProxyCB.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event event) {
				// Copies the new check state on every toggle, so proxyFlag always equals the box
				// after the first render.
				proxyFlag = useProxyCB.getSelection();
				return;
			}
		});
		// Example: a null host and port "8080" show "localhost" and "8080".
		if (this.currProxyHost != null)
			this.txt_1.setText(this.currProxyHost);
		else
			this.txt_1.setText("localhost");
		if (this.currProxyPort != null)
			this.txt_2.setText(this.currProxyPort);
		else
			this.txt_2.setText("1102");

		// The checkbox and proxyFlag are set together here, because setSelection does not fire the
		// listener.
		if(this.currUseProxy) {
			this.useProxyCB.setSelection(true);
			this.proxyFlag = true;
		} else {
			this.useProxyCB.setSelection(false);
			this.proxyFlag = false;
		}

		setControl(com1);
	}
	
	public String getProxyHost() {
		// Surrounding spaces are removed; an empty field returns "".
		return this.txt_1.getText().trim();
	}
	
	public String getProxyPort() {
		return this.txt_2.getText().trim();
	}
	
	public boolean getUseProxy() {
		return this.proxyFlag;
	}
}
