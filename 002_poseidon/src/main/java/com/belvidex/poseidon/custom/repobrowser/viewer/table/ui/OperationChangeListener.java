/*
 * Callback interface notified with an Operation that has changed.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Operation;

public interface OperationChangeListener
{
	public void operationChanged(Operation operation);
}
