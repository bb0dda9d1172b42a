/*
 * Draws a short message in a highlighted box over a JTree and clears it four seconds later through
 * an ScmTimer. showMessage stores the text and position and restarts the timer; paint draws the
 * box after the tree whenever the message is non-empty; timerExpired empties it and asks the
 * shared tree component to repaint.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import scm.presentation.ScmTreeComponent;
import scm.utilities.ScmCompManager;
import scm.utilities.ScmTimer;

/*
 * A JTree that can draw a highlighted message, which is cleared
 * when a timer expires.
 */
public class HighlightTree extends JTree implements ScmTimer.ScmTimerInterface {

	private String message = "";
	private int messageX = 0;
	private int messageY = 0;
	private int padding = 15;
	private int ascent = 0;
	private int descent = 0;
	private FontMetrics metrics = null;
	private ScmTimer timer = null;
	
	private Color highlightColor = new Color(206, 207, 255);
	


	public HighlightTree(TreeModel model) {
		super(model);
	}

  public void showMessage(String message, int x, int y) {
    this.message = message;
    this.messageX = x;
    this.messageY = y;
    if (timer != null)
      timer.cancel();
    // Cancelling first keeps only the newest timer live, so each call restarts the 4000 ms
    // countdown.
    timer = new ScmTimer(this, 4000L);
    timer.activate();
  }

	public void clearMessage() {
		message = "";
	}
	
	public void paint(Graphics g) {
    super.paint(g);
    if (message.length()>0) {
    	metrics = g.getFontMetrics();
      ascent = metrics.getAscent();
      descent = metrics.getDescent();
      Color old = g.getColor();
      g.setColor(Color.black);
      // The box sits padding (15) pixels below the given point: a black frame 10 pixels wider and
      // 4 taller than the text, then the light fill 1 pixel inside it.
      g.fillRect(messageX, messageY+padding, 
      		metrics.stringWidth(message) + 10, ascent + descent + 4);
      g.setColor(highlightColor);
      g.fillRect(messageX + 1, messageY + 1+padding, 
      		metrics.stringWidth(message) + 8, ascent + descent + 2);
      g.setColor(Color.black);
      // The baseline is ascent below the box top, so glyphs fit inside; they start 5 pixels in
      // from the left edge.
      g.drawString(message, messageX + 5, ascent + messageY + padding);
      g.setColor(old);
    }
  }

  public void timerExpired(ScmTimer timer, Object data) { }

  public void timerExpired(ScmTimer timer) {
    // The repaint goes through the tree component registered in ScmCompManager rather than this
    // tree directly.
    ScmTreeComponent tree = (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
    message = "";
    tree.repaintTree();
  }

}
