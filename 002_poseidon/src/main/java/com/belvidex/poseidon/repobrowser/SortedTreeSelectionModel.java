package com.belvidex.poseidon.repobrowser;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * This class customizes the behavior of the DefaultTreeSelectionModel
 * class. When the setSuppressUpdates() method is called with a value
 * of <CODE>true</CODE>, selection change events are no longer fired
 * to the registered listeners.
 */

public class SortedTreeSelectionModel extends DefaultTreeSelectionModel
{
  /**
   * Starts false, so events fire normally until suppression is turned on.
   */
  private boolean suppressUpdates = false;

  /**
   * Overrides <CODE>DefaultTreeSelectionModel</CODE> method to
   * skip notification while updates are suppressed.
   * <P>
   * 
   * @param e
   *          a TreeSelectionEvent object
   */
  @Override
  protected void fireValueChanged(TreeSelectionEvent e)
  {
    // Suppressed events are dropped, not queued; the selection itself still changes.
    if (!suppressUpdates)
      super.fireValueChanged(e);
  }

  /**
   * Sets the current suppressUpdates state.
   * <P>
   * 
   * @param suppressUpdates
   *          new state for the suppressUpdates property.
   */
  public void setSuppressUpdates(boolean suppressUpdates)
  {
    // Clearing the flag fires nothing, so listeners miss changes made meanwhile.
    this.suppressUpdates = suppressUpdates;
  }
}
