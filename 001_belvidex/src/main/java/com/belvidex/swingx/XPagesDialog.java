/*
 * Builds and drives a tabbed settings dialog made of XPage objects. Callers add pages with
 * addPage, grouped by tab id, then call createDialog once, which builds one XPagesPanel per tab
 * plus a button for each non-null OK, Apply or Cancel id, and then call show. OK and Apply first
 * validate every page in add order and, only if all pass, push UI values into the model with
 * fromUi; Cancel calls fromUiCancel. Every way of closing disposes all pages and then the window,
 * and select moves the tabbed pane and a panel's label to a given page.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XAbstractAction;
import com.belvidex.openapi.swingx.XDialog;
import com.belvidex.openapi.swingx.XTab;
import com.belvidex.openapi.swingx.XTabbedPane;
import com.belvidex.openapi.swingx.XTableLayout;
import com.belvidex.poseidon.util.CollectionFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class XPagesDialog
{
   private static final Logger LOGGER =
	      Logger.getLogger("com.belvidex.swingx.XPagesDialog");

   private ResourceId _titleResourceId;
   private ResourceId _okButtonResourceId;
   private ResourceId _applyButtonResourceId;
   private ResourceId _cancelButtonResourceId;

   private XDialog _dialog;
   private XTabbedPane _settingsTabbedPane;

   /**
    * Tab id to the list of its pages in add order; filled by addPage and read once by createDialog
    * to build the tabs.
    */
   private Map _allPagesTabs = CollectionFactory.createHashMap();
   /**
    * Every page in add order, across all tabs; validation, apply, cancel, refresh and dispose all
    * walk this list.
    */
   private List _allPages = CollectionFactory.createArrayList();
   /**
    * Tab id to the XPagesPanel built for it in createDialog; select uses it to find a page's
    * label.
    */
   private Map _allPagesPanels = CollectionFactory.createHashMap();
   private JLabel _messageLabel;

   public XPagesDialog(ResourceId titleResourceId,
         ResourceId okButtonResourceId, ResourceId applyButtonResourceId, ResourceId cancelButtonResourceId)
   {
      _titleResourceId = titleResourceId;
      _okButtonResourceId = okButtonResourceId;
      _applyButtonResourceId = applyButtonResourceId;
      _cancelButtonResourceId = cancelButtonResourceId;
   }

   /**
    * Only the first call builds anything; later calls with either owner type do nothing, so tabs
    * reflect the pages added before that first call.
    */
   public void createDialog(Dialog owner, boolean modal)
   {
      if (_dialog == null)
      {
         _dialog = new XDialog(owner, _titleResourceId, modal);
         createDialog();
      }
   }

   public void createDialog(Frame owner, boolean modal)
   {
      if (_dialog == null)
      {
         _dialog = new XDialog(owner, _titleResourceId, modal);
         createDialog();
      }
   }

   /**
    * With commitChanges the OK path runs and the dialog closes only if every page validates;
    * otherwise the cancel path runs and always closes. Does nothing before createDialog.
    */
   public void hide(boolean commitChanges)
   {
	   if (_dialog != null)
	   {
	      if (commitChanges)
	      {
	    	  handleOkButton();
	      }
	      else
	      {
	    	  handleCancelButton();
	      }
	   }
   }

   private void createDialog()
   {
      // One row with as many columns as buttons and 4-pixel gaps, so the buttons share the width
      // equally.
      JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 4, 0));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
      if (_okButtonResourceId != null)
      {
         XAbstractAction action = new XAbstractAction(_okButtonResourceId)
         {
            public void actionPerformed(ActionEvent e)
            {
               handleOkButton();
            }
         };
         AbstractButton button = SwingFactory.makeButton(action);
         buttonPanel.add(button);
         // As the default button, OK is triggered by Enter.
         _dialog.setDefaultButton((JButton)button);
      }
      if (_applyButtonResourceId != null)
      {
         XAbstractAction action = new XAbstractAction(_applyButtonResourceId)
         {
            public void actionPerformed(ActionEvent e)

            {
               handleApplyButton();
            }
         };
         AbstractButton button = SwingFactory.makeButton(action);
         buttonPanel.add(button);
      }
      if (_cancelButtonResourceId != null)
      {
         XAbstractAction action = new XAbstractAction(_cancelButtonResourceId)
         {
            public void actionPerformed(ActionEvent e)
            {
               handleCancelButton();
            }
         };
         AbstractButton button = SwingFactory.makeButton(action);
         ActionListener cancelAction = new ActionListener()
         {
           public void actionPerformed(ActionEvent e)
           {
              handleCancelButton();
           }
         };
         // Escape anywhere in the focused window runs the same cancel path as the button.
         button.registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
         buttonPanel.add(button);
      }

      _settingsTabbedPane = new XTabbedPane();

      Set allTabResourseIds = _allPagesTabs.keySet();
      Iterator iterAllTabs = allTabResourseIds.iterator();

      while (iterAllTabs.hasNext())
      {
         ResourceId resourceId = (ResourceId)iterAllTabs.next();
         XPagesPanel newPagesPanel = new XPagesPanel();
         List pages = CollectionFactory.createArrayList();

         newPagesPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
         Collection allPagesForTab = (Collection) _allPagesTabs.get(resourceId);
         Iterator iterAllPages = allPagesForTab.iterator();
         while (iterAllPages.hasNext())
         {
            XPage page = (XPage) iterAllPages.next();
            pages.add(page);
            newPagesPanel.addPage(page);
         }
         // Kept so select can reach this tab's panel later.
         _allPagesPanels.put(resourceId, newPagesPanel);
         _settingsTabbedPane.addTab(resourceId, newPagesPanel);
      }

      _messageLabel = new JLabel();
      _messageLabel.setForeground(Color.red);

      JPanel contentPane = new JPanel(new XTableLayout());
      contentPane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
      contentPane.add(_settingsTabbedPane,   "0 0 2 1 fill fill 1 1");
      contentPane.add(_messageLabel,         " 0 + 1 1 left center 0 0");
      contentPane.add(buttonPanel,           "+ . 1 1 right center 0 0");

      // Window closing is routed to closeDialog, which disposes the pages; this path calls neither
      // fromUi nor fromUiCancel.
      _dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      _dialog.addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            closeDialog();
         }
      });

      _dialog.setContentPane(contentPane);
   }

   public void show()
   {
	   show(null);
   }

   /**
    * Requires createDialog to have run, since the dialog is dereferenced directly. An already
    * showing dialog is left as is; otherwise it is packed and then centred for a null location or
    * placed at the given point.
    */
   public void show(Point location)
   {
	   if (!isDialogActive())
	   {
		  _dialog.pack();
		  if (location == null)
	         SwingUtil.centerOnScreen(_dialog);
		  else
			  _dialog.setLocation(location);
	      _dialog.setVisible(true);
	   }
   }

   /**
    * Appends the page to its tab's list, creating the list on first use of that tab id; adding a
    * page twice makes it appear and be validated twice.
    */
   public void addPage(XPage page, ResourceId tabResourceId)
   {
      Collection pagesForTab;
      if (_allPagesTabs.containsKey(tabResourceId))
         pagesForTab = (Collection)_allPagesTabs.get(tabResourceId);
      else
      {
         pagesForTab = CollectionFactory.createArrayList();
         _allPagesTabs.put(tabResourceId, pagesForTab);
      }

      pagesForTab.add(page);
      _allPages.add(page);
   }

   /**
    * Each page's RuntimeException is logged rather than thrown, so one failing page cannot stop
    * the others or the window dispose.
    */
   private void closeDialog()
   {
      Iterator iterAllPages = _allPages.iterator();
      while (iterAllPages.hasNext())
      {
         XPage page = (XPage)iterAllPages.next();
         try
         {
            page.disposeComponent();
         }
         catch (RuntimeException e)
         {
        	 LOGGER.error(e);
         }
      }
      _dialog.dispose();
   }

   /**
    * OK is Apply followed by closing, and only when Apply reports that every page validated.
    */
   private void handleOkButton()
   {
      boolean canClose = handleApplyButton();
      if (canClose)
      {
         closeDialog();
      }
   }

   /**
    * A null message is ignored; the label exists only once createDialog has run.
    */
   public void setMessageText(String message)
   {
		if (message != null)
			_messageLabel.setText(message);
   }
   
   /**
    * Returns false and changes no model when a page fails validation: that page's error message is
    * shown and its page selected. Otherwise the message is cleared, fromUi runs on every page in
    * add order with exceptions logged, and true is returned even if some fromUi threw.
    */
   private boolean handleApplyButton()
   {
      XPage invalidPage = validateSettings();
      if (invalidPage != null)
      {
    	  String errorMessage = invalidPage.getErrorMessage();
    	  _messageLabel.setText(errorMessage);
         select(invalidPage);
         return false;
      }
      else
      {
    	  _messageLabel.setText("");
         Iterator iterAllPages = _allPages.iterator();
         while (iterAllPages.hasNext())
         {
            XPage page = (XPage)iterAllPages.next();
            try
            {
               page.fromUi();
            }
            catch (RuntimeException e)
            {
            	LOGGER.error(e);
            }
         }
         return true;
      }
   }

   /**
    * Returns the first page whose fromUiValid is false, or null. A page that throws is logged and
    * treated as passing. For pages A, B, C where B returns false, B is returned and C is never
    * checked.
    */
   private XPage validateSettings()
   {
      Iterator iterAllPages = _allPages.iterator();
      while (iterAllPages.hasNext())
      {
         XPage page = (XPage)iterAllPages.next();
         try
         {
            boolean valid = page.fromUiValid();
            if (!valid)
               return page;
         }
         catch (RuntimeException e)
         {
            LOGGER.error(e);
         }
      }
      return null;
   }

   /**
    * Every page gets fromUiCancel, each failure logged, before the dialog is closed and disposed.
    */
   private void handleCancelButton()
   {
      Iterator iterAllPages = _allPages.iterator();
      while (iterAllPages.hasNext())
      {
         XPage page = (XPage)iterAllPages.next();
         try
         {
            page.fromUiCancel();
         }
         catch (RuntimeException e)
         {
        	 LOGGER.error(e);
         }
      }
      closeDialog();
   }

   /**
    * Stand-alone demo: two pages are put on one tab and shown in a modal dialog over a frame that
    * exits the program when closed.
    */
   public static void main(String[] args)
   {
      Toolkit.getDefaultToolkit().setDynamicLayout(true);
      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      JComponent panelA = new JPanel(new BorderLayout());
      panelA.add(new JCheckBox("huhu"), BorderLayout.NORTH);
      panelA.add(new JCheckBox("huschelbuschelba"), BorderLayout.SOUTH);
      XPage pageA = new XPage(new ResourceId("", "honoulu"), panelA)
      {
         public void disposeComponent()
         {
         }

         public void toUi()
         {
         }

         public void fromUi()
         {
         }
      };

      JComponent panelB = new JPanel(new BorderLayout());
      panelB.add(new JCheckBox("optional option settings"), BorderLayout.NORTH);
      panelB.add(new JTextArea("huschelbuschelba"), BorderLayout.CENTER);
      XPage pageB = new XPage(new ResourceId("", "hawai"), panelB)
      {
         public void disposeComponent()
         {
         }

         public void toUi()
         {
         }

         public void fromUi()
         {
         }
      };

      frame.setBounds(200,200,300,400);
      frame.setVisible(true);

      XPagesDialog dialog = new XPagesDialog(
            new ResourceId("", "title"),
            new ResourceId("", "ok"),
            new ResourceId("", "apply"),
            new ResourceId("", "cancel"));
      dialog.addPage(pageA, new ResourceId("", "project"));
      dialog.addPage(pageB, new ResourceId("", "project"));
      dialog.createDialog(frame, true);
      dialog.show();
   }

   /**
    * Pushes model values into every page's UI; unlike the other loops, an exception here is not
    * caught and stops the remaining pages.
    */
   public void refreshPages()
   {
      Iterator iterAllPages = _allPages.iterator();
      while (iterAllPages.hasNext())
      {
         XPage page = (XPage)iterAllPages.next();
         page.toUi();
      }
   }

   /**
    * Selects the specified page.
    *
    * @param toDisplayResourceId A resource ID of an existing page.
    * @param tabResourceId The resource ID of the tab, the page is in. If the ID is <code>null</code>, all tabs will be
    *                 searched for the page.
    * @param subTabResourceId The resource ID of the sub tab, the page is in. If the ID is <code>null</code>,
    * no specific sub tab will be selected.
    */
   public void select(ResourceId toDisplayResourceId, ResourceId tabResourceId,
		   ResourceId subTabResourceId)
   {
	   // With a tab id, the tab is selected only if a child of the tabbed pane carries that id;
	   // the label for the page is then set to the sub tab, and if the panel has no such label the
	   // tab is still selected.
	   if (tabResourceId != null)
	   {
		   XPagesPanel pagesPanel = (XPagesPanel) _allPagesPanels.get(tabResourceId);

		   Component[] components = _settingsTabbedPane.getComponents();
		   JComponent toSelectComponent = null;
	   
		   for (int iterComponents = 0; iterComponents < components.length; iterComponents++)
		   {
		       // The cast expects every child of the tabbed pane to be an XTab.
		       XTab tab = (XTab) components[iterComponents];
		       ResourceId resourceId = tab.getResourceId();
		       if (resourceId.equals(tabResourceId))
		       {
		    	   toSelectComponent = tab;
		    	   break;
		       }
		   }
		   if (toSelectComponent != null)
		   {
		       _settingsTabbedPane.setSelectedComponent(toSelectComponent);
		       XPagesPanel.OptionLabel optionalLabel = pagesPanel.getOptionalLabel(toDisplayResourceId);
		       if (optionalLabel != null)
		    	   optionalLabel.setStateSelected(subTabResourceId);
		   }
	   }
	   else
	   {
		   // Without a tab id every tab panel is searched; each panel holding a label for the page
		   // selects its tab, so if several do, the last one visited stays selected.
		   Set allTabResourceIds = _allPagesPanels.keySet();
		   Iterator iterAllPages = allTabResourceIds.iterator();
		   while (iterAllPages.hasNext())
		   {
			   ResourceId aTabResourceId = (ResourceId)iterAllPages.next();
			   XPagesPanel pagesPanel = (XPagesPanel) _allPagesPanels.get(aTabResourceId);

		       XPagesPanel.OptionLabel optionalLabel = pagesPanel.getOptionalLabel(toDisplayResourceId);
		       if (optionalLabel != null)
		       {
			       Component[] components = _settingsTabbedPane.getComponents();
			       JComponent toSelectComponent = null;

				   for (int iterComponents = 0; iterComponents < components.length; iterComponents++)
				   {
				       XTab tab = (XTab) components[iterComponents];
				       ResourceId resourceId = tab.getResourceId();
				       if (resourceId.equals(aTabResourceId))
				       {
				    	   toSelectComponent = tab;
				    	   break;
				       }
				   }
		    	   _settingsTabbedPane.setSelectedComponent(toSelectComponent);
		    	   optionalLabel.setStateSelected(subTabResourceId);
		       }
		   }
	   }
   }

   /**
    * Searches all tabs, using the page's group id as the id to display and its sub-group id as the
    * sub tab.
    */
   public void select(XPage page)
   {
	   select(page.getGroupResourceId(), null, page.getSubGroupResourceId());
   }

   /**
    * True only while the dialog is on screen; needs createDialog to have run.
    */
   public boolean isDialogActive()
   {
       return _dialog.isShowing();
   }

   public void bringToFront()
   {
	   _dialog.toFront();
   }

}
