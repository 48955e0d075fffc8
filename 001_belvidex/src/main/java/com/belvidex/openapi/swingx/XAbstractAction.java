/*
 * Base class for Swing actions that keeps actions in one shared set so they can be looked up by
 * class, have their enabled state refreshed together and be reconfigured when the locale changes.
 * The constructor taking a ResourceId adds the instance to the set and configures it through
 * SwingFactory, while the protected no-argument constructor skips registration. The first
 * construction of any instance runs staticInit, which adds _localeListener to the Localizer. Every
 * walk over the set holds the set's own lock.
 */
package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.CollectionFactory;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class XAbstractAction extends AbstractAction {
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.openapi.swingx.XAbstractAction");
    public static final String MNEMONIC_INDEX = "MnemonicIndex";
    public static final String TOGGLE_ACTION_KEY = "ToggleAction";
    public static final String SELECTED_PROPERTY = "selected";
    /**
     * Registry of actions built with a ResourceId; adds and iterations synchronize on this object,
     * so any other code touching it must take the same lock.
     */
    private static final Collection _allActions = CollectionFactory.createWeakHashSet();
    private static boolean _staticInitDone;

    private static void staticInit() {
        _staticInitDone = true;

        final Localizer result = Localizer.getInstance();
        // _localeListener is a static field initialized during class initialization, so it is
        // already set when a constructor reaches this call.
        result.addListener(_localeListener);
    }

    private ResourceId _resourceId;
    private boolean _selected;

    public XAbstractAction(final ResourceId resourceId) {
        if (!_staticInitDone) {
            staticInit();
        }

        // The lock matches the one held by getActionForType, updateAllEnabled and the locale
        // listener while they iterate.
        synchronized (_allActions) {
            _allActions.add(this);
        }
        // The stored id is reused by the locale listener, which reconfigures the action from it
        // when the locale changes.
        setResourceId(resourceId);
    }

    /** Creates an action that is not registered in the list of all actions. */
    protected XAbstractAction() {
        // Unregistered actions still trigger staticInit, but the locale listener never
        // reconfigures them because they are not in the set.
        if (!_staticInitDone) {
            staticInit();
        }
    }

    public void setResourceId(final ResourceId resourceId) {
        this._resourceId = resourceId;
        SwingFactory.configureAction(this, resourceId);
    }

    public void setSelected(final boolean selected) {
        // An event is fired only on a real change, so calling setSelected(true) twice fires one
        // event from false to true.
        if (selected != _selected) {
            final boolean oldSelected = this._selected;
            this._selected = selected;
            firePropertyChange(SELECTED_PROPERTY, oldSelected, this._selected);
        }
    }

    public boolean isSelected() {
        return _selected;
    }

    /** Empty default implementation. Only to be used as a convenience. */
    public void actionPerformed(final ActionEvent event) {
    }

    /** Empty default implementation. Only to be used as a convenience. */
    public void updateEnabled() {
    }

    /**
     * Lookup an instance of XAbstractAction for an action class
     *
     * @param   actionClass  a Class of type XAbstractAction
     *
     * @return  an instance of XAbstractAction for the given class or null
     */
    public static XAbstractAction getActionForType(final Class actionClass) {
        // Returns the first action in the set's iteration order whose class is actionClass or a
        // subclass of it, or null if none matches or a ConcurrentModificationException is caught
        // and logged.
        try {
            synchronized (_allActions) {
                final Iterator iter = _allActions.iterator();
                while (iter.hasNext()) {
                    final XAbstractAction abstractAction = (XAbstractAction) iter.next();
                    if ((abstractAction != null) && actionClass.isAssignableFrom(abstractAction.getClass())) {
                        return abstractAction;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            LOGGER.error("@todo: Hiding ConcurrentModificationException", e);
        }
        return null;
    }

    /** convenience method */
    public String getName() {
        // Reads the value stored under the DEFAULT key and casts it to String.
        return (String) getValue(DEFAULT);
    }

    /**
     * Declared final so subclasses change the enabled state only through setEnabled, not by
     * overriding this getter.
     */
    public final boolean isEnabled() {
        return super.isEnabled();
    }

    public static void updateAllEnabled() {
        final Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        synchronized (_allActions) {
                            final Iterator iter = _allActions.iterator();
                            while (iter.hasNext()) {
                                final XAbstractAction action = (XAbstractAction) iter.next();
                                if (action != null) {
                                    // The exception is caught per action, so one failing
                                    // updateEnabled does not stop the remaining actions from
                                    // updating.
                                    try {
                                        action.updateEnabled();
                                    } catch (final Exception e) {
                                        // log and continue with the remaining actions
                                        LOGGER.info("update of action failed: " + action, e);
                                    }
                                }
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                        LOGGER.error("@todo: Hiding ConcurrentModificationException", e);
                    }
                }
            };

        // On the event dispatch thread the updates run at once; on any other thread they are
        // queued with invokeLater and this method returns first.
        SwingUtil.invokeNowOrLater(runnable);
    }

    /**
     * Reconfigures all registered actions when the locale changes and then calls
     * doAfterConfigureAction() on each of them.
     */
    private static Localizer.Listener _localeListener = new Localizer.Listener() {
            public void localeChanged() {
                synchronized (_allActions) {
                    final Iterator actionIterator = _allActions.iterator();
                    while (actionIterator.hasNext()) {
                        final XAbstractAction action = (XAbstractAction) actionIterator.next();
                        if (action != null) {
                            final ResourceId resourceId = action.getResourceId();

                            // Configuration runs before doAfterConfigureAction, so overrides of
                            // that method see the newly localized values.
                            SwingFactory.configureAction(action, resourceId);
                            // X*Action implementations should override
                            // this method if they want to be able to access the new
                            // localized values
                            action.doAfterConfigureAction();
                        }
                    }
                }
            }
        };

    /** This method is invoked if we just did configure the action. */
    public void doAfterConfigureAction() {
    }

    public ResourceId getResourceId() {
        return _resourceId;
    }

    /**
     * The default shows the action in every menu item; subclasses can return false to hide it.
     */
    public boolean displayInMenu(final JMenuItem menuItem) {
        return true;
    }

    /**
     * Returns the shared set itself, so callers that iterate it should synchronize on it as this
     * class does.
     */
    public static Collection getAllActions() {
        return _allActions;
    }

    /**
     * Makes AbstractAction's protected firePropertyChange public, so code outside the class
     * hierarchy can fire property changes on an action.
     */
    public void firePropertyChange(final java.lang.String propertyName, final java.lang.Object oldValue, final java.lang.Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }
}
