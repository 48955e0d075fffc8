package com.belvidex.poseidon.idraw.foundation;

import java.io.Serializable;

/**
 * An undoable change: execute does it, unExecute takes it back.
 */
public interface Command extends Serializable
{
	/**
	 * @param isTop true when the command is executed itself, false when it runs as part of a
	 *          composite
	 */
	public void execute(boolean isTop);

	public void unExecute();

	public String getExecutionDescription();

	public String getUnExecutionDescription();
}
