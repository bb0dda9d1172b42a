package scm.presentation.common;

import java.awt.event.ActionEvent;

/**
* This interface is implemented by classes which handle SCM action events.
*/

public interface ActionHandler {

/**
 * Implementations receive each SCM action event and act on it.
 */
void ScmActionPerformed(ActionEvent event);

}
