package com.belvidex.poseidon.idraw.foundation;

/**
 * A command with the descriptions shown for doing and undoing it (e.g. in the Undo menu item).
 */
public abstract class AbstractCommand implements Command
{
	private static final long serialVersionUID = 1L;

	private String executionDescription;
	private String unExecutionDescription;

	public AbstractCommand()
	{
		this("", "");
	}

	public AbstractCommand(String executionDescription, String unExecutionDescription)
	{
		this.executionDescription = executionDescription;
		this.unExecutionDescription = unExecutionDescription;
	}

	public abstract void execute(boolean isTop);

	public abstract void unExecute();

	public String getExecutionDescription()
	{
		return executionDescription;
	}

	public String getUnExecutionDescription()
	{
		return unExecutionDescription;
	}
}
