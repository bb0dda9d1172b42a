/*
 * Acts as the Eclipse UI plugin that builds a core plugin and a UI plugin from its own descriptor
 * and forwards startup and shutdown to them. Startup runs the base class, then core, then UI;
 * shutdown runs the base class, then UI before core.
 */
package com.solrotor.eclipse;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SolroTor_Plugin extends AbstractUIPlugin {
  private static SolroTor_Plugin plugin;
  private SolroTor_CorePlugin corePlugin;
  private SolroTor_UIPlugin uiPlugin;

  public SolroTor_Plugin(IPluginDescriptor desc) {
    super(desc);
    this.corePlugin = new SolroTor_CorePlugin(desc);
    this.uiPlugin = new SolroTor_UIPlugin(desc);
    SolroTor_Plugin.plugin = this;
  }

  public void startup() throws CoreException {
	super.startup();
    this.corePlugin.startup();
    this.uiPlugin.startup();
  }

  public void shutdown() throws CoreException {
	super.shutdown();
	uiPlugin.shutdown();
    corePlugin.shutdown();
    // Clearing the static instance makes getDefault return null until a new plugin is constructed.
    SolroTor_Plugin.plugin = null;
  }

  public static SolroTor_Plugin getDefault() {
	return SolroTor_Plugin.plugin;
  }
  
  public static ImageDescriptor getImageDescriptor(String path) {
	return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotor.eclipse", path);
  }
}
