/*
 * Base for listeners that copy Action property changes onto a component while holding that
 * component only weakly. Each target is wrapped in an OwnedWeakReference on one static queue
 * shared by all instances. Whenever any listener sets a target, references whose components were
 * collected are drained and their owning listeners are removed from their actions, so stale
 * listeners are detached lazily.
 */
package com.belvidex.swingx;

import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

public abstract class XAbstractActionPropertyChangeListener
      implements PropertyChangeListener
{
   private static ReferenceQueue _queue;

   private WeakReference _target;
   private Action _action;

   public XAbstractActionPropertyChangeListener(JComponent component, Action action)
   {
      setTarget(component);
      _action = action;
   }

   public void setTarget(JComponent component)
   {
      if (_queue == null)
         _queue = new ReferenceQueue();

      OwnedWeakReference reference;
      while ((reference = (OwnedWeakReference)_queue.poll()) != null)
      {
         XAbstractActionPropertyChangeListener oldPCL = (XAbstractActionPropertyChangeListener)reference.getOwner();
         Action oldAction = oldPCL.getAction();
         if (oldAction != null)
            oldAction.removePropertyChangeListener(oldPCL);
      }
      // The reference carries this listener so a later drain can find the action to detach it
      // from.
      _target = new OwnedWeakReference(component, _queue, this);
   }

   public JComponent getTarget()
   {
      return (JComponent)_target.get();
   }

   public Action getAction()
   {
      return _action;
   }

   private static class OwnedWeakReference extends WeakReference
   {
      private Object _owner;

      OwnedWeakReference(Object target, ReferenceQueue queue, Object owner)
      {
         super(target, queue);
         _owner = owner;
      }

      public Object getOwner()
      {
         return _owner;
      }
   }
}
