/*
 * Button whose initial setup comes from its Action through SwingFactory.configureButton and whose
 * later Action changes are applied by XButtonActionPropertyChangeListener, which holds the button
 * only weakly.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.SwingFactory;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;

public class XButton extends JButton
{
   public XButton(Action action)
   {
      super(action);
   }

   protected void configurePropertiesFromAction(Action action)
   {
      SwingFactory.configureButton(this, action);
   }

   protected PropertyChangeListener createActionPropertyChangeListener(Action  a)
   {
      return new XButtonActionPropertyChangeListener(this, a);
   }
}
