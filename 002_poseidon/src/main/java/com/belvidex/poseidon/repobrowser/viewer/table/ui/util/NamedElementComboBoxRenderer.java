/*
 * Renders UML named elements as list or combo box cells, showing each name and optionally its
 * owner's name. The one label is reused for every cell: each call resets its colors from the
 * selection state and its text from the value, then returns itself.
 */
package com.belvidex.poseidon.repobrowser.viewer.table.ui.util;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class NamedElementComboBoxRenderer extends JLabel implements ListCellRenderer 
{
	private static final long serialVersionUID = -1124457748292074942L;

	/**
	 * Fixed at construction; when false, owner names are never appended.
	 */
	private boolean	addNamespaceText	= true;

	public NamedElementComboBoxRenderer()
	{
		this(true);
	}

	public NamedElementComboBoxRenderer(boolean addNamespaceText)
	{
		setOpaque(true);
		this.addNamespaceText = addNamespaceText;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{

		if (isSelected) 
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else 
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		if (value != null && value instanceof NamedElement)
		{
			NamedElement namedElement = (NamedElement) value;
			String text = namedElement.getName();
			
			Element namespace = namedElement.getOwner();
			// Only an owner that is itself a named element can supply a suffix; other owners leave
			// the plain name.
			if (namespace instanceof NamedElement)
			{
				NamedElement namespaceNamedElement =(NamedElement) namespace;
				final String namespaceName = namespaceNamedElement.getName();
				
				// elements owned by the backbone profile are shown without their owner's name
				if (addNamespaceText && namespaceName!=null && !namespaceName.equals("backbone-profile") )
				{
					// For example, element "Order" owned by package "sales" shows "Order (from:
					// sales)".
					text = text + " (from: " + namespaceName + ")";
				}
				
			}
			setText(text);
		}
		else
			setText(" ");

		return this;
	}
}
