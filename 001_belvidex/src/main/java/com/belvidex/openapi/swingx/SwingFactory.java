/*
 * Builds Swing menus, buttons, check boxes, radio buttons, toggle buttons, labels and cursors from
 * either an Action or a ResourceId, wrapping a ResourceId in an XAbstractAction first. Most
 * factory methods call staticInit, which registers one locale listener with the Localizer on the
 * first call; after that, each locale change re-runs configureLabel on every label that makeLabel
 * created and recorded in _labels. Button setup builds ComponentResources from the action and
 * applies name, icon, text, tooltip, accelerators, mnemonic and enabled state in that order.
 * Cursors come from a localized description of the form iconname or iconname,hotX,hotY.
 */
package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.IconLoader;
import com.belvidex.swingx.XButton;
import com.belvidex.swingx.XCheckBox;
import com.belvidex.swingx.XCheckBoxMenuItem;
import com.belvidex.swingx.XMenu;
import com.belvidex.swingx.XMenuItem;
import com.belvidex.swingx.XRadioButton;
import com.belvidex.swingx.XRadioButtonMenuItem;
import com.belvidex.swingx.XToggleButton;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

/**
 * 
 * This static utility has convenient Swing factory methods for creating components and configuring them
 * using resource ids
 * 
 */
public class SwingFactory {
	
    // Logging
    private static final Logger LOGGER = Logger.getLogger(SwingFactory.class.getName());

	
	// @see SwingFactory.configureButton
	private static ActionListener _buttonListener = new ActionListener() {
		// Registered by configureButton for accelerator keystrokes, so the event source is the
		// button itself; doClick gives the pressed look and fires the button's own listeners.
		public void actionPerformed(final ActionEvent e) {
			// Use AbstractButton.doClick(). This causes a visual feedback and
			// calls the dynamic listeners.
			final AbstractButton button = (AbstractButton) e.getSource();
			button.doClick();
		}
	};

	/**
	 * Private so the class is used only through its static methods.
	 */
	private SwingFactory() {
	}

	/**
	 * Client property key under which makeLabel stores the ResourceId; configureLabel and
	 * getLabelResourceId read it back from the label.
	 */
	private static final String RESOURCE_ID_KEY = "RESOURCE_ID_KEY";
	/**
	 * Labels created by makeLabel, refreshed on locale change; handleLocaleChanged skips null
	 * entries when iterating this set.
	 */
	private static Set _labels = CollectionFactory.createWeakHashSet();

	/**
	 * Single listener instance, so staticInit adds the same object to the Localizer whatever
	 * method triggers it.
	 */
	private static Localizer.Listener _localeListener = new Localizer.Listener() {
		public void localeChanged() {
			// update the visible labels
			handleLocaleChanged();
		}
	};
	/**
	 * Set by staticInit so the locale listener is added only on the first call.
	 */
	private static boolean _staticInitDone = false;

	private static void staticInit() {
		if (!_staticInitDone) {
			// listen to locale changes
			final Localizer result = Localizer.getInstance();
			result.addListener(_localeListener);
		}
		_staticInitDone = true;
	}

	/**
	 * Re-reads the resources of every tracked label so its text, icon, mnemonic and tooltip follow
	 * the new locale.
	 */
	private static void handleLocaleChanged() {
		final Iterator labelIterator = _labels.iterator();
		while (labelIterator.hasNext()) {
			final JLabel label = (JLabel) labelIterator.next();
			if (label == null) {
				// null values are posible in a WeakHashSet.
				// No need to update.
				continue;
			}
			SwingFactory.configureLabel(label);
		}
	}
	
	public static void configureAction(final Action action,
			final ResourceId resourceId) {

		SwingFactory.staticInit();
		
		ComponentResources r = new ComponentResources(resourceId);
		r.configureAction(action);
		
	}
	
	public static JMenu makeMenu(final ResourceId resourceId) {
		SwingFactory.staticInit();

		final Action action = new XAbstractAction(resourceId);
		return SwingFactory.makeMenu(action);
	}

	public static JMenu makeMenu(final Action action) {
		SwingFactory.staticInit();

		final JMenu menu = new XMenu(action);
		return menu;
	}

	public static JMenuItem makeMenuItem(final Action action) {
		SwingFactory.staticInit();

		final JMenuItem item = new XMenuItem(action);
		return item;
	}

