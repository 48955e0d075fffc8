/*
 * Edits the upper bound of a multiplicity element in a text field. The field's document rejects
 * any insertion that would leave text other than "-", a non-negative integer or -1. Key releases
 * notify the listener and recolour the line. Model and field values are compared as Integers, with
 * blank text or "-" read as null. The command writes the new bound only when the element is a
 * Property, the value is not null, and it is at least the lower bound or is -1; undo writes back
 * the captured old bound.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.Property;

/**
 * A UI component to edit the upper value multiplicity of a property, either the association end
 * or an attribute in a class. The number can be non-negative or -1.
 */
public class UpperValueTableReferenceViewer extends BaseTableReferenceViewer {

  public UpperValueTableReferenceViewer(Element element,
                                        EStructuralFeature attribute,
                                        DSLAttributeModificationListener listener,
                                        boolean readOnly)
  {
    super(element, attribute, listener, readOnly);
  }

  public JComponent installAttributeEditor(final JPanel jp,
                                           final GridBagConstraints gbcLeft,
                                           final GridBagConstraints gbcRight)
  {
    // getUpper returns an int, which is boxed here and unboxed again by the
    // UpperValueTextField(int) constructor.
    Integer initialValue = (Integer)getModelValue();
    this.editor = new UpperValueTextField(initialValue);

    editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
    editor.setEnabled(!readOnly);

    JScrollPane scroller = new JScrollPane(editor);

    // keyTyped revalidates the panel. keyReleased notifies the listener and recolours the line
    // once the keystroke has been handled.
    editor.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        jp.revalidate();
      }
  
      public void keyReleased(KeyEvent e)
      {
        listener.attributeModified();
        colourLine();
      }
    });

    jp.add(scroller, gbcRight);
    gbcLeft.gridy++;
    gbcRight.gridy++;

    return editor;
  }

  protected Object getCurrentValue()
  {
    // Turns whatever the base class returns into an Integer or null through getIntegerValue.
    Object value = super.getCurrentValue();
    return getIntegerValue(value);
  }

  protected Object getModelValue()
  {
    MultiplicityElement property = (MultiplicityElement)element;
    return property.getUpper();
  }

  protected boolean areValuesEqual(Object modelValue, Object currentValue)
  {
    Integer oldValue = getIntegerValue(modelValue);
    Integer newValue = getIntegerValue(currentValue);
    if (oldValue != null && newValue != null)
      return (oldValue.intValue() == newValue.intValue());
    else
      return (oldValue == null && newValue == null);
  }

  /**
   * Reads the value through toString: " " or "-" gives null, "5" gives 5 and "-1" gives -1.
   */
  private Integer getIntegerValue(Object value)
  {
    Integer integerValue = null;
    if (value != null)
    {
      String stringValue = value.toString();
      if (stringValue.trim().length() == 0 || stringValue.trim().equals("-"))
        integerValue = null; // null or set to empty
      else
        integerValue = Integer.valueOf(stringValue);
    }
    return integerValue;
  }

  public void revert()
  {
    Integer oldValue = (Integer)getModelValue();
    // getUpper always yields a value, so toString on the old value has an object to work on.
    getTextEditor().setText(oldValue.toString());
    colourLine();
  }
		
  protected void trackLatestValue(Object newValue)
  {
    getTextEditor().setText(newValue.toString());
  }

  public Command formApplyCommand()
  {
    if (!isModified())
      return null;
      
    return new AbstractCommand("", "")
    {
      private static final long serialVersionUID = 1L;

      final Integer oldEValue = (Integer)getModelValue();
      final Integer newEValue = (Integer)getCurrentValue();
      
      public void execute(boolean isTop)	
      {
        if (element instanceof Property)
        {
          Property property = (Property)element;
          // Example with lower bound 1: a new value of 3 or -1 is written, while 0 or null leaves
          // the upper bound unchanged.
          if (newEValue != null && (newEValue.intValue() >= property.getLower() || newEValue.intValue() == -1))
              property.setUpper(newEValue);
        }
      }
  
      public void unExecute()
      {
        if (element instanceof Property)
        {
          Property property = (Property)element;
          // The captured old value is written back even if execute skipped its write, which then
          // just sets the same bound again.
          property.setUpper(oldEValue);
        }
      }
    };
  }

  /**
   * A custom text field component that is restricted to natural numbers as well as -1
   */
  private class UpperValueTextField extends JTextField implements Serializable
  {
    private static final long serialVersionUID = 6568776988154534028L;

    public UpperValueTextField(int initialValue)
    {
      // JTextField sets its initial text through the document from createDefaultModel, so the
      // initial value also passes the UpperValueTextDocument check.
      super(initialValue + "");
    }

    protected Document createDefaultModel()
    {
      return new UpperValueTextDocument();
    }

    class UpperValueTextDocument extends PlainDocument
    {
      private static final long serialVersionUID = -3662297890365021439L;

      /**
       * Checks the text the insertion would produce. With "1" in the field, typing "-" at offset 0
       * gives "-1" and is accepted, while at offset 1 it gives "1-" and is dropped. "-2" parses
       * but is rejected, and a lone "-" is let through so that -1 can be typed.
       */
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
      {
        if (str == null)
          return;

        String oldString = getText(0, getLength());
        String newString = oldString.substring(0, offs) + str + oldString.substring(offs);
        if (newString.equals("-"))
          super.insertString(offs, str, a);
        else
        {
          try
          {
            int value = Integer.parseInt(newString);
            if (value >= 0 || value == -1)
              super.insertString(offs, str, a);
          }
          catch (NumberFormatException nfe)
          {
          }
        }
      }
    }
  }

  private JTextField getTextEditor()
  {
    return (JTextField)this.editor;
  }
}
