/*
 * Keeps an AbstractButton in step with its Action after creation by mapping each Action property
 * change to the matching button setter: text, tooltip, enabled and selected state, action command,
 * icon and mnemonic. The button is read through the weak target held by the base class, and text
 * and mnemonic updates honour the button's "hideActionText" client property.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;

import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class XButtonActionPropertyChangeListener
      extends XAbstractActionPropertyChangeListener
{
   public XButtonActionPropertyChangeListener(JComponent b, Action a)
   {
      super(b,a);
   }

   public void propertyChange(PropertyChangeEvent evt)
   {
      String propertyName = evt.getPropertyName();
      AbstractButton button = (AbstractButton)getTarget();
      // A null target means the button was garbage collected, so the listener unhooks itself from
      // the action that fired and updates nothing.
      if (button == null)
      {
         Action action = (Action)evt.getSource();
         action.removePropertyChangeListener(this);
      }
      else
      {
         if (propertyName.equals(Action.MNEMONIC_KEY))
         {
            updateMnemonic();
         }
         else if (propertyName.equals(Action.NAME))
         {
            Boolean hide = (Boolean)button.getClientProperty("hideActionText");
            // Text changes apply only when "hideActionText" is unset or Boolean.FALSE; the
            // mnemonic is recomputed afterwards because its displayed position can be derived from
            // the new text.
            if (hide == null || hide == Boolean.FALSE)
            {
               String text = (String)evt.getNewValue();
               button.setText(text);
               updateMnemonic();
               button.repaint();
            }
         }
         else if (propertyName.equals(Action.SHORT_DESCRIPTION))
         {
            String text = (String)evt.getNewValue();
            SwingUtil.setToolTipText(button, text);
         }
         else if (propertyName.equals("enabled"))
         {
            Boolean enabledState = (Boolean)evt.getNewValue();
            button.setEnabled(enabledState);
            button.repaint();
         }
         else if (propertyName.equals(Action.ACTION_COMMAND_KEY))
         {
            button.setActionCommand((String)evt.getNewValue());
         }
         else if (evt.getPropertyName().equals(Action.SMALL_ICON))
         {
            Icon icon = (Icon)evt.getNewValue();
            button.setIcon(icon);
            button.invalidate();
            button.repaint();
         }
         else if (evt.getPropertyName().equals("MnemonicIndex"))
         {
            updateMnemonic();
         }
         else if (propertyName.equals("selected"))
         {
            Boolean selectionState = (Boolean)evt.getNewValue();
            button.setSelected(selectionState);
         }
      }
   }

   /**
    * Recomputes the mnemonic key and its underline position from the action's current values. An
    * explicit "MnemonicIndex" value wins; otherwise SwingFactory derives the position from the
    * button text. Hidden text gives key 0 and index -1, so nothing is underlined; mnemonic 'S'
    * with MnemonicIndex 3 and shown text gives key 'S' and index 3.
    */
   private void updateMnemonic()
   {
      Action action = getAction();
      AbstractButton button = (AbstractButton)getTarget();
      Boolean hideBoolean = (Boolean)button.getClientProperty("hideActionText");
      boolean hide = hideBoolean != null && hideBoolean == Boolean.TRUE;

      Integer mnemonic = (Integer)action.getValue(Action.MNEMONIC_KEY);
      Integer mnemonicIndex = (Integer)action.getValue("MnemonicIndex");

      int index;
      if (mnemonicIndex == null)
      {
         index = SwingFactory.findDisplayedMnemonicIndex(button.getText(), mnemonic);
      }
      else
      {
         index = mnemonicIndex.intValue();
      }

      button.setMnemonic((!hide && mnemonic != null) ? mnemonic.intValue() : 0);
      int displayedMnemonicIndex = hide ? -1 : index;
      button.setDisplayedMnemonicIndex(displayedMnemonicIndex);
   }
}
