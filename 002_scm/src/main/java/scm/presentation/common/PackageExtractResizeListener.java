package scm.presentation.common;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

/**
 * The ComponentListener class, to keep the dialog a standard sized when it opens.
 */
class PackageExtractResizeListener extends ComponentAdapter {
	private final int height;
	private final PackageExtractFrame frame;

	PackageExtractResizeListener(PackageExtractFrame frame, int height) {
		super();
		this.frame = frame;
		this.height = height;
	}

/**
 * Standardizes the size for the dialog, since we just want the user to be able to
 * move it around.
 *
 * @param e Invisible-to-the-user event just used to access methods in getComponent()
 */
    public void componentResized(ComponentEvent e) {
    	// The height always returns to the constructor value, and a width under 500 becomes 600:
    	// for example, 450 wide turns into 600. A component that is not a JDialog is ignored.
    	try {
    		JDialog source = (JDialog)e.getComponent();
    		int width = source.getWidth();
    		if(width < 500) width = 600;
    		source.setSize(width, height);
    	}
    	catch(Exception err) {}
		
	}
}
