/*
 * Gives a component keyboard focus the first time a window opens, using a window listener that
 * requests focus on windowOpened and then removes itself, so later openings leave focus alone.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ScmInitialFocusSetter
{

	public static void setInitialFocus(Window window, Component component)
	{
		window.addWindowListener(new InitialFocusListener(component));
	}

	public static class InitialFocusListener extends WindowAdapter
	{
		Component component;
	
		InitialFocusListener(Component component)
		{
			this.component = component;
		}
		
		public void windowOpened(WindowEvent event)
		{			
			component.requestFocus();
			event.getWindow().removeWindowListener(this);
		}
	}
}
