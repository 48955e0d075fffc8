/*
 * A JRadioButton whose properties are copied from its Action by SwingFactory.configureButton and
 * updated through an XButtonActionPropertyChangeListener when the action changes.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.SwingFactory;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButton;

public class XRadioButton extends JRadioButton {

	public XRadioButton(Action action) {
		super(action);
	}

	protected void configurePropertiesFromAction(Action action) {
		SwingFactory.configureButton(this, action);
	}

	protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
		return new XButtonActionPropertyChangeListener(this, action);
	}
}
