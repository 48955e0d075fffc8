package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.Geometry;
import com.belvidex.swingx.InputBlocker;
import com.belvidex.swingx.MessageFrame;

import foxtrot.Job;
import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Static Swing helpers: screen geometry, sizing, scrolling, and dialog wrappers that always show
 * their dialog on the event dispatch thread.
 */
public class SwingUtil {
  private static final Logger LOGGER = Logger.getLogger("com.belvidex.openapi.swingx.SwingUtil");

  private SwingUtil() {
  }

  /**
   * Centers a window on the screen containing the center of its parent, if the window has a
   * parent, otherwise on the primary screen.
   * 
   * @param   window  the window that should be centered. Should not be null.
   */
  public static void centerOnScreen(final Window window) {
    centerOnScreen(window, 0.5f, 0.5f);
  }

  /**
   * Centers a window with a fixed screen location within the screen on which it will be visible
   * 
   * @param   window  the window to be centered. Should not be null.
   * @param   percX   the percent width controlling where a window should be placed horizontally.
   *                  Percent of 0 puts the window on the left side of the screen. 1.0 puts the
   *                  window on the right side.
   * @param   percY   the percent height controlling where a window should be placed vertically. 0
   *                  places the window so its top border is on the top of the screen. 1.0 places
   *                  the window so its bottom border is on the bottom of the screen.
   */
  public static void centerOnScreen(final Window window, final float percX, final float percY) {
    final Container windowParent = window.getParent();
    final Rectangle screenBounds;

    if (windowParent == null) {
      screenBounds = getPrimaryScreenBounds();
    } else {
      final int parentWidth = windowParent.getWidth();
      final int parentHeight = windowParent.getHeight();
      // The parent's center in its own coordinates. Converting it to screen coordinates picks the
      // screen showing the parent's center, even on multi-monitor setups.
      final Point parentPoint = new Point(parentWidth / 2, parentHeight / 2);
      SwingUtilities.convertPointToScreen(parentPoint, windowParent);
      // false removes the screen insets, so the window is placed inside the usable area and not
      // under a task bar.
      screenBounds = getScreenBounds(parentPoint.x, parentPoint.y, false);
    }

    final int screenX = screenBounds.x;
    final int screenY = screenBounds.y;
    final int screenWidth = screenBounds.width;
    final int screenHeight = screenBounds.height;
    final int windowWidth = window.getWidth();
    final int windowHeight = window.getHeight();
    // For a screen at x=0 with width 1920, a window 800 wide and percX 0.5: 0 + 0.5 * (1920 - 800)
    // = 560.
    int x = (int) (screenX + percX * (screenWidth - windowWidth));
    int y = (int) (screenY + percY * (screenHeight - windowHeight));

    // The minimum is applied before the maximum. For a window wider than the screen, the maximum
    // wins and the left edge stays on screen. For example, screen width 1024 and window 1200 give
    // 0 + 1024 - 1200 = -176 from min, then 0 from max.
    x = Math.min(x, screenX + screenWidth - windowWidth); //The resulting window does not exceed on the screen
    y = Math.min(y, screenY + screenHeight - windowHeight); //The resulting window does not exceed on the screen
    x = Math.max(x, screenX); //The resulting window does not exceed on the screen
    y = Math.max(y, screenY); //The resulting window does not exceed on the screen

    window.setLocation(x, y);
  }

