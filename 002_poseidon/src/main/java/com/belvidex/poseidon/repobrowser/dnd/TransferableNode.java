/*
 * Wraps one tree node so it can be dragged, offering it only in the NODE_FLAVOR that
 * TreeTransferHandler defines.
 */
package com.belvidex.poseidon.repobrowser.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreeNode;

/**
 * Carries one dragged tree node in the tree's NODE_FLAVOR.
 */
public class TransferableNode implements Transferable
{
	private TreeNode node;

	public TransferableNode(TreeNode node)
	{
		this.node = node;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { TreeTransferHandler.NODE_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return TreeTransferHandler.NODE_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		// The node object itself is returned as the data, not a copy; any other flavor throws
		// above.
		return node;
	}
}
