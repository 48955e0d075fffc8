package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.IconLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

/**
 * JTabbedPane with Alt+arrow tab navigation. It can float a close button over the hovered tab and
 * close tabs on a middle-click.
 */
public class XTabbedPane extends JTabbedPane {
    /** Logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(XTabbedPane.class.getName());
	
    /** The close tab button displayed when to close tabs are enabled 
     */
    private JButton _closeButton;
    /** The listener for the close tab button. */
    private ActionListener _closeListener;
    /** Flag telling if the tabs are closable. */
    private boolean _tabsClosable;
    /**
     * Flag telling if the last tab is closable. Only relevant if
     * {@link #_tabsClosable} is set to <code>true</code>.
     */
    private boolean _lastTabClosable;
    /**
     * Rectangle used to track mouse rollover against to see if the close button
     * should be shown.
     */
    private Rectangle _currentTabBounds = new Rectangle();
    /**
     * Index of the tab the mouse is currently over, used to decide where to show
     * the button.
     */
    private int _currentTabIndex = -1;
    /**
     * x coordinate of the mouse (usually remembered so we can check if we
     * should show the button after closing a tab or hide to close button, etc.).
     */
    private int _mouseX = Integer.MIN_VALUE;
    /**
     * y coordinate of the mouse (usually remembered so we can check if we
     * should show the button after closing a tab or hide to close button, etc.).
     */
    private int _mouseY = Integer.MIN_VALUE;

    /**
     * The listener for handling closing tabs on middle button clicks.
     */
    CloseOnMiddleButtonClickAdapter _closeOnMiddleButtonClickAdapter = null;

    
    /**
     * Create a new tabed poseidon pane.
     */
    public XTabbedPane() {
        this(JTabbedPane.TOP);
    }