  /**
   * Determines the largest preferred size of the components and, if there is more than one
   * component, sets it as preferred size of all of them.
   * 
   * @param  components  List of components to which the perferred and maximum size will be set
   * 
   */
  public static void makePreferSameSize(final JComponent[] components) {
    final Dimension maxPreferredSize = new Dimension(0, 0);

    // scan for the largest preferred size
    for (int componentIndex = 0; componentIndex < components.length; componentIndex++) {
      final JComponent component = components[componentIndex];
      // Clearing any size set by an earlier call lets getPreferredSize report the natural size
      // again, so repeated calls can shrink as well as grow.
      component.setPreferredSize(null);
      component.setMaximumSize(null);

      final Dimension preferredSize = component.getPreferredSize();
      maxPreferredSize.width = Math.max(maxPreferredSize.width, preferredSize.width);
      maxPreferredSize.height = Math.max(maxPreferredSize.height, preferredSize.height);
    }

    // set maxmum and preffered size
    if (components.length > 1) {
      for (int componentIndex = 0; componentIndex < components.length; componentIndex++) {
        final JComponent component = components[componentIndex];
        component.setPreferredSize(maxPreferredSize);

        final Dimension maximumSize = component.getMaximumSize();
        // enlarge the maximum size if it is smaller than the common preferred size
        final int maximumWidth = Math.max(maximumSize.width, maxPreferredSize.width);
        final int maximumHeight = Math.max(maximumSize.height, maxPreferredSize.height);
        // The maximum size is replaced only when it had to grow, so a larger existing maximum is
        // kept.
        if ((maximumWidth != maximumSize.width) || (maximumHeight != maximumSize.getHeight())) {
          component.setMaximumSize(new Dimension(maximumWidth, maximumHeight));
        }
      }
    }
  }

