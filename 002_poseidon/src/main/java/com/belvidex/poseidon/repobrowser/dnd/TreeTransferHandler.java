package com.belvidex.poseidon.repobrowser.dnd;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repobrowser.TreeMediator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public abstract class TreeTransferHandler extends TransferHandler
{
    protected final static Logger LOGGER =
        Logger.getLogger(TreeTransferHandler.class);

    /**
     * Node property.
     */
    public static final String NODE_PROPERTY = "node";

    /**
     * Node flavor.
     */
    public static final DataFlavor NODE_FLAVOR =
        new DataFlavor(TreeNode.class, NODE_PROPERTY);
    /**
     * One flag is shared by all tree handlers. It is set when a transferable is created and
     * cleared when any import through this class ends.
     */
    private static boolean isDragging = false;
    protected TreeMediator mediator;

    /**
     * Version.
     */
    private static final long serialVersionUID = 624906706543330732L;

    /**
     * Returns status of dragging.
     * @return status
     */
    public synchronized static boolean isDragging()
    {
        return isDragging;
    }

    /**
     * Changes the status of dragging.
     * @param newIsDragging status
     */
    public synchronized static void setDragging(boolean newIsDragging)
    {
        isDragging = newIsDragging;
    }

    /**
     * Constructor.
     * @param mediator the instance of the tree mediator, controlling this tree
     */
    public TreeTransferHandler(TreeMediator mediator)
    {
        // The "node" property name is handed to TransferHandler; for trees, createTransferable
        // replaces the default bean-property transfer.
        super(NODE_PROPERTY);
        this.mediator = mediator;
    }

    /* (non-Javadoc)
     * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
     */
    protected Transferable createTransferable(JComponent c)
    {
        if (c instanceof JTree && ((JTree) c).getSelectionPath() == null)
        {
            return null;
        }
        setDragging(true);
        if (c instanceof JTree)
        {
            JTree tree = (JTree) c;
            // Only the last component of the selection path is wrapped, so a multiple selection
            // still sends a single node.
            TreeNode lastPathComponent =
                (TreeNode) tree.getSelectionPath().getLastPathComponent();

            return new TransferableNode(lastPathComponent);
        }
        else
        {
            return super.createTransferable(c);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
     */
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
    {
        // The tree never accepts drops through this handler.
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
     */
    protected void exportDone(JComponent source, Transferable data, int action)
    {
        super.exportDone(source, data, action);
        setDragging(false);
    }

    /* (non-Javadoc)
     * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
     */
    public int getSourceActions(JComponent c)
    {
        // Only moves are offered as source actions.
        return MOVE;
    }

    /* (non-Javadoc)
     * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
     */
    public boolean importData(JComponent comp, Transferable t)
    {
        // Any exception from the subclass is logged and turned into false. The dragging flag is
        // cleared whether the import succeeds or fails.
        try
        {
            return importDataImpl(comp, t);
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        finally
        {
            setDragging(false);
        }

        return false;
    }

    /**
     * Do the real import.
     * @param comp the component, into which to import data
     * @param t the transferable
     * @return success status
     */
    protected abstract boolean importDataImpl(JComponent comp, Transferable t);

    /**
     * Returns the element currently selected in the tree.
     *  
     * @param component the tree
     * 
     * @return the element, currently selected, or null
     */
    protected Element getSelectedSemanticElement(JComponent component)
    {
        // Returns null when the component is not a tree, or when the selected node is not a
        // DefaultMutableTreeNode holding a DSLTreeUserObject.
        if (component instanceof JTree)
        {
            JTree tree = (JTree) component;
            Object lastPathComponent = tree.getLastSelectedPathComponent();
            if (lastPathComponent instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) lastPathComponent;
                Object userObject = treeNode.getUserObject();
                if (userObject instanceof DSLTreeUserObject)
                {
                    DSLTreeUserObject umlUserObject = (DSLTreeUserObject) userObject;
                    Element element = umlUserObject.getElement();

                    return element;
                }
            }
        }

        return null;
    }
}
