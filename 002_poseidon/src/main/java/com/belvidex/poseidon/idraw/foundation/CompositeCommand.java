package com.belvidex.poseidon.idraw.foundation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its commands in order and takes them back in reverse order.
 */
public class CompositeCommand extends AbstractCommand
{
	private static final long serialVersionUID = 1L;

	private List<Command> commands = new ArrayList<Command>();

	public CompositeCommand(String executionDescription, String unExecutionDescription)
	{
		super(executionDescription, unExecutionDescription);
	}

	public CompositeCommand(Command first)
	{
		super(first.getExecutionDescription(), first.getUnExecutionDescription());
		addCommand(first);
	}

	/**
	 * Viewers give null when nothing changed: null is left out.
	 */
	public void addCommand(Command command)
	{
		if (command != null)
		{
			commands.add(command);
		}
	}

	public boolean isEmpty()
	{
		return commands.isEmpty();
	}

	public void execute(boolean isTop)
	{
		for (Command command : commands)
		{
			command.execute(false);
		}
	}

	public void unExecute()
	{
		for (int lp = commands.size() - 1; lp >= 0; lp--)
		{
			commands.get(lp).unExecute();
		}
	}
}
