package scm.presentation.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
*	Dispatch actions from a listener, performed by ActionHandler, in a thread
*	by implementing the Runnable interface.
*/
public class ActionDispatcher implements ActionListener,Runnable
{
		private ActionHandler handler;
		private ActionEvent event;

		public ActionDispatcher (ActionHandler handler)
		{
			this.handler = handler;
		}


		public void actionPerformed (ActionEvent event)
		{
			this.event = event;
			final ActionEvent current = event;
			// Each event gets its own thread, so the handler runs off the Swing event thread; the
			// final copy keeps each thread on its own event.
			Thread thread = new Thread (new Runnable () {
				public void run() { handler.ScmActionPerformed(current); }
			});
			thread.start();
		}

		public void run()
		{ handler.ScmActionPerformed(event);
		}				
}
