/*
 * Builds a two-part settings view: a scrollable column of clickable group labels on the left and,
 * on the right, the page of the selected group. A page with no sub group is stored and shown as
 * is. Pages that share a group with sub groups are gathered into one bottom-tabbed XTabbedPane per
 * group. Selecting a label resets every other label, swaps the shown component and records it in
 * _currentPage. The custom layout sizes only two children: the label scroll pane and the current
 * page.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.XTab;
import com.belvidex.openapi.swingx.XTabbedPane;
import com.belvidex.poseidon.util.CollectionFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

public class XPagesPanel extends JPanel {

	private static final Logger LOGGER = Logger.getLogger(XPagesPanel.class);

	/**
	 * Group ids in the order their labels were added; removal uses this index to pick which label
	 * to select next.
	 */
	private final List _resourceIds = CollectionFactory.createArrayList();
	private final Map _resourceId2Label = CollectionFactory.createHashMap();
	/**
	 * Each value is either the page component itself (no sub group) or a List of XPage (grouped
	 * pages), so readers check the type before using it.
	 */
	private final Map _resourceId2Page = CollectionFactory.createHashMap();
	/**
	 * Holds entries only for groups whose pages have sub groups.
	 */
	private final Map _resourceId2TabbedPane = CollectionFactory.createHashMap();

	private final LabelPanel _labelPanel = new LabelPanel();
	private JScrollPane _labelPanelScrollPane;

	/**
	 * A blank page shown while nothing is selected; it is never put into the maps, so layout
	 * sizing ignores it.
	 */
	private final XPage _emptyPage = new XPage(new ResourceId(
			"Default", "Empty"), new JPanel());
	/**
	 * Always one of the two children the layout places; selection and removal replace it together
	 * with the child component.
	 */
	private XPage _currentPage;

	private static final int INSET = 6;

	public XPagesPanel() {
		super();

		setLayout(new XPagesPanelLayout());

		_labelPanelScrollPane = new JScrollPane(_labelPanel);

		// A null background makes the label panel take its parent's colour, here the white
		// viewport.
		_labelPanel.setBackground(null);
		_labelPanelScrollPane.getViewport().setBackground(Color.WHITE);

		add(_labelPanelScrollPane);
		// The panel starts showing the empty page, so the first addPage selects its label.
		add(_emptyPage.getComponent());
		_currentPage = _emptyPage;
	}

	/**
	 * Returns null for an id that has no label.
	 */
	public OptionLabel getOptionalLabel(ResourceId resourceId) {
		return (OptionLabel) _resourceId2Label.get(resourceId);
	}

	/**
	 * A new label is made on every call, but it joins the label column only when its group is new.
	 */
	public void addPage(XPage xPage) {
		ResourceId groupResourceId = xPage.getGroupResourceId();
		ResourceId subGroupResourceId = xPage.getSubGroupResourceId();
		JComponent page = xPage.getComponent();

		OptionLabel optionLabel = new OptionLabel(groupResourceId);

		// a page without sub group gets its own label
		if (subGroupResourceId == null) {
			_labelPanel.addOptionLabel(optionLabel);
			_resourceIds.add(groupResourceId);
			_resourceId2Label.put(groupResourceId, optionLabel);
			_resourceId2Page.put(groupResourceId, page);
		} else {
			List pagesList;
			XTabbedPane tabbedPane;

			// List.contains compares with equals, so equal ids from different objects count as one
			// group.
			boolean resourceIdIncluded = _resourceIds.contains(groupResourceId);

			// a new group gets a label and a new tabbed view
			if (!resourceIdIncluded) {
				_labelPanel.addOptionLabel(optionLabel);
				_resourceIds.add(groupResourceId);
				_resourceId2Label.put(groupResourceId, optionLabel);

				pagesList = CollectionFactory.createArrayList();
				_resourceId2Page.put(groupResourceId, pagesList);

				tabbedPane = new XTabbedPane();
				tabbedPane.setTabPlacement(SwingConstants.BOTTOM);

				_resourceId2TabbedPane.put(groupResourceId, tabbedPane);
			} else {
				pagesList = (List) _resourceId2Page.get(groupResourceId);
				tabbedPane = (XTabbedPane) _resourceId2TabbedPane.get(groupResourceId);
			}

			pagesList.add(xPage);
			tabbedPane.addTab(subGroupResourceId, page);
		}

		// the first page added is set to "selected"
		if (_currentPage == _emptyPage) {
			// Selecting the label also replaces _currentPage, so no later page added is
			// auto-selected.
			optionLabel.setStateSelected();
		}
	}

	public void removePage(ResourceId resourceId) {
		removePage(resourceId, null);
	}

	public void removePage(ResourceId groupResourceId,
			ResourceId subGroupResourceId) {
		// The group lookup uses equals; an unknown group is logged and ignored.
		int indexOfPage = _resourceIds.indexOf(groupResourceId);
		boolean pageExists = indexOfPage >= 0;

		if (!pageExists) {
			LOGGER.error("No page found with resource id: " + groupResourceId);
			return;
		}

		if (subGroupResourceId == null) {
			removeLabelAndPage(indexOfPage, groupResourceId);
		} else {
			// The group must have been added with sub groups, because the stored value is cast to
			// List here.
			List xPagesList = (List) _resourceId2Page.get(groupResourceId);

			Iterator iterXPages = xPagesList.iterator();
			while (iterXPages.hasNext()) {
				XPage xPage = (XPage) iterXPages.next();

				ResourceId oldSubGroupResourceId = xPage.getSubGroupResourceId();
				// Only the first page with an equal sub group id is removed.
				if (oldSubGroupResourceId.equals(subGroupResourceId)) {
					iterXPages.remove();
					// the page's tab is the XTab that addTab wrapped around it
					((XTabbedPane) _resourceId2TabbedPane.get(groupResourceId)).remove(xPage.getComponent().getParent());
					break;
				}
			}

			// Removing the last sub page of a group also drops its label, its list and its tabbed
			// pane.
			if (xPagesList.isEmpty()) {
				removeLabelAndPage(indexOfPage, groupResourceId);
			}
		}
	}

	/**
	 * Drops the group from every map and from the label column, then fixes the selection if the
	 * removed group was shown.
	 */
	private void removeLabelAndPage(int indexOfPage,
			ResourceId groupResourceId) {
		_resourceIds.remove(indexOfPage);

		OptionLabel optionLabel = (OptionLabel) _resourceId2Label.remove(groupResourceId);
		_resourceId2Page.remove(groupResourceId);
		_resourceId2TabbedPane.remove(groupResourceId);

		_labelPanel.removeOptionLabel(optionLabel);

		// Ids are compared by identity here, matching the id object stored in _currentPage.
		if (groupResourceId == _currentPage.getGroupResourceId()) {
			// The label that moves into the freed index is selected. For ids [A, B, C], removing B
			// at 1 selects C. Removing C at 2 leaves size 2, nothing is selected and the empty
			// page is shown.
			if (indexOfPage < _resourceIds.size()) {
				ResourceId newResourceId = (ResourceId) _resourceIds.get(indexOfPage);
				OptionLabel newOptionLabel = (OptionLabel) _resourceId2Label.get(newResourceId);
				// The old page component is not removed here because setSelected removes
				// _currentPage's component before adding the new one.
				newOptionLabel.setStateSelected();
			} else {
				remove(_currentPage.getComponent());
				add(_emptyPage.getComponent());
				_currentPage = _emptyPage;
				revalidate();
				repaint();
			}
		}
	}

	/**
	 * One clickable group label. A normal click traces as: enter sets mouse-over (hover colour,
	 * line border), press arms it (selected colour, not selected), release while _mouseOver is
	 * still true selects it.
	 */
	public class OptionLabel extends JPanel {

		private boolean _mouseOver;
		private boolean _mouseDown;
		private boolean _mouseSelected;
		/**
		 * Kept in a field so the same listener instance stays attached for the label's lifetime.
		 */
		private final MouseListener _mouseListener;

		private ResourceId _resourceId;

		public OptionLabel(ResourceId resourceId) {
			super(new BorderLayout());

			_resourceId = resourceId;

			JLabel label = SwingFactory.makeLabel(_resourceId, null);

			setBackground(DEFAULT_BACKGROUND);
			label.setBackground(DEFAULT_BACKGROUND);
			add(label, BorderLayout.CENTER);

			_mouseListener = new MouseAdapter() {

				public void mouseEntered(MouseEvent e) {
					if (!_mouseSelected) {
						setStateMouseOver();
					}
				}

				public void mouseExited(MouseEvent e) {
					if (!_mouseSelected) {
						setStateDefault();
					}
				}

				public void mousePressed(MouseEvent e) {
					if (!_mouseSelected) {
						setStateArmed();
					}
				}

				// Releasing after the pointer left reverts to default, so dragging off a label
				// cancels the click.
				public void mouseReleased(MouseEvent e) {
					_mouseDown = false;

					if (_mouseOver) {
						setStateSelected();
					} else {
						setStateDefault();
					}
				}

			};

			addMouseListener(_mouseListener);

			setBorder(EMPTY_BORDER);
		}

		/**
		 * Does nothing while already selected, so a repeated click does not rebuild the page.
		 */
		public void setStateSelected() {
			if (!_mouseSelected) {
				_mouseSelected = true;
				setBackground(SELECTED_BACKGROUND);
				setBorder(SELECTED_BORDER);
				setSelected(this);
			}
		}

		/**
		 * Unlike the other overload, this always calls setSelected, so a sub tab can be chosen in
		 * the group already shown.
		 */
		public void setStateSelected(ResourceId toSelectSubTab) {
			if (!_mouseSelected) {
				_mouseSelected = true;
				setBackground(SELECTED_BACKGROUND);
				setBorder(SELECTED_BORDER);
			}
			setSelected(this, toSelectSubTab);
		}

		private void setStateArmed() {
			setBackground(SELECTED_BACKGROUND);
			_mouseDown = true;
			_mouseSelected = false;
		}

		private void setStateDefault() {
			setBackground(DEFAULT_BACKGROUND);
			setBorder(EMPTY_BORDER);
			_mouseOver = false;
			_mouseSelected = false;
		}

		private void setStateMouseOver() {
			setBackground(_mouseDown ? SELECTED_BACKGROUND : MOUSE_OVER_BACKGROUND);
			setBorder(SELECTED_BORDER);
			_mouseOver = true;
		}

		/**
		 * Every other label goes back to default first, so at most one label looks selected after
		 * the call.
		 */
		private void setSelected(OptionLabel optionLabel) {
			Collection optionLabels = _resourceId2Label.values();

			Iterator iterator = optionLabels.iterator();
			while (iterator.hasNext()) {
				OptionLabel otherOptionLabel = (OptionLabel) iterator.next();
				if (otherOptionLabel != optionLabel) {
					otherOptionLabel.setStateDefault();
				}
			}

			ResourceId currentPageGroupResourceId = _currentPage.getGroupResourceId();

			// Identity comparison: the shown XPage carries this label's own id object when the
			// group is already displayed.
			if (_resourceId == currentPageGroupResourceId) {
				return;
			}

			JComponent currentPageComponent = _currentPage.getComponent();
			XPagesPanel.this.remove(currentPageComponent);

			// A JComponent value is a single page; otherwise the group is shown through its tabbed
			// pane.
			Object object = _resourceId2Page.get(_resourceId);
			JComponent newPage;
			if (object instanceof JComponent) {
				newPage = (JComponent) object;
			} else {
				newPage = (XTabbedPane) _resourceId2TabbedPane.get(_resourceId);
			}

			XPagesPanel.this.add(newPage);

			// A new XPage wraps the shown component so removal and layout can find it via
			// _currentPage.
			XPage xPage = new XPage(_resourceId, newPage);
			_currentPage = xPage;

			XPagesPanel.this.revalidate();
			XPagesPanel.this.repaint();
		}
		
		/**
		 * Same as setSelected above, but it also picks the tab whose XTab id equals
		 * subTabResourceId.
		 */
		private void setSelected(
				OptionLabel optionLabel,
				ResourceId subTabResourceId) {
			
			Collection optionLabels = _resourceId2Label.values();

			Iterator iterator = optionLabels.iterator();
			while (iterator.hasNext()) {
				OptionLabel otherOptionLabel = (OptionLabel) iterator.next();
				if (otherOptionLabel != optionLabel) {
					otherOptionLabel.setStateDefault();
				}
			}

			ResourceId currentPageGroupResourceId = _currentPage.getGroupResourceId();

			// If the group is already shown and no sub tab is asked for, this returns early.
			if (_resourceId == currentPageGroupResourceId && subTabResourceId == null) {
				return;
			}

			JComponent currentPageComponent = _currentPage.getComponent();
			XPagesPanel.this.remove(currentPageComponent);

			Object object = _resourceId2Page.get(_resourceId);
			JComponent newPage;
			if (object instanceof JComponent) {
				newPage = (JComponent) object;
			} else {
				JComponent toSelectTab = null;
				
				XTabbedPane xTabbedPane = (XTabbedPane)_resourceId2TabbedPane.get(_resourceId);
				
				if (subTabResourceId != null) {
					Component components[] = xTabbedPane.getComponents();
					
					for (int iterComponents = 0; iterComponents < components.length; iterComponents++) {
						// Every child of the tabbed pane is cast to XTab, matching how addTab
						// wraps each page.
						XTab tab = (XTab)components[iterComponents];
						ResourceId resourceId = tab.getResourceId();
						if (resourceId.equals(subTabResourceId)) {
							toSelectTab = tab;
							break;
						}
					}
				}
				
				// If no tab matches, the tabbed pane keeps whichever tab it had selected.
				if (toSelectTab != null) {
					xTabbedPane.setSelectedComponent(toSelectTab);
				}
				
				newPage =  xTabbedPane;
			}

			XPagesPanel.this.add(newPage);

			XPage xPage = new XPage(_resourceId, newPage);
			_currentPage = xPage;

			XPagesPanel.this.revalidate();
			XPagesPanel.this.repaint();
		}

	}

	/**
	 * Holds the labels; as a Scrollable it keeps its preferred size inside the viewport, so scroll
	 * bars appear once the labels outgrow it.
	 */
	private static class LabelPanel extends JPanel implements Scrollable {

		/**
		 * Zero rows and one column: labels stack vertically, one per row, all of equal height.
		 */
		private final JPanel _labelInnerPanel = new JPanel(new GridLayout(0, 1));

		public LabelPanel() {
			super(new BorderLayout());

			_labelInnerPanel.setBorder(BorderFactory.createEmptyBorder(INSET,
					INSET, INSET, INSET));

			// Placing the grid at NORTH keeps the labels at the top at their preferred height
			// instead of stretching them.
			add(_labelInnerPanel, BorderLayout.NORTH);

			_labelInnerPanel.setBackground(null);
		}

		/**
		 * No revalidate here; callers rely on a later layout pass to show the new label.
		 */
		private void addOptionLabel(OptionLabel optionLabel) {
			_labelInnerPanel.add(optionLabel);
		}

		public void removeOptionLabel(OptionLabel optionLabel) {
			_labelInnerPanel.remove(optionLabel);
			revalidate();
			repaint();
		}

		/**
		 * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
		 */
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		/**
		 * @see javax.swing.Scrollable#getScrollableBlockIncrement(Rectangle,int, int)
		 */
		public int getScrollableBlockIncrement(Rectangle visibleRect,
											   int orientation,
											   int direction) {
			// Scrolls 50 pixels per page step and 10 per unit step.
			return 50;
		}

		/**
		 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
		 */
		public boolean getScrollableTracksViewportHeight() {
			// Not tracking the viewport height or width lets the panel grow past the visible area
			// and scroll.
			return false;
		}

		/**
		 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
		 */
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		/**
		 * @see javax.swing.Scrollable#getScrollableUnitIncrement(Rectangle, int,int)
		 */
		public int getScrollableUnitIncrement(Rectangle visibleRect,
											  int orientation,
											  int direction) {
			return 10;
		}

	}

	/**
	 * Keeps no per-component state; it reads the enclosing panel's fields on every call.
	 */
	private class XPagesPanelLayout implements LayoutManager2 {

		/**
		 * @see java.awt.LayoutManager2#addLayoutComponent(Component, Object)
		 */
		public void addLayoutComponent(Component comp, Object constraints) {
			// nothing to do
		}

		/**
		 * @see java.awt.LayoutManager#removeLayoutComponent(Component)
		 */
		public void removeLayoutComponent(Component comp) {
			// nothing to do
		}

		/**
		 * @see java.awt.LayoutManager#addLayoutComponent(String, Component)
		 */
		public void addLayoutComponent(String name, Component comp) {
			// nothing to do
		}

		/**
		 * @see java.awt.LayoutManager2#getLayoutAlignmentX(Container)
		 */
		public float getLayoutAlignmentX(Container target) {
			return 0;
		}

		/**
		 * @see java.awt.LayoutManager2#getLayoutAlignmentY(Container)
		 */
		public float getLayoutAlignmentY(Container target) {
			return 0;
		}

		/**
		 * @see java.awt.LayoutManager#preferredLayoutSize(Container)
		 */
		public Dimension preferredLayoutSize(Container container) {
			// List values are skipped here; grouped pages are measured through their tabbed panes
			// in the second loop.
			Collection allPages = _resourceId2Page.values();
			double maxWidth = 0;
			double maxHeight = 0;

			// collect the largest preferred page size
			Iterator iterAllPages = allPages.iterator();
			while (iterAllPages.hasNext()) {
				Object object = iterAllPages.next();
				if (object instanceof JComponent) {
					JComponent page = (JComponent) object;

					Dimension newPreferredSize = page.getPreferredSize();

					double newHeight = newPreferredSize.getHeight();
					double newWidth = newPreferredSize.getWidth();

					if (newHeight > maxHeight) {
						maxHeight = newHeight;
					}

					if (newWidth > maxWidth) {
						maxWidth = newWidth;
					}
				}
			}

			Collection allTabbedPages = _resourceId2TabbedPane.values();
			Iterator iterAllTabbedPages = allTabbedPages.iterator();
			while (iterAllTabbedPages.hasNext()) {
				JComponent page = (JComponent) iterAllTabbedPages.next();

				Dimension newPreferredSize = page.getPreferredSize();

				double newHeight = newPreferredSize.getHeight();
				double newWidth = newPreferredSize.getWidth();

				if (newHeight > maxHeight) {
					maxHeight = newHeight;
				}

				if (newWidth > maxWidth) {
					maxWidth = newWidth;
				}
			}

			Dimension panelPreferredSize = new Dimension();

			panelPreferredSize.setSize(maxWidth, maxHeight);

			Dimension labelsPreferredSize = _labelPanelScrollPane.getPreferredSize();

			Insets insets;

			// Without a border the insets count as zero.
			if (getBorder() != null) {
				insets = getBorder().getBorderInsets(container);
			} else {
				insets = new Insets(0, 0, 0, 0);
			}

			// With labels 120x300, largest page 400x250 and no border, width is 120+6+400 = 526
			// and height is max(300,250) = 300.
			int width = labelsPreferredSize.width + INSET
					+ panelPreferredSize.width + insets.left + insets.right;

			int height = Math.max(labelsPreferredSize.height,
					panelPreferredSize.height)
					+ insets.top + insets.bottom;

			return new Dimension(width, height);
		}

		/**
		 * @see java.awt.LayoutManager2#maximumLayoutSize(Container)
		 */
		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		/**
		 * @see java.awt.LayoutManager2#invalidateLayout(Container)
		 */
		public void invalidateLayout(Container target) {
			// nothing to do
		}

		/**
		 * @see java.awt.LayoutManager#layoutContainer(Container)
		 */
		public void layoutContainer(Container container) {
			Dimension size = container.getSize();
			int containerHeight = size.height;
			int containerWidth = size.width;

			Dimension labelsPreferredSize = _labelPanelScrollPane.getPreferredSize();
			int labelsWidth = labelsPreferredSize.width;

			// the label size may be greater than the available size so we add
			// to the label width the width of the scrollbar
			if (labelsPreferredSize.height > containerHeight) {
				// With labels 120 wide and 500 tall in a 400-tall panel and a 17-wide scroll bar,
				// the label column becomes 137 wide.
				labelsWidth += _labelPanelScrollPane.getVerticalScrollBar().getPreferredSize().width;
			}

			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;

			Border border = getBorder();
			if (border != null) {
				Insets insets = border.getBorderInsets(container);
				left = insets.left;
				top = insets.top;
				right = insets.right;
				bottom = insets.bottom;
			}

			// Clamped to zero so a border larger than the panel gives no negative height.
			int height = Math.max(0, containerHeight - top - bottom);

			_labelPanelScrollPane.setBounds(left, top, labelsWidth, height);

			JComponent currentPageComponent = _currentPage.getComponent();
			// Continuing the example with a 600-wide panel and no border, the page starts at x =
			// 143 and is 600-137-6 = 457 wide, clamped to zero.
			currentPageComponent.setBounds(left + labelsWidth + INSET, top, Math.max(0, containerWidth
					- left - labelsWidth
					- INSET - right), height);
		}

		/**
		 * @see java.awt.LayoutManager#minimumLayoutSize(Container)
		 */
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

	}

	private static final Border LINE_BORDER = BorderFactory.createLineBorder(
			new Color(0x0A, 0x23, 0x6E));

	private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(
			INSET, INSET, INSET, INSET);

	private static final Border EMPTY_BORDER1 = BorderFactory.createEmptyBorder(
			INSET - 1, INSET - 1, INSET - 1, INSET - 1);

	/**
	 * One line pixel plus five empty pixels equals EMPTY_BORDER's six, so label text does not
	 * shift when a label is selected.
	 */
	private static final Border SELECTED_BORDER = BorderFactory.createCompoundBorder(
			LINE_BORDER, EMPTY_BORDER1);

	/**
	 * Null makes a label inherit its parent's background.
	 */
	private static final Color DEFAULT_BACKGROUND = null;

	private static final Color MOUSE_OVER_BACKGROUND = new Color(0xB4, 0xBE,
			0xD6);

	private static final Color SELECTED_BACKGROUND = new Color(0x82, 0x91, 0xBE);

}