    /**
     * Create a new tabed poseidon pane.
     * @param tabPlacement
     * 			the orientation of the tabs
     */
    public XTabbedPane(int tabPlacement) {
        super(tabPlacement);
        // The focus-ancestor map lets the keys work while focus is inside a tab's content. The
        // action names are those JTabbedPane's UI binds for tab navigation.
        InputMap inputMap = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK), "navigateRight");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK), "navigateLeft");
    }
    
    /**
     * Convenience method for adding a tab to this tabbed pane.
     * 
     * @param resourceId
     *            the resourceId for the {@link XTab}.
     * @param content
     *            the content of the tab.
     */
    public void addTab(ResourceId resourceId, Container content) {
        addTab(new XTab(resourceId,content));
    }
    
    /**
     * Add an XTab to this pane.
     * 
     * @param tab
     *            the {@link XTab} to add to this pane.
     */
    public void addTab(XTab tab) {
        // Title, icon and tooltip are read from the tab once here; later changes arrive through
        // XTab's setters. The super call bypasses the logging overloads below. The new tab is
        // last, at index getTabCount() - 1.
        super.addTab(tab.getTitle(), tab.getIcon(), tab, tab.getToolTipText());
        int mnemonic = tab.getMnemonic();
        int mnemonicIndex = tab.getDisplayedMnemonicIndex();
        int index = getTabCount() - 1;
        this.setMnemonicAt(index, mnemonic);
        this.setDisplayedMnemonicIndexAt(index, mnemonicIndex);
    }
    public void addTab(String title, Icon icon, Component component, String tip) {
		super.addTab(title, icon, component, tip);
        LOGGER.debug("XTabbedPane.addTab(title, icon, component, tip) called. Please use addTab(XTab) instead!");
	}

	public void addTab(String title, Icon icon, Component component) {
		super.addTab(title, icon, component);
        LOGGER.debug("XTabbedPane.addTab(title, icon, component) called. Please use addTab(XTab) instead!");
	}

	public void addTab(String title, Component component) {
		super.addTab(title, component);
        LOGGER.debug("XTabbedPane.addTab(title, component) called. Please use addTab(XTab) instead!");
	}


    /**
     * Change the state of the closable tabs feature.
     * 
     * @param tabsClosable
     *            if <code>true</code> tabs can be closed, if <code>false</code>
     *            tabs not.
     * @param lastTabClosable
     *            if <code>true</code>, then the last tab can also get closed,
     *            else not. This parameter is only relevant if 
     *            tabsClosable is set to <code>true</code>.
     */
    public void setTabsClosable(boolean tabsClosable, boolean lastTabClosable) {
        // Stored on every call. Listeners are installed or removed only when the closable state
        // actually changes, so they are never registered twice.
        _lastTabClosable = lastTabClosable;
        if (tabsClosable != _tabsClosable) {
            _tabsClosable = tabsClosable;
            if (_tabsClosable) {
                prepareClosableTabs();
            } else {
                unprepareClosableTabs();
            }
        }
    }


    /**
     * Listener for events. Used to determine when the mouse is hovering over a
     * tab so the close button can be shown.
     */
    private MouseInputAdapter _mouseInputListener = new MouseInputAdapter() {
        
        public void mouseEntered(MouseEvent e) {
        	checkShowCloseButton(e.getX(), e.getY());
        }

        public void mouseExited(MouseEvent e) {
        	checkHideCloseButton(e.getX(), e.getY());
        }

        public void mouseMoved(MouseEvent e) {
        	checkShowCloseButton(e.getX(), e.getY());
        }

        public void mouseDragged(MouseEvent e) {
        	hideButton();
        }

        public void mouseReleased(MouseEvent e) {
        	checkShowCloseButton(e.getX(), e.getY());
        }
    };

    public void hideButton() {
    	if (_closeButton != null) {
    		_closeButton.setVisible(false);
    		JRootPane rootPane = getRootPane();
    		if (rootPane != null) {
    			JLayeredPane layeredPane = rootPane.getLayeredPane();
    			if (_closeButton != null && _closeButton.getParent() != null) {
    				// save removal if not present
    				layeredPane.remove(_closeButton);
    			}
    		}
    	}
    }

    private void checkShowCloseButton(int x, int y) {
        _mouseX = x;
        _mouseY = y;
        // While the button is visible and the pointer stays within the same tab, placement is not
        // recomputed.
        if (!_closeButton.isVisible() || !_currentTabBounds.contains(_mouseX, _mouseY)) {
        	checkShowCloseButton();
        }
    }

	private void checkShowCloseButton() {
        // The button is not moved while it is being pressed.
        if (_closeButton.getModel().isPressed()) {
            return;
        }
        // With one tab and the last tab not closable, no button is shown.
        if (!_lastTabClosable && getTabCount() == 1) {
            hideButton();
            _currentTabIndex = -1;
            return;
        }
        int index = getUI().tabForCoordinate(this, _mouseX, _mouseY);
        if (index < 0) {
        	checkHideCloseButton(_mouseX, _mouseY);
        } else {
            _currentTabIndex = index;
            // inset tab bounds by one pixel on the left so we only
            // show when we REALLY rollover the tab
            _currentTabBounds = getUI().getTabBounds(this, _currentTabIndex);
            // Example: bounds x=10, width=80 become x=11, width=79.
            int inset = 1;
            _currentTabBounds.x += inset;
            _currentTabBounds.width -= inset;
            int deltaX;
            _closeButton.setSize(_closeButton.getPreferredSize());
            // Example with a 16-pixel button: 79 - 16 = 63 is over 8, so deltaX = 59, which leaves
            // 4 pixels right of the button. A rest of 6 centres the button with deltaX 3. A rest
            // of 0 or less shrinks the button to the tab width at its left edge.
            int restOfTabWidth = _currentTabBounds.width - _closeButton.getWidth();
            if (restOfTabWidth <= 0) {
            	deltaX = 0;
                _closeButton.setSize(_currentTabBounds.width, _closeButton.getHeight());
            } else if (restOfTabWidth > 8) {
                // give a little padding
                deltaX = _currentTabBounds.width - _closeButton.getWidth() - 4;
            } else {
            	deltaX = restOfTabWidth / 2;
            }

            int buttonX = _currentTabBounds.x + deltaX;
            // Centred vertically, but never placed above y = 0 of this pane.
            int buttonY = Math.max(0, _currentTabBounds.y +
                    ((_currentTabBounds.height - _closeButton.getHeight()) / 2));

            // Add to the layered pane just in case the tabbed pane is scrolled
            // to prevent any clipping issues.
            JRootPane rootPane = SwingUtilities.getRootPane(this);
            // Until the pane is in a root pane, nothing is shown. The button is added to the popup
            // layer once, and its position is converted into layered-pane coordinates.
            if (rootPane != null) {
                JLayeredPane layeredPane = rootPane.getLayeredPane();
                if (_closeButton.getParent() == null) {
                    layeredPane.add(_closeButton, JLayeredPane.POPUP_LAYER);
                }
                Point location = SwingUtilities.convertPoint(this, buttonX, buttonY, layeredPane);
                _closeButton.setLocation(location);
                _closeButton.setVisible(true);
            }
        }
	}

	private void checkHideCloseButton(int x, int y) {
        if (_closeButton.getModel().isPressed()) {
            return;
        }
        // Hides only when the point is outside the remembered tab. The mouse position and index go
        // back to their "none" values, so closeTab does nothing until a tab is hovered again.
        if (!_currentTabBounds.contains(x, y)) {
        	hideButton();
            _mouseX = Integer.MIN_VALUE;
            _mouseY = Integer.MIN_VALUE;
            _currentTabIndex = -1;
        }
	}

    private MouseListener _mouseListenerButton;
{
	// This runs during construction, so the button listener exists before setTabsClosable can
	// install it.
	_mouseListenerButton = new CloseTabMouseAdapter(this);
}

    /**
     * The mouse listeners are removed together with nulling the button because their handlers
     * dereference _closeButton.
     */
    private void unprepareClosableTabs() {
        hideButton();
        _currentTabIndex = -1;
        _closeButton.removeActionListener(_closeListener);
        _closeButton.removeMouseListener(_mouseListenerButton);
        _closeButton = null;
        removeMouseListener(_mouseInputListener);
        removeMouseMotionListener(_mouseInputListener);
    }

    private void prepareClosableTabs() {
        addMouseListener(_mouseInputListener);
        addMouseMotionListener(_mouseInputListener);
        Icon hideIcon, hideIconPressed, hideIconRollOver;
        IconLoader iconLoader = IconLoader.getIconLoader();
        // Icons are looked up by name through this class's class loader. An explicit size is set
        // only when both the normal and pressed icons are found.
        hideIcon = iconLoader.get("CloseIcon", "", getClass().getClassLoader());
        hideIconRollOver = iconLoader.get("CloseIconRollOver", "", getClass().getClassLoader());
        hideIconPressed = iconLoader.get("CloseIconPressed", "", getClass().getClassLoader());
        _closeButton = new JButton(hideIcon);
        _closeButton.setFocusable(false);
        _closeButton.setPressedIcon(hideIconPressed);
        _closeButton.setRolloverIcon(hideIconRollOver);
        _closeButton.setMargin(new Insets(0, 0, 0, 0));
        _closeButton.setVisible(false);
        SwingUtil.setToolTipText(_closeButton, "Close this tab");
        _closeButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        if (hideIconPressed != null && hideIcon != null) {
            _closeButton.setSize(hideIcon.getIconWidth(), hideIconPressed.getIconHeight());
        }
        _closeButton.setHorizontalAlignment(SwingConstants.LEFT);
        _closeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	closeTab();
            }
        };
		_closeButton.addActionListener(_closeListener);
		_closeButton.addMouseListener(_mouseListenerButton);
    }


    /**
     * Get the setting of the "CloseTabOnMiddleButtonClick" property.
     * @return Returns <code>true</code> if the CloseTabOnMiddleButtonClick
     *         is set, <code>false</code> otherwise.
     */
    public boolean isCloseOnMiddleButonClick() {
        if (_closeOnMiddleButtonClickAdapter == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set the "CloseTabOnMiddleButtonClick" property. If this property is set,
     * the middle button of the mouse or the scroll wheel will close the clicked
     * tab.
     * @param closeOnMiddleButonClick Set it to <code>true</code> if the
     *                                CloseTabOnMiddleButtonClick should
     *                                be activated, <code>false</code>
     *                                otherwise.
     */
    public void setCloseOnMiddleButonClick(boolean closeOnMiddleButonClick) {
        // A non-null adapter is the state itself, so repeated calls with the same value add or
        // remove no second listener.
        if ((_closeOnMiddleButtonClickAdapter == null) && closeOnMiddleButonClick) {
            _closeOnMiddleButtonClickAdapter = new CloseOnMiddleButtonClickAdapter();
            this.addMouseListener(_closeOnMiddleButtonClickAdapter);
        } else {
            if ((_closeOnMiddleButtonClickAdapter != null) && !closeOnMiddleButonClick) {
                removeMouseListener(_closeOnMiddleButtonClickAdapter);
                _closeOnMiddleButtonClickAdapter = null;
            }
        }
    }

    /**
     * Adapter, that listens for middle button mouse clicks and closes the
     * clicked tab.
     */
    private class CloseOnMiddleButtonClickAdapter extends MouseAdapter {
        /**
         * This is called if the user clicks on one of the mouse button. If this
         * is the middle button of the mouse for the scroll wheel, we close the
         * tab the mouse is over.
         * @param e Is <code>MouseEvent</code> coming from the mouse device.
         */
        public void mouseClicked(MouseEvent e) {
            // react only on the middle button
            if (e.getButton() == MouseEvent.BUTTON2) {
            	// The tab under the pointer is closed. When there is none, nothing is closed.
            	int index = getUI().tabForCoordinate(XTabbedPane.this, e.getX(), e.getY());
            	if (index >= 0) {
            		removeTabAt(index);
            	}
            	hideButton();
            }
        }
    }

    /**
     * Close the tab the mouse is currently over.
     */
    private void closeTab() {
    	if (_currentTabIndex >= 0) {
    		// Re-evaluates at the last mouse position, so the button moves to the tab that is now
    		// under the pointer, or hides.
    		removeTabAt(_currentTabIndex);
    		_currentTabBounds = new Rectangle();
    		checkShowCloseButton();
    	}
    }
    	

    /**
     * Adapter to force checking of the show/hide over the close tab button
     * on mouse exit. On mouse exit, the tabbed pane stops generating events
     * so the underlying button cannot hide itself and something needs
     * to recheck the actual mouse location.
     */
    private static class CloseTabMouseAdapter extends MouseAdapter {
        
    	/**
    	 * The pane is held only weakly. Once it is cleared, events are ignored.
    	 */
    	protected WeakReference _xTabbedPaneReference;
        
    	public CloseTabMouseAdapter(XTabbedPane xTabbedPane) {
        	_xTabbedPaneReference = new WeakReference(xTabbedPane);
        }
        public void mouseExited(MouseEvent e) {
        	// Convert the mouse x and y from the button to the pane coordinates, since this
        	// is for the case where the mouse is exiting the button and would
        	// otherwise have been hidden
            XTabbedPane xTabbedPane = (XTabbedPane) _xTabbedPaneReference.get();
            if (xTabbedPane != null) {
                JButton closeButton = xTabbedPane.getCloseButton();
                Point p = SwingUtilities.convertPoint(closeButton, e.getX(), e.getY(), xTabbedPane);
                xTabbedPane.checkHideCloseButton(p.x, p.y);
            }
        }

        public void mouseReleased(MouseEvent e) {
        	XTabbedPane xTabbedPane = (XTabbedPane) _xTabbedPaneReference.get();
        	if (xTabbedPane != null) {
        		JButton closeButton = xTabbedPane.getCloseButton();
        		Point p = SwingUtilities.convertPoint(closeButton, e.getX(), e.getY(), xTabbedPane);
    			// A release outside the tab hides the button. A release inside re-places it.
    			xTabbedPane.checkHideCloseButton(p.x, p.y);
    			xTabbedPane.checkShowCloseButton(p.x, p.y);
        	}
        }
    }    
    
    /**
     * @return Returns the close button.
     */
    private JButton getCloseButton() {
        return _closeButton;
    }
    

}
