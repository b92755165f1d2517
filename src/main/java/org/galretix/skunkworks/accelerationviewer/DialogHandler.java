/*
 * Callback pair for a dialog's Ok and Cancel actions.
 */
package org.galretix.skunkworks.accelerationviewer;

public interface DialogHandler 
{
	void doOk();
	void doCancel();
}
