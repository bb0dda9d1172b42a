package scm.presentation.common;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
*   Adds a way to refer to dynamically created JComonents
*	by a Unique Id that is set to the JLabel.
*/
public class LabeledComponent	
{
    private JComponent component;
    private JLabel label;

    /**
     * Pairs a component with its label so the label can identify a component built at run time;
     * either can be replaced later.
     */
    public LabeledComponent(JComponent component,JLabel label)
	{
		this.component = component;
		this.label = label;
		
    }
    public JComponent getComponent()
	{ return component; }
	
    
    public JLabel getLabel()
	{ return label; }
	
	public void setComponent(JComponent component)
	{
		this.component = component;
	}
	
	public void setLabel(JLabel label)
	{
		this.label = label;
	}
}
