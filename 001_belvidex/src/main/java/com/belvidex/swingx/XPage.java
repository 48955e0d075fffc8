package com.belvidex.swingx;

import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingUtil;

import foxtrot.Job;

import javax.swing.JComponent;

/**
 * One page of an XPagesDialog. Subclasses override the empty hooks that move data between model
 * and UI.
 */
public class XPage
{
   private ResourceId _tabResourceId;
   private ResourceId _groupResourceId;
   private ResourceId _subGroupResourceId;
   private JComponent _component;

   private boolean _inited;

   protected XPage(ResourceId groupResourceId, JComponent component)
   {
      _groupResourceId = groupResourceId;
      _component = component;
   }

   /**
    * Creates a Page.
    *
    * @param groupResourceId The groupResourceId to add this page to.
    * @param subGroupResourceId The subGroupResourceId to add this from in the groupResourceId. Might be <code>null</code> if there is no subGroupResourceId.
    * @param component The UI component.
    */
   protected XPage(ResourceId groupResourceId, ResourceId subGroupResourceId, JComponent component)
   {
      _groupResourceId = groupResourceId;
      _subGroupResourceId = subGroupResourceId;
      _component = component;
   }

   /**
    * Returns the resourceId of the group to add this page to.
    *
    * @return resourceId of the group to add this page to.
    */
   public ResourceId getGroupResourceId()
   {
      return _groupResourceId;
   }

   /**
    * Returns the resourceId of the subGroupResourceId to add this page to.
    *
    * @return resourceId of the subGroupResourceId to add this page to.
    */
   public ResourceId getSubGroupResourceId()
   {
      return _subGroupResourceId;
   }

   /**
    * Returns the UI component for this page.
    *
    * @return UI component for this page.
    */
   public JComponent getComponent()
   {
      return _component;
   }

   /**
    * Runs lazyInit at most once per page, through SwingUtil.executeBlocking. The flag is set
    * before the job starts, so a repeated call while the job runs does nothing. If lazyInit
    * throws, it is not retried.
    */
   public final void lazyInitFinal()
   {
      if (!_inited)
      {
         _inited = true;
         Job job = new Job()
         {
            public Object run()
            {
               XPage.this.lazyInit();
               return null;
            }
         };
         SwingUtil.executeBlocking(job);
      }
   }

   /**
    * Lazily initializes the UI. (Creates the UI). This method is only called (at most once) if the
    * page is actually shown in the UI.
    */
   public void lazyInit()
   {
   }

   /**
    * Disposes/closes the UI.
    */
   public void disposeComponent()
   {
   }

   /**
    * Updates the UI from the model.
    */
   public void toUi()
   {
   }

   /**
    * Updates the model from the UI.
    */
   public void fromUi()
   {
   }

   /**
    * Called on every page when the dialog is cancelled, before it closes.
    */
   public void fromUiCancel()
   {
   }

   /**
    * Returning false stops the apply: the dialog shows getErrorMessage and selects this page.
    */
   public boolean fromUiValid()
   {
      return true;
   }

   public String getErrorMessage()
   {
      return "";
   }
}
