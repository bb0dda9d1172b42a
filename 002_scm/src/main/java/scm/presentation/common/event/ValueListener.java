/*
 * Callback interface that receives a ValueEvent carrying a changed string value.
 */
package scm.presentation.common.event;

public interface ValueListener
{
    void valueChanged(ValueEvent vEvent);
}