	/**
	 * The ResourceId and labelFor target are set before configureLabel runs because configureLabel
	 * reads the id from the client property and falls back to the target's tooltip.
	 */
	public static JLabel makeLabel(final ResourceId resourceId,
			final JComponent labelForComponent) {
		SwingFactory.staticInit();

		final JLabel label = new JLabel();

		label.putClientProperty(RESOURCE_ID_KEY, resourceId);
		if (labelForComponent != null) {
			label.setLabelFor(labelForComponent);
		}
		// set the label texts
		SwingFactory.configureLabel(label);

		// register to update the label when the locale changes
		_labels.add(label);
		return label;
	}

	/**
	 * The hideActionText property must be set before configureButton, which checks it; the text is
	 * only dropped when the resource also has an icon.
	 */
	public static AbstractButton makeToolBarButton(final Action action) {
		final AbstractButton button = SwingFactory.makeButton(action);

		// remove the button text
		button.putClientProperty("hideActionText", Boolean.TRUE);
		SwingFactory.configureButton(button, action);
		return button;
	}

	public static AbstractButton makeToolBarButton(final ResourceId resourceId) {
		final Action action = new XAbstractAction(resourceId);
		return SwingFactory.makeToolBarButton(action);
	}
	
	public static AbstractButton makeButton(final Action action) {

		SwingFactory.staticInit();

		final AbstractButton button;
		// Compares the action's ToggleAction value by reference against Boolean.TRUE; any other
		// value produces a plain XButton.
		if (Boolean.TRUE == action.getValue("ToggleAction")) {
			button = new XToggleButton(action);
		} else {
			button = new XButton(action);
		}
		return button;
	}

	public static JButton makeJButton(final ResourceId resourceId) {
		SwingFactory.staticInit();

		final Action action = new XAbstractAction(resourceId);
		final JButton button = new XButton(action);

		return button;
	}

	public static JButton makeJButton(final Action action) {
		SwingFactory.staticInit();

		final JButton button = new XButton(action);
		return button;
	}

	public static AbstractButton makeButton(final ResourceId resourceId) {
		SwingFactory.staticInit();

		final Action action = new XAbstractAction(resourceId);
		final AbstractButton button = SwingFactory.makeButton(action);

		return button;
	}

	public static JCheckBox makeCheckBox(final ResourceId resourceId) {
		SwingFactory.staticInit();

		final Action action = new XAbstractAction(resourceId);
		final JCheckBox button = SwingFactory.makeCheckBox(action);

		return button;
	}

	public static JCheckBox makeCheckBox(final Action action) {
		SwingFactory.staticInit();

		final JCheckBox button = new XCheckBox(action);
		// Zero margin keeps the check box flush with neighbouring components; makeRadioButton does
		// the same.
		button.setMargin(new Insets(0, 0, 0, 0));

		return button;
	}

	public static JRadioButton makeRadioButton(final Action action) {
		SwingFactory.staticInit();

		final JRadioButton button = new XRadioButton(action);
		button.setMargin(new Insets(0, 0, 0, 0));

		return button;
	}

	public static JRadioButton makeRadioButton(final ResourceId resourceId) {
		SwingFactory.staticInit();

		final Action action = new XAbstractAction(resourceId);
		final JRadioButton button = SwingFactory.makeRadioButton(action);

		return button;
	}

	public static JToggleButton makeToggleButton(final Action action) {
		SwingFactory.staticInit();

		final JToggleButton button = new XToggleButton(action);
		return button;
	}

	public static JToggleButton makeToggleButton(final ResourceId resourceId) {
		SwingFactory.staticInit();

		final Action action = new XAbstractAction(resourceId);
		final JToggleButton button = SwingFactory.makeToggleButton(action);

		return button;
	}

	public static JRadioButtonMenuItem makeRadioButtonMenuItem(
			final Action action) {
		SwingFactory.staticInit();

		final JRadioButtonMenuItem item = new XRadioButtonMenuItem(action);
		return item;
	}

	public static JCheckBoxMenuItem makeCheckBoxMenuItem(final Action action) {
		SwingFactory.staticInit();

		final JCheckBoxMenuItem item = new XCheckBoxMenuItem(action);
		return item;
	}