  /**
   * Wrapper to show a ConfirmDialog in the EventDispatchThread.<p>
   * 
   * From the JavaDoc: This method returns an integer indicating the option selected by the user.
   * However, if the dialog is closed by the system via the Close button on the dialog window, the
   * value CLOSED_OPTION is returned instead. </p>
   */
  public static int showConfirmDialog(Component parentComponent, Object message,
      String title, int optionType, int messageType, Icon icon) {
    final int[] result = { JOptionPane.CLOSED_OPTION };
    // On the event dispatch thread the dialog is shown directly. invokeAndWait throws an Error
    // when called from that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType,
          messageType, icon);
      return result[0];
    }

    try {
      // Blocks the calling thread until the dialog is closed.
      SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title,
                optionType, messageType, icon);
          }
        });
    } catch (InterruptedException e) {
      LOGGER.error("[SwingUtil]", e);
    } catch (InvocationTargetException e) {
      LOGGER.error("[SwingUtil]", e);
    }

    return result[0];
  }

  /**
   * Wrapper to show a ConfirmDialog in the EventDispatchThread.<p>
   * 
   * From the JavaDoc: This method returns an integer indicating the option selected by the user.
   * However, if the dialog is closed by the system via the Close button on the dialog window, the
   * value CLOSED_OPTION is returned instead. </p>
   */
  public static int showConfirmDialog(Component parentComponent, Object message,
      String title, int optionType, int messageType) {
    // Delegates with the standard JOptionPane dialog. The configuration key and message are
    // unused.
    return showConfirmDialog(parentComponent, message, title, optionType, messageType, true, null,
      null);
  }

  /**
   * Wrapper to show a ConfirmDialog in the EventDispatchThread.<p>
   * 
   * From the JavaDoc: This method returns an integer indicating the option selected by the user.
   * However, if the dialog is closed by the system via the Close button on the dialog window, the
   * value CLOSED_OPTION is returned instead. </p>
   * 
   * @param   useStandartDialog    if true simple JOptionPane.showConfiormDialog is used, otherwise a
   *                               XConfirmataionDialog instance is invoked
   * @param   configurationKey     only used if useStandartDialog is set to false
   * @param   donotAskMessage      only used if useStandartDialog is set to false
   */
  public static int showConfirmDialog(Component parentComponent, Object message, String title,
      int optionType, int messageType, boolean useStandartDialog, String configurationKey,
      String donotAskMessage) {
    final int[] result = { JOptionPane.CLOSED_OPTION };
    // On the event dispatch thread the standard dialog is always used, whatever useStandartDialog
    // says. configurationKey and donotAskMessage are then ignored.
    if (SwingUtilities.isEventDispatchThread()) {
      result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType,
          messageType);
      return result[0];
    }

    try {
      SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            if (useStandartDialog) {
              result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title,
                  optionType, messageType);
            } else { // use own dialog
              result[0] = XConfirmationDialog.showConfirmDialog(parentComponent,
                  message, title, configurationKey, donotAskMessage);
            }
          }
        });
    } catch (InterruptedException e) {
      LOGGER.error("[SwingUtil]", e);
    } catch (InvocationTargetException e) {
      LOGGER.error("[SwingUtil]", e);
    }

    return result[0];
  }

  /**
   * Wrapper to show a ConfirmDialog in the EventDispatchThread.<p>
   * 
   * From the JavaDoc: This method returns an integer indicating the option selected by the user.
   * However, if the dialog is closed by the system via the Close button on the dialog window, the
   * value CLOSED_OPTION is returned instead. </p>
   */
  public static int showConfirmDialog(Component parentComponent, Object message,
      String title, int optionType) {
    final int[] result = { JOptionPane.CLOSED_OPTION };
    if (SwingUtilities.isEventDispatchThread()) {
      result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
      return result[0];
    }

    try {
      SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title,
                optionType);
          }
        });
    } catch (InterruptedException e) {
      LOGGER.error("[SwingUtil]", e);
    } catch (InvocationTargetException e) {
      LOGGER.error("[SwingUtil]", e);
    }

    return result[0];
  }

  /**
   * Wrapper to show a OptionDialog in the EventDispatchThread.<p>
   * 
   * From the JavaDoc: This method returns an integer indicating the option selected by the user.
   * However, if the dialog is closed by the system via the Close button on the dialog window, the
   * value CLOSED_OPTION is returned instead.
   */
  public static int showOptionDialog(Component parentComponent, Object message,
      String title, int optionType, int messageType, Icon icon, Object[] options,
      Object initialValue) {
    final int[] result = { JOptionPane.CLOSED_OPTION };
    if (SwingUtilities.isEventDispatchThread()) {
      result[0] = JOptionPane.showOptionDialog(parentComponent, message, title, optionType,
          messageType, icon, options, initialValue);
      return result[0];
    }

    try {
      SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            result[0] = JOptionPane.showOptionDialog(parentComponent, message, title,
                optionType, messageType, icon, options, initialValue);
          }
        });
    } catch (InterruptedException e) {
      LOGGER.error("[SwingUtil]", e);
    } catch (InvocationTargetException e) {
      LOGGER.error("[SwingUtil]", e);
    }

    return result[0];
  }

  /**
   * Show a modal frame with a message.
   * 
   * @param  parent         The parent frame
   * @param  text           The text to show
   * @param  titleResourceId A titleResourceId key or null
   */
  public static synchronized void showMessageFrame(final JFrame parent, final String text,
      final ResourceId titleResourceId) {
    // Delegates with modal set to true.
    showMessageFrame(parent, text, titleResourceId, true);
  }

  /**
   * Show a frame with a message, on the event dispatch thread.
   * 
   * @param  parent          The parent frame
   * @param  text            The text to show
   * @param  titleResourcId  The titleResourceId key or null
   * @param  modal           Make it modal or show it without effect on the focus
   */
  public static synchronized void showMessageFrame(final Frame parent,
      final String text, final ResourceId titleResourcId, final boolean modal) {
    // Off the event dispatch thread this only queues the frame and returns before it is shown,
    // even when modal is true.
    invokeNowOrLater(new Runnable() {
        public void run() {
          new MessageFrame(parent, text, titleResourcId, modal);
        }
      });
  }

  /**
   * @return  The screen size of the primary display.
   */
  public static Dimension getPrimaryScreenSize() {
    final Rectangle primaryScreenBounds = getPrimaryScreenBounds();
    return new Dimension(primaryScreenBounds.width, primaryScreenBounds.height);
  }

  /**
   * @return  The bounds of the primary screen.
   */
  public static Rectangle getPrimaryScreenBounds() {
    Rectangle screenSize;
    final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    final GraphicsDevice gd = ge.getDefaultScreenDevice();

    // Without a default screen device, an 800x600 area at the origin is used as a fallback.
    if (gd == null) {
      // current system has no display
      screenSize = new Rectangle(0, 0, 800, 600);
    } else {
      final GraphicsConfiguration gc = gd.getDefaultConfiguration();
      final Rectangle bounds = gc.getBounds();

      if (bounds == null) {
        // current graphics adapter does not support bounds
        screenSize = new Rectangle(0, 0, 800, 600);
      } else {
        screenSize = bounds;
      }
    }
    return screenSize;
  }

  /**
   * Places the text as a tool tip for the component. This methods also clears the  tooltip first.
   * 
   * @param  component  The component to set the tool tip text for
   * @param  text       the tool tip text
   */
  public static void setToolTipText(final JComponent component, final String text) {
    // we have to clear the tooltip first; else we do not get any tooltip back
    component.setToolTipText(null);
    component.setToolTipText(text);
  }

  /**
   * Gets the bounds of the screen that contains the given point, or of the screen closest to it
   * if no screen contains it.
   * 
   * @param   x             x coordinate of the point
   * @param   y             y coordinate of the point
   * @param   includeInsets Should the insets of the screen be included in the bounds
   * 
   * @return  The bounds of the found screen, or null if there is no screen.
   */
  public static Rectangle getScreenBounds(final int x, final int y, final boolean includeInsets) {
    final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    final GraphicsDevice[] devices = ge.getScreenDevices();
    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    Rectangle result = null;
    // Start value larger than any real distance, so the first screen checked always becomes the
    // closest so far.
    double distance = Integer.MAX_VALUE;
    for (int i = 0; i < devices.length; i++) {
      final GraphicsDevice device = devices[i];
      final GraphicsConfiguration graphicsConfiguration = device.getDefaultConfiguration();
      final Rectangle bounds = graphicsConfiguration.getBounds();
      // Insets shrink the bounds to the usable area. For example, 0,0,1920,1080 with a bottom
      // inset of 40 becomes 0,0,1920,1040.
      if (!includeInsets) {
        final Insets insets = toolkit.getScreenInsets(graphicsConfiguration);
        bounds.x += insets.left;
        bounds.y += insets.top;
        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.top + insets.bottom;
      }

      // The containment test uses the possibly reduced bounds, so a point on a task bar is not
      // inside them.
      if (bounds.contains(x, y)) {
        // found the one that contains it
        result = bounds;
        break;
      }
      final Point2D closestPoint =
        Geometry.getClosestPointOnRectangle(bounds.x, bounds.y, bounds.width, bounds.height, x, y);
      final double curDistance = Point2D.distance(x, y, closestPoint.getX(), closestPoint.getY());
      if (curDistance < distance) {
        distance = curDistance;
        result = bounds;
      }
    }

    // null only when the environment reports no screen devices.
    return result;
  }

  /**
   * depth first search for a component that is a instance of the class
   * 
   * @param   container treeNode to search
   * @param   clazz     Class to find
   * 
   * @return  the found component or null
   */
  public static Component findComponentByClass(final Container container, final Class clazz) {
    Component result = null;
    // Pre-order depth-first search: the container itself is tested first, then each child subtree
    // in order. The first match wins.
    if (clazz.isInstance(container)) {
      result = container;
    } else {
      final int count = container.getComponentCount();
      for (int i = 0; (result == null) && (i < count); i++) {
        final Component child = container.getComponent(i);
        // Only children that are Containers are searched, so a child that is a plain Component is
        // never matched.
        if (child instanceof Container) {
          result = findComponentByClass((Container) child, clazz);
        }
      }
    }
    return result;
  }

  /**
   * Only the sign of direction matters here; the step size comes from getBlockIncrement.
   */
  public static void scrollByBlock(final JScrollBar scrollbar, final int direction) {
    final int oldValue = scrollbar.getValue();
    final int blockIncrement = scrollbar.getBlockIncrement(direction);
    int delta = blockIncrement * ((direction > 0) ? 1 : -1);
    scrollbar.setValue(oldValue + delta);
  }

  /**
   * Moves by units unit increments. For example, units 3, an increment of 16 and direction -1 give
   * a delta of -48.
   */
  public static void scrollByUnits(final JScrollBar scrollbar, final int direction, final int units) {
    int delta = units;
    if (direction > 0) {
      delta = delta * scrollbar.getUnitIncrement(direction);
    } else {
      // getUnitIncrement() is not symmetric, so the sign is applied here
      delta = -delta * scrollbar.getUnitIncrement(direction);
    }
    final int oldValue = scrollbar.getValue();
    int newValue = oldValue + delta;

    // Check for overflow.
    if ((delta > 0) && (newValue < oldValue)) {
      newValue = scrollbar.getMaximum();
    } else if ((delta < 0) && (newValue > oldValue)) {
      newValue = scrollbar.getMinimum();
    }

    scrollbar.setValue(newValue);
  }

  /**
   * Returns the first screen whose full bounds contain p, or null. Unlike getScreenBounds, there
   * is no nearest-screen fallback.
   */
  public static GraphicsDevice getGraphicsDevice(final Point p) {
    GraphicsDevice result = null;
    final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    final GraphicsDevice[] gs = ge.getScreenDevices();
    for (int j = 0; (result == null) && (j < gs.length); j++) {
      final GraphicsDevice gd = gs[j];
      final GraphicsConfiguration defaultConfiguration = gd.getDefaultConfiguration();
      final Rectangle bounds = defaultConfiguration.getBounds();
      if (bounds.contains(p)) {
        result = gd;
      }
    }
    return result;
  }

  /**
   * Runs synchronously on the event dispatch thread. From any other thread it returns before the
   * runnable has run.
   */
  public static void invokeNowOrLater(final Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
      // give up the synchronized part of the Swing thread
      Thread.yield();
    }
  }

  /**
   * Ad the escape key to be returned also to this button. This is useful especially for dialogs
   * with cancel buttons.
   * 
   * @param  button  the button to which the escape key is to be added
   */
  public static void registerEscapeKeystroke(final AbstractButton button) {
    // WHEN_IN_FOCUSED_WINDOW makes Escape click the button wherever the focus is inside its
    // window. Any existing "do-click" binding of the button is replaced.
    final InputMap inputMap = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap actionMap = button.getActionMap();
    final String clickActionName = "do-click";
    final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    inputMap.put(escapeKeyStroke, clickActionName);
    final AbstractAction clickAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          final AbstractButton button = (AbstractButton) e.getSource();
          button.doClick();
        }
      };
    actionMap.put(clickActionName, clickAction);
  }

  public static void expandCompleteTree(final JTree tree) {
    // The row count is re-read after each expansion, because expanding adds the child rows below.
    // Those rows are reached later in the loop, so the whole tree gets expanded.
    int rowCount = tree.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      tree.expandRow(i);
      rowCount = tree.getRowCount();
    }
  }

  /**
   * Pads an icon with transparent space. For example, a 16x16 icon with all insets 2 gives a 20x20
   * image with the icon drawn at 2,2.
   */
  public static ImageIcon createImageIcon(final Icon icon, final Insets insets) {
    final int width = icon.getIconWidth();
    final int height = icon.getIconHeight();
    final BufferedImage image = new BufferedImage(width + insets.left + insets.right,
        height + insets.top + insets.bottom, BufferedImage.TYPE_INT_ARGB);
    final Graphics graphics = image.getGraphics();
    try {
      icon.paintIcon(null, graphics, insets.left, insets.top);
    } finally {
      graphics.dispose();
    }
    final ImageIcon imageIcon = new ImageIcon(image);
    return imageIcon;
  }

  /**
   * User input is blocked while the job runs and is unblocked again even if it throws. On the
   * event dispatch thread, foxtrot's Worker.post runs the job on another thread while events keep
   * being dispatched. Elsewhere the job runs on the calling thread.
   */
  public static Object executeBlocking(final Job job) {
    InputBlocker.blockEvents(true);
    try {
      Object result;
      if (SwingUtilities.isEventDispatchThread()) {
        result = Worker.post(job);
      } else {
        result = job.run();
      }
      return result;
    } finally {
      InputBlocker.blockEvents(false);
    }
  }

  /**
   * Same as the Job variant, but exceptions thrown by the task reach the caller after input has
   * been unblocked.
   */
  public static Object executeBlocking(final Task task) throws Exception {
    InputBlocker.blockEvents(true);
    try {
      Object result;
      if (SwingUtilities.isEventDispatchThread()) {
        result = Worker.post(task);
      } else {
        result = task.run();
      }
      return result;
    } finally {
      InputBlocker.blockEvents(false);
    }
  }
}
