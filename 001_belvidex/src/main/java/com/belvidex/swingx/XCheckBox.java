/*
 * Check box that takes its initial properties from an Action through SwingFactory.configureButton
 * and tracks later Action changes with the weakly referencing XButtonActionPropertyChangeListener.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.SwingFactory;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBox;

public class XCheckBox extends JCheckBox
{
   public XCheckBox(Action action)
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