	/**
	 * Applies resource values to the button; called by the public configureButton, which handles
	 * selection state first.
	 */
	private static void configureButton(final AbstractButton button,
			final ComponentResources resource) {
	
		SwingFactory.staticInit();
	
		button.setName(resource.getName());
	
		final boolean hasIcon = resource.getIcon() != null;
		// Text is hidden only when an icon exists, so a toolbar button whose resource has no icon
		// keeps its text rather than showing nothing.
		final boolean hideActionText = hasIcon
				&& button.getClientProperty("hideActionText") == Boolean.TRUE;
	
		button.setIcon(resource.getIcon());
		button.setText(hideActionText ? null : resource.getText());
	
		// textless buttons fall back to the text as tooltip
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		// When the text is hidden and the tooltip is null or empty, the text becomes the tooltip;
		// otherwise the resource tooltip is used even if null.
		SwingUtil.setToolTipText(button,
				(hideActionText && (resource.getToolTip() == null || resource.getToolTip().length() == 0))? resource.getText() : resource.getToolTip());

		// Sets the icon again when the button reports a different icon object than the resource's.
		if (resource.getIcon() != null) {
			if (resource.getIcon() != button.getIcon()) {
				button.setIcon(resource.getIcon());
			}
		}
	
		// Registers the accelerator only when no action is already bound to that keystroke, so
		// configuring the same button twice does not add a second binding; menu items also get
		// setAccelerator so the shortcut is displayed.
		if (resource.getAccelerator() != null) {
			// only register accelerators if it is not already registered !
			// TODO: set also the accelerator label for toolbars
			if (button.getActionForKeyStroke(resource.getAccelerator()) == null) {
				button.registerKeyboardAction(_buttonListener, resource
						.getAccelerator(), JComponent.WHEN_IN_FOCUSED_WINDOW);
				if (button instanceof JMenuItem) {
					((JMenuItem) button).setAccelerator(resource
							.getAccelerator());
				}
			}
		}

		// The second accelerator gets only the keyboard binding; it is never shown as a menu
		// item's accelerator.
		if (resource.getAccelerator2() != null) {
			// only register accelerators if it is not already registered !
			if (button.getActionForKeyStroke(resource.getAccelerator2()) == null) {
				button.registerKeyboardAction(_buttonListener, resource
						.getAccelerator2(), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
		}
	
		// Mnemonics are applied only when the text is visible; a null mnemonic sets code 0.
		if (!hideActionText) {
			button
					.setMnemonic((resource.getMnemonic() == null || hideActionText) ? 0
							: resource.getMnemonic().intValue());
	
			final int mnemonicIndex;
			// An explicit mnemonic index wins; otherwise the first case-insensitive occurrence of
			// the mnemonic in the text is used, or -1.
			if (resource.getMnemonicIndex() == null) {
				mnemonicIndex = SwingFactory.findDisplayedMnemonicIndex(resource
						.getText(), resource.getMnemonic());
			} else {
				mnemonicIndex = resource.getMnemonicIndex().intValue();
			}
	
			// setDisplayedMnemonicIndex throws IllegalArgumentException when the index is past the
			// end of the text, for example index 0 with empty text; that is logged and the rest of
			// the setup continues.
			try {
				button.setDisplayedMnemonicIndex(mnemonicIndex);
			} catch (final IllegalArgumentException ex) {
				// button text can be empty
				LOGGER.error("MNEMONIC NOT SET FOR: " + resource.getName());
			}
		}
	
		// Enabled state is applied last, after all other properties.
		button.setEnabled(resource.isEnabled());

	}

	/**
	 * For an XAbstractAction the button's selected state is copied from the action before the
	 * resources are applied.
	 */
	public static void configureButton(final AbstractButton button,
			final Action action) {
		
		SwingFactory.staticInit();
		
		final ComponentResources r = new ComponentResources(action);
		
		if(action instanceof XAbstractAction)
		{
			XAbstractAction xAbstractAction = ((XAbstractAction)action);
			button.setSelected(xAbstractAction.isSelected());
		}
		SwingFactory.configureButton(button, r);
	}

	/**
	 * Returns null for labels that makeLabel did not create, since only it sets this property.
	 */
	public static ResourceId getLabelResourceId(final JLabel label) {
		final ResourceId resourceId = (ResourceId) label
				.getClientProperty(RESOURCE_ID_KEY);
		return resourceId;
	}

	/**
	 * Called once from makeLabel and again from handleLocaleChanged on each locale change.
	 */
	private static void configureLabel(final JLabel label) {
		SwingFactory.staticInit();

		final ResourceId resourceId = (ResourceId) label
				.getClientProperty(RESOURCE_ID_KEY);
		final ComponentResources r = new ComponentResources(resourceId);

		label.setText(r.getText());
		label.setName(r.getName());
		label.setIcon(r.getIcon());
		if (r.getMnemonic() == null) {
			label.setDisplayedMnemonic(0);
		} else {
			label.setDisplayedMnemonic(r.getMnemonic().intValue());
		}
		// The index is searched for only when the text is non-empty and the mnemonic is non-zero;
		// an explicit index is applied as given.
		if (r.getMnemonicIndex() == null) {
			if (r.getText().length() > 0 && r.getMnemonic() != null
					&& r.getMnemonic().intValue() != 0) {
				final int mnemonicIndex = SwingFactory
						.findDisplayedMnemonicIndex(r.getText(), r
								.getMnemonic());
				label.setDisplayedMnemonicIndex(mnemonicIndex);
			}
		} else {
			label.setDisplayedMnemonicIndex(r.getMnemonicIndex().intValue());
		}

		// Without a resource tooltip the label copies the labelled component's tooltip as it is at
		// this moment; a later locale change copies it again.
		if (r.getToolTip() != null) {
			SwingUtil.setToolTipText(label, r.getToolTip());
		} else {
			// no tooltip set in the resources
			// try if the label has a component specified
			final Component component = label.getLabelFor();
			if (component != null && component instanceof JComponent) {
				// the target component was found
				// check if it has a tooltip
				final JComponent jComponent = (JComponent) component;
				final String toolTipText = jComponent.getToolTipText();
				SwingUtil.setToolTipText(label, toolTipText);
			}
		}
	}

	/**
	 * Finds the earliest position of the mnemonic in either case. For text "Save As" and mnemonic
	 * 65 ('A'), 'A' is at 5 and 'a' is at 1, so 1 is returned; null text, a null mnemonic or 0
	 * give -1.
	 */
	public static int findDisplayedMnemonicIndex(final String text,
			final Integer mnemonic) {
		SwingFactory.staticInit();

		if (text == null || (mnemonic == null) || mnemonic.intValue() == 0) {
			return -1;
		}
		final int mnemonicCode = mnemonic.intValue();

		// The int mnemonic is read as a character, so letter key codes such as 65 map to the
		// matching letter.
		final char uc = Character.toUpperCase((char) mnemonicCode);
		final char lc = Character.toLowerCase((char) mnemonicCode);
		final int uci = text.indexOf(uc);
		final int lci = text.indexOf(lc);
		if (uci == -1) {
			return lci;
		} else if (lci == -1) {
			return uci;
		} else {
			return (lci < uci) ? lci : uci;
		}
	}

	/**
	 * Uses no default, so the result is null whenever no custom cursor can be built, including in
	 * headless mode; that case is logged at debug level.
	 */
	public static Cursor makeCursor(final ResourceId resourceId) {
		final Cursor cursor = SwingFactory.makeCursor(resourceId, null);
		if(cursor == null) {
			LOGGER.debug("Cannot find cursor with resource id: " + resourceId);
		}
		return cursor;
	}

	public static Cursor makeCursor(final ResourceId resourceId,
			final Cursor defaultCursor) {
		// In headless mode the method returns null even when a default cursor was passed; an unset
		// property parses as false.
		final Boolean headlessProperty = Boolean.valueOf(System.getProperty("java.awt.headless"));
		if (Boolean.TRUE.equals(headlessProperty)) {
			return null;
		}

		Image image = null;
		int hotX = 0, hotY = 0;

		final Localizer result = Localizer.getInstance();
		// A missing key, a token count other than 1 or 3, or a missing icon all leave image null
		// so the default cursor is returned.
		if (result.containsKey(resourceId)) {
			final String cursorDescription = Localizer.localize(resourceId);
			final StringTokenizer tokenizer = new StringTokenizer(
					cursorDescription, ",");
			final int tokenCount = tokenizer.countTokens();
			if (tokenCount != 1 && tokenCount != 3) {
				LOGGER.error("[SwingFactory] Invalid cursor definition for resource id "
						+ resourceId + ": " + cursorDescription
						+ "\nFormat must be either <iconname> or <iconname>,<hotX>,<hotY>");
			} else {
				final String iconName = tokenizer.nextToken();
				final IconLoader iconLoader = IconLoader.getIconLoader();
				final ImageIcon cursorIcon = iconLoader.get(iconName, "");
				if (cursorIcon == null) {
					LOGGER
							.error("[SwingFactory] Cursor icon not found for resource id "
									+ resourceId + ": " + cursorDescription);
				} else {
					image = cursorIcon.getImage();
					if (tokenCount == 3) {
						// Hotspot values are trimmed before parsing, so "arrow, 4, 4" works; a
						// non-numeric value throws NumberFormatException out of this method.
						hotX = Integer.parseInt(tokenizer.nextToken().trim());
						hotY = Integer.parseInt(tokenizer.nextToken().trim());
					}
				}
			}
		}

		final Cursor cursor;
		if (image != null) {
			final Point hotSpot = new Point(hotX, hotY);
			// The hotspot defaults to 0,0 when the description names only the icon.
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "");
		} else {
			cursor = defaultCursor;
		}
		return cursor;
	}
}
