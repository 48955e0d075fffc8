/*
 * A JRadioButtonMenuItem that takes its properties from its Action through
 * SwingFactory.configureButton and follows the action's later changes through an
 * XButtonActionPropertyChangeListener.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.SwingFactory;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class XRadioButtonMenuItem extends JRadioButtonMenuItem {

	public XRadioButtonMenuItem(Action action) {
		super(action);
	}

	protected void configurePropertiesFromAction(Action action) {
		SwingFactory.configureButton(this, action);
	}

	protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
		return new XButtonActionPropertyChangeListener(this, action);
	}
}
