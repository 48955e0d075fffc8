package com.belvidex.openapi.swingx;

import com.belvidex.swingx.XAbstractActionPropertyChangeListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * Panel used as the content of one tab. Its title, tooltip, icon, mnemonic and enabled state come
 * from an Action and are pushed to the tab of its enclosing JTabbedPane. This happens only when
 * that pane is the direct parent.
 */
public class XTab extends JPanel {

    /** Logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(XTab.class.getName());

    /** Action listener for the Action associated with this tab. */
    private PropertyChangeListener _actionPropertyChangeListener;

    /** Visible flag for this panel. Cached to prevent multiple invocations. */
    private boolean _visible = true;

    /** The action associated with this tab Action. */
    private Action _action;
    
    /** The action related resource. */
    private ComponentResources _resources;

    /** ResourceId provided for L10N and actions. */
    private ResourceId _resourceId;

    /**
     * Constructs a new tab with an empty action.
     */
    public XTab() {
        // Uses a do-nothing action, so _resources exists and every getter works on a tab without a
        // resource id.
        this(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        }, null);
        _resourceId = null;
    }

    /**
     * Constructs a new tab based on the provided resource id.
     * This constructor uses the internal localization service.
     * @param resourceId
     * 		The resource id used to localize this tab
     * @param content
     * 		The new tab content component to aggregate
     */
    public XTab(ResourceId resourceId, Container content) {
        this(new XAbstractAction(resourceId), content);
        // Assigned after delegation, so _resourceId is still null while setAction runs in the
        // private constructor.
        _resourceId = resourceId;
    }

    /**
     * Constructs a new tab based on the provided resource id and without aggregated content component.
     * This constructor uses the internal localization service.
     * @param resourceId
     * 		The resource id used to localize this tab
     */
    public XTab(ResourceId resourceId) {
    	this(new XAbstractAction(resourceId),null);
    	_resourceId = resourceId;
	}

	/**
     * Constructs a new tab with the provided action and using the provided
     * container for its component hierarchy.
     * 
     * @param action The action to associate with this tab.
     * @param content The container to use containing all tab contents.
     */
    private XTab(Action action, Container content) {
    	// setAction must run first because it creates _resources, which every getter and setter
    	// here reads. The tab has no parent yet, so its setters only fill _resources.
    	setAction(action);
        if (content != null) {
	        setLayout(new BorderLayout());
	        add(content, BorderLayout.CENTER);
        }
        // Without this mask, processComponentEvent would receive no events unless a
        // ComponentListener were registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }
    
    /**
     * @return ResourceId, the resource id for this tab. 
     */
    public ResourceId getResourceId() {
    	return _resourceId;
    }

    /**
     * Override to track when tabs are visible, moved or resized.
     * 
     * @param e
     *            The component event describing the event.
     */
    protected void processComponentEvent(ComponentEvent e) {
        super.processComponentEvent(e);
        switch (e.getID()) {
            case ComponentEvent.COMPONENT_MOVED :
                handleTabMoved();
                break;
            case ComponentEvent.COMPONENT_RESIZED :
                handleTabResized();
                break;
            case ComponentEvent.COMPONENT_SHOWN :
                handleTabShown();
                break;
            case ComponentEvent.COMPONENT_HIDDEN :
                handleTabHidden();
                break;
            default :
                LOGGER.warn("[XTab] Unknown component event: " + e.getID());
        }
    }

    /**
     * Called when this tab is shown for any reason (i.e., visible = true).
     * Default implementation simply returns.
     */
    protected void handleTabShown() {
    }

    /**
     * Called when this tab is hidden for any reason (i.e., visible = false).
     * Default implementation simply returns.
     */
    protected void handleTabHidden() {
    }

    /**
     * Called when this tab is moved. Default implementation simply returns.
     */
    protected void handleTabMoved() {
    }

    /**
     * Called when this tab is resized. Default implementation simply returns.
     */
    protected void handleTabResized() {
    }

    /**
     * Associate a different action with this tab.
     * 
     * @param action The new action to associate with this tab or null.
     */
    public void setAction(Action action) {
        // Setting an equal action does nothing and fires no event. A null current action never
        // short-circuits, so setAction(null) still rebuilds _resources.
        if (_action != null && _action.equals(action)) {
            return;
        }
        
        Action oldValue = _action;
        _action = action;

        // Detaching the old listener stops changes on the previous action from reaching this tab.
        if (oldValue != null) {
            // unregister action listeners
            oldValue.removePropertyChangeListener(_actionPropertyChangeListener);
            _actionPropertyChangeListener = null;
        }

        // update icon, name, tooltip
        _resources = new ComponentResources(_action);
        setName(_resources.getName());
        setTitle(_resources.getText());
        setToolTipText(_resources.getToolTip());
        setMnemonic(_resources.getMnemonic());
        setDisplayedMnemonicIndex(_resources.getMnemonicIndex());
        setIcon(_resources.getIcon());

        // register new action listeners
        if (_action != null) {
            // When getTarget() returns null, this listener removes itself from the action at the
            // next event.
            _actionPropertyChangeListener = new TabActionPropertyChangeListener(this, _action);
            _action.addPropertyChangeListener(_actionPropertyChangeListener);
        }

        // Fired only after all state and the pane tab reflect the new action.
        firePropertyChange("action", oldValue, action);

        // ensure properly sized
        revalidate();

        // update contents
        repaint();
    }
    
    
    /**
     * Returns a suitable name for the tab.
     */
    public String getTitle() {
        return _resources.getText();
    }

    /**
     * Returns a suitable tooltip for the tab.
     */
    public String getToolTipText() {
        return _resources.getToolTip();
    }

    /**
     * Returns a suitable icon for this tab.
     */
    public Icon getIcon() {
        return _resources.getIcon();
    }
    
    public int getMnemonic() {
        // Reports 0 when no mnemonic is set.
        return _resources.getMnemonic() == null ? 0 : _resources.getMnemonic().intValue();
    }

    public int getDisplayedMnemonicIndex() {
        // An explicit mnemonic index wins. Otherwise the index is derived from the current title
        // and mnemonic.
        return _resources.getMnemonicIndex() == null ? 
        		SwingFactory.findDisplayedMnemonicIndex(getTitle(), _resources.getMnemonic()) 
                : _resources.getMnemonicIndex().intValue();
    }

    /**
     * Set the Mnemonic character index to use as a hint for the user.
     * 
     * @param mnemonicIndex
     *            the mnemonic index, e.g. the index in the display string for
     *            the mnemonic key.
     */
    public void setDisplayedMnemonicIndex(Integer mnemonicIndex) {
        _resources.setMnemonicIndex(mnemonicIndex);
        // Outside a direct JTabbedPane parent, only _resources changes. XTabbedPane.addTab reads
        // the stored values later.
        JTabbedPane tabbedPane = getTabbedPane();
        if (tabbedPane != null) {
            int index = tabbedPane.indexOfComponent(this);
            if (index >= 0) {
                tabbedPane.setMnemonicAt(index, getMnemonic());
                tabbedPane.setDisplayedMnemonicIndexAt(index, getDisplayedMnemonicIndex());
            }
        }
    }

    /**
     * Set the icon used to represent this tab.
     *
     * @param newIcon The new tab icon
     */
    public void setIcon(ImageIcon newIcon) {
        _resources.setIcon(newIcon);
        JTabbedPane tabbedPane = getTabbedPane();
        if (tabbedPane != null) {
            int index = tabbedPane.indexOfComponent(this);
            if (index >= 0) {
                tabbedPane.setIconAt(index, _resources.getIcon());
            }
        }
    }

    /**
     * Set the tool tip text for the tab.
     *
     * @param text The new tool tip.
     */
    public void setToolTipText(String text) {
        _resources.setToolTip(text);
        JTabbedPane tabbedPane = getTabbedPane();
        if (tabbedPane != null) {
            int index = tabbedPane.indexOfComponent(this);
            if (index >= 0) {
                tabbedPane.setToolTipTextAt(index, _resources.getToolTip());
            }
        }
    }

    /**
     * Set the tab title text.
     *
     * @param newTitle The new tab title to set.
     */
    public void setTitle(String newTitle) {
        // _resources is updated at once, so getTitle returns the new text even while the pane
        // update is pending.
        _resources.setText(newTitle);
        
        // ensure updated tab contents
        Runnable updateRunner = new Runnable() {
            /**
             * @see java.lang.Runnable#run()
             */
            public void run() {
                JTabbedPane tabbedPane = getTabbedPane();
                if (tabbedPane != null) {
                    int index = tabbedPane.indexOfComponent(XTab.this);
                    if (index >= 0) {
                        tabbedPane.setTitleAt(index, _resources.getText());
                        tabbedPane.setMnemonicAt(index, getMnemonic());
                        // The mnemonic index is reapplied because its default depends on the title
                        // text.
                        tabbedPane.setDisplayedMnemonicIndexAt(index, getDisplayedMnemonicIndex());
                    }
                }
            }
        };
        SwingUtil.invokeNowOrLater(updateRunner);
    }
    
    /**
     * Set the mnemonic character to use as a hint for the user.
     * 
     * @param mnemonic
     *            the mnemonic character, e.g. the keycode for the mnemonic key.
     */
    public void setMnemonic(Integer mnemonic) {
        _resources.setMnemonic(mnemonic);
        JTabbedPane tabbedPane = getTabbedPane();
        if (tabbedPane != null) {
            int index = tabbedPane.indexOfComponent(this);
            if (index >= 0) {
                tabbedPane.setMnemonicAt(index, getMnemonic());
                tabbedPane.setDisplayedMnemonicIndexAt(index, getDisplayedMnemonicIndex());
            }
        }
    }

    /**
     * Update the enabled state of this tab.
     * 
     * @param newState
     *            The new state of the tab.
     */
    public void setEnabled(boolean newState) {
        // Does not call super.setEnabled. Only the tab's enabled state in the pane changes, and
        // only when the pane is the direct parent.
        JTabbedPane tabbedPane = getTabbedPane();
        if (tabbedPane != null) {
            int index = tabbedPane.indexOfComponent(this);
            if (index >= 0) {
                tabbedPane.setEnabledAt(index, newState);
            }
        }
    }

    /**
     * Get the tabbed pane component this tab is in.
     * Note: that the hierarchy may be more complicated.
     *       If that is the case this method should
     *       not be used.
     * @return the tabbed pane, or <code>null</code> if this component
     * is not inside a tabbed pane.
     */
    private JTabbedPane getTabbedPane() {
        // Only the direct parent is checked. A tabbed pane further up the hierarchy yields null.
        JTabbedPane tabbedPane = null;
        Container parent = getParent();
        if (parent instanceof JTabbedPane) {
            tabbedPane = (JTabbedPane) parent;
        }
        return tabbedPane;
    }

    /**
     * Action listener used to toggle tab visibility, change the tab icon
     * dynamically, and update tool tip text.
     */
    private static class TabActionPropertyChangeListener extends XAbstractActionPropertyChangeListener {

        /**
         * Constructs the actions listener.
         * 
         * @param tab The component having it's name and description properties
         * changed.
         * @param action The action associated with this component.
         */
        public TabActionPropertyChangeListener(XTab tab, Action action) {
            super(tab, action);
        }
        
        public void propertyChange(PropertyChangeEvent e) {
        	String prop = e.getPropertyName();
            XTab tab = (XTab) getTarget();
            if (tab == null) {
                Action action = (Action) e.getSource();
                action.removePropertyChangeListener(this);
            } else {
                // Property names are matched against the keys the action fires. Other names are
                // ignored.
                if (prop.equals("MnemonicKey")) {
                	Integer mnemonic = (Integer) e.getNewValue();
                    tab.setMnemonic(mnemonic);
                } else if (prop.equals("Name")) {
                    String newTitle = (String) e.getNewValue();
                    tab.setTitle(newTitle);
                } else if (prop.equals("ShortDescription")) {
                    String toolTip = (String) e.getNewValue();
                    tab.setToolTipText(toolTip);
                } else if (prop.equals("enabled")) {
                    Boolean state = (Boolean) e.getNewValue();
                    tab.setEnabled(state.booleanValue());
                } else if (e.getPropertyName().equals("SmallIcon")) {
                    ImageIcon newIcon = (ImageIcon) e.getNewValue();
                    tab.setIcon(newIcon);
                } else if (e.getPropertyName().equals("MnemonicIndex")) {
                	Integer mnemonicIndex = (Integer) e.getNewValue();
                    tab.setDisplayedMnemonicIndex(mnemonicIndex);
                }
            }
        }
    }

    /**
     * Shows or hides this tab.
     *
     * @param visible True to show this tab panel.
     */
    public void show(boolean visible) {
        // Component.setVisible goes through show(boolean), which calls show() or hide(). Several
        // of these overrides can therefore run for one change. The cached _visible flag makes
        // visibilityChanged fire once per actual change.
        super.show(visible);
        if (_visible != visible) {
            _visible = visible;
            visibilityChanged(_visible);
        }
    }

    /**
     * Hides this tab (if it is currently visible).
     */
    public void hide() {
        super.hide();
        if (_visible) {
            _visible = false;
            visibilityChanged(_visible);
        }
    }

    /**
     * Explicitly show/hide tab.
     * @param visible
     * 		show or hide tab
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (_visible != visible) {
            _visible = visible;
            visibilityChanged(_visible);
        }
    }

    /**
     * Release any resources held as part of this tab. Default implementation is
     * a no-op.
     */
    public void dispose() {
    	
    }

    /**
     * Override to change the behavior of visibility changed. Invoked when this
     * tab is made visible either by show or setVisible methods.
     * 
     * @param newVisible
     *            Visible value.
     */
    protected void visibilityChanged(boolean newVisible) {

    }
    
}
