package com.belvidex.poseidon.swingx;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>All application actions which have icon, label, etc. and get interpreted by a
 * class in the utility should subclass this class. Other logic can be implemented by
 * any class implementing java.awt.event.ActionListener.</p>
 * <p/>
 * <p>In most cases, there is one action subclass for all presentation mediums:
 * MenuItem, toolbar, keyboard shortcut, ...</p>
 */
public class XAbstractAction extends AbstractAction {
    private static final Logger LOGGER = Logger.getLogger(XAbstractAction.class);

    public static final String MNEMONIC_INDEX = "MnemonicIndex";
    public static final String TOGGLE_ACTION_KEY = "ToggleAction";
    public static final String SELECTED_PROPERTY = "selected";

    /**
     * Holds every action built through the public constructor. All access must synchronize on this
     * set.
     */
    private static final Collection<XAbstractAction> _allActions = new HashSet<XAbstractAction>();
    private static boolean _staticInitDone;
    private ResourceId _resourceId;
    private boolean _selected;

    /**
     * The flag is set first, so Localizer.getInstance() runs only on the first construction.
     */
    private static void staticInit() {
        _staticInitDone = true;
        // Init i18n:
        Localizer.getInstance();
    }

    /**
     * @param resourceId instance of the default subclass which contains name (label,
     *                   tooltip text, description), icon, etc. Derivations are permitted
     *                   as well.
     */
    public XAbstractAction(ResourceId resourceId) {
        if (!_staticInitDone) {
            staticInit();
        }
        // Registration comes before configuration, so the action stays registered even if
        // setResourceId throws.
        synchronized (_allActions) {
            _allActions.add(this);
        }
        setResourceId(resourceId);
    }

    /**
     * Only usable for subclasses. setResourceId MUST be called at the end of the
     * subclasses constructor. The action is not registered in the list of all actions.
     */
    protected XAbstractAction() {
        // This action is not registered, so getActionForType and updateAllEnabled never see it.
        if (!_staticInitDone) {
            staticInit();
        }
    }

    /**
     * Updates all UI labels, icons, etc.
     *
     * @param resourceId instance of the default subclass which contains name (label,
     *                   tooltip text, description), icon, etc. Derivations are permitted
     *                   as well.
     */
    public void setResourceId(ResourceId resourceId) {
        _resourceId = resourceId;
        ComponentResources r = new ComponentResources(resourceId);
        r.configureAction(this);
    }

    public void setSelected(boolean selected) {
        // An event fires only on a real change, carrying the old and new value.
        if (selected != _selected) {
            boolean oldSelected = _selected;
            _selected = selected;
            firePropertyChange(SELECTED_PROPERTY, oldSelected, _selected);
        }
    }

    public boolean isSelected() {
        return _selected;
    }

    /**
     * actionPerformed should be overwritten by all subclasses to achieve the
     * functionality.
     */
    public void actionPerformed(ActionEvent event) {
    }

    public void updateEnabled() {
    }

    /**
     * Returns the first registered action whose class is actionClass or a subclass of it. With
     * several matches, HashSet order decides which one. Returns null if none matches.
     */
    public static XAbstractAction getActionForType(
        Class actionClass) {
        try {
            synchronized (_allActions) {
                for (XAbstractAction abstractAction : _allActions) {
                    if (abstractAction != null) {
                        if (actionClass.isAssignableFrom(abstractAction.getClass())) {
                            return abstractAction;
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException ex) {
            LOGGER.error("@todo: Hiding ConcurrentModificationException", ex);
        }
        return null;
    }

    public String getName() {
        // The name is read from Action.DEFAULT, not Action.NAME.
        return (String) getValue(Action.DEFAULT);
    }

    @Override
    public final boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * Calls updateEnabled() on all registered actions later on the event dispatch thread
     * using SwingUtilities.invokeLater().
     */
    public static void updateAllEnabled() {
        // Runs later on the event dispatch thread. A failing updateEnabled is logged, and the loop
        // goes on with the other actions.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    synchronized (_allActions) {
                        for (XAbstractAction action : _allActions) {
                            if (action != null) {
                                try {
                                    action.updateEnabled();
                                }
                                catch (Exception ex) {
                                    LOGGER.info("update of action failed: " + action, ex);
                                }
                            }
                        }
                    }
                } catch (ConcurrentModificationException ex) {
                    LOGGER.error("@todo: Hiding ConcurrentModificationException", ex);
                }
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    public void doAfterConfigureAction() {
    }

    public ResourceId getResourceId() {
        return _resourceId;
    }

    public boolean displayInMenu(JMenuItem menuItem) {
        return true;
    }

    /**
     * The live set, not a copy. Iterate it only while synchronized on it.
     */
    public static Collection<XAbstractAction> getAllActions() {
        return _allActions;
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Widens AbstractAction's protected firePropertyChange to public; behaviour is unchanged.
        super.firePropertyChange(propertyName, oldValue, newValue);
    }
}
