/*
 * Shows layout details of the Swing component under the mouse pointer in a shared info frame. A
 * global mouse-motion listener finds the deepest component at the pointer and copies its class,
 * name, resource id, position, sizes, size hints, insets, border and layout into read-only fields.
 * A global key listener shows or hides the frame and moves the selection to the parent. All state
 * is static and built when the class loads. install() registers the listeners and must be called
 * before anything happens. The mouse listener refreshes the fields whether or not the frame is
 * showing; only parent selection checks _enabled.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.XAbstractAction;
import com.belvidex.openapi.swingx.XDialog;
import com.belvidex.openapi.swingx.XTab;
import com.belvidex.openapi.swingx.XTableLayout;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * A little viewer for the layout information of the component under the mouse.
 * Ctrl+Alt+L toggles the info frame, Ctrl+Alt+Up selects the parent component.
 */
public class LayoutDebugger
{
  /**
   * Copied from the frame's visibility after each toggle; only the Up-arrow parent selection reads
   * it.
   */
  private static boolean _enabled;
  /**
   * Built once at class load and reused, because the toggle disposes it rather than discarding it.
   */
  private static JFrame _debugFrame = new JFrame( "Component Info" );
  /**
   * Last inspected component. The motion listener compares against it by identity, and the Up key
   * climbs from it.
   */
  private static Component _currentComponent;
  
  private static JLabel _classLabel = new JLabel( "Class" );
  private static JLabel _nameLabel = new JLabel( "Name" );
  private static JLabel _resourceLabel = new JLabel( "Resource" );
  private static JLabel _positionLabel = new JLabel( "Position" );
  private static JLabel _currentSizeLabel = new JLabel( "Size" );
  private static JLabel _minimumSizeLabel = new JLabel( "Minimum" );
  private static JLabel _preferredSizeLabel = new JLabel( "Prefered" );
  private static JLabel _maximumSizeLabel = new JLabel( "Maximum" );
  private static JLabel _insetsLabel = new JLabel( "Insets" );
  private static JLabel _borderLabel = new JLabel( "Border" );
  private static JLabel _layoutLabel = new JLabel( "Layout" );
  
  /**
   * Each field comes from createTextField, which makes it 40 columns wide and read-only.
   */
  private static JTextField _classField = createTextField();
  private static JTextField _nameField = createTextField();
  private static JTextField _resourceField = createTextField();
  private static JTextField _positionField = createTextField();
  private static JTextField _currentSizeField = createTextField();
  private static JTextField _minimumSizeField = createTextField();
  private static JTextField _preferredSizeField = createTextField();
  private static JTextField _maximumSizeField = createTextField();
  private static JTextField _insetsField = createTextField();
  private static JTextField _borderField = createTextField();
  private static JTextField _layoutField = createTextField();
  
  /**
   * These show whether a JComponent has an explicit minimum, preferred or maximum size. The static
   * block disables them, so they only display state.
   */
  private static JCheckBox _setMinimumSizeCheckBox = new JCheckBox();
  private static JCheckBox _setPreferredSizeCheckBox = new JCheckBox();
  private static JCheckBox _setMaximumSizeCheckBox = new JCheckBox();

  /**
   * Static field initializers run first in textual order, so every label, field and checkbox
   * already exists when this block lays them out.
   */
  static
  {
    _debugFrame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );

    JPanel contentPane = new JPanel( new XTableLayout( 4, 4 ) );
    contentPane.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );

    addLabelAndField( contentPane, _classLabel, _classField );
    addLabelAndField( contentPane, _nameLabel, _nameField );
    addLabelAndField( contentPane, _resourceLabel, _resourceField );
    addLabelAndField( contentPane, _positionLabel, _positionField );
    addLabelAndField( contentPane, _currentSizeLabel, _currentSizeField );
    addLabelCheckBoxAndField( contentPane, _minimumSizeLabel,
                                           _setMinimumSizeCheckBox,
                                           _minimumSizeField );
    addLabelCheckBoxAndField( contentPane, _preferredSizeLabel,
                                           _setPreferredSizeCheckBox,
                                           _preferredSizeField );
    addLabelCheckBoxAndField( contentPane, _maximumSizeLabel,
                                           _setMaximumSizeCheckBox, 
                                           _maximumSizeField );
    addLabelAndField( contentPane, _insetsLabel, _insetsField );
    addLabelAndField( contentPane, _borderLabel, _borderField );
    addLabelAndField( contentPane, _layoutLabel, _layoutField );
    _debugFrame.setContentPane( contentPane );
    
    // Packing here sizes the frame once, so the first toggle shows it at its preferred size.
    _debugFrame.pack();
    _setMinimumSizeCheckBox.setEnabled( false );
    _setPreferredSizeCheckBox.setEnabled( false );
    _setMaximumSizeCheckBox.setEnabled( false );
  }

  /**
   * Non-editable fields still let the user select and copy the displayed values.
   */
  private static JTextField createTextField()
  {
    JTextField textField = new JTextField( 40 );
    textField.setEditable( false );
    return textField;
  }
  
  /**
   * Wraps the checkbox and field in an inner panel, so the pair goes into the outer grid as one
   * component, just as addLabelAndField adds a single field.
   */
  private static void addLabelCheckBoxAndField( Container container,
                                                Component label,
                                                Component checkbox,
                                                Component field )
  {
    JPanel panel = new JPanel( new XTableLayout( 4, 4 ) );
    panel.add( checkbox, "0 0" );
    panel.add( field, "1 0 1 1 fill center 1 0" );
    
    container.add( label, "0 +" );
    container.add( panel, "+ . 1 1 fill center 1 0" );
  }
  
  private static void addLabelAndField( Container container,
                                        Component label,
                                        Component field )
  {
    container.add( label, "0 +" );
    container.add( field, "+ . 1 1 fill center 1 0" );
  }
  
  private LayoutDebugger()
  {
  }
  
  /**
   * Installs the global key and mouse motion listeners.
   */
  public static void install()
  {
    // An AWTEventListener on the Toolkit sees key events for every component in the application
    // and does not consume them.
    AWTEventListener keyListener = new AWTEventListener()
    {
      public void eventDispatched( AWTEvent event )
      {
        // KEY_EVENT_MASK also delivers released and typed events, so only presses are acted on
        // here.
        if( event.getID() == KeyEvent.KEY_PRESSED )
        {
          KeyEvent keyEvent = (KeyEvent) event;
          int currentModifiers = keyEvent.getModifiersEx();
          int toggleModifiers = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
          int keyCode = keyEvent.getKeyCode();
          boolean isCtrlAlt = ( currentModifiers & 0x280 ) == toggleModifiers;
          if( isCtrlAlt )
          {
            // L works even while disabled, because it is the only way to turn the frame on.
            if( keyCode == KeyEvent.VK_L )
            {
              toggleLayoutDebugGlassPanes();
            } else
            if( _enabled )
            {
              // Each press climbs one level; the parent stays selected only until the next mouse
              // move. That move finds the deepest component again, which differs from the parent.
              if( keyCode == KeyEvent.VK_UP && _currentComponent != null )
              {
                Container parent = _currentComponent.getParent();
                // At a top-level window getParent returns null, so further presses do nothing.
                if( parent != null )
                {
                  updateCurrentComponent( parent );
                }
              }
            }
          }
        }
      }
    };
    Toolkit.getDefaultToolkit()
           .addAWTEventListener( keyListener, AWTEvent.KEY_EVENT_MASK );

    AWTEventListener motionListener = new AWTEventListener()
    {
      public void eventDispatched( AWTEvent event )
      {
        // The cast holds because this listener is registered only for the motion mask, which
        // delivers moved and dragged mouse events.
        MouseEvent mouseEvent = (MouseEvent) event;
        Component component = mouseEvent.getComponent();
        // The coordinates are relative to the event's source component, which is the space
        // getDeepestComponentAt expects.
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();

        Component currentComponent;
        // Returns the innermost visible descendant at that point, the component itself if it has
        // none, or null. Moving over the info frame inspects the frame's own fields.
        currentComponent = SwingUtilities.getDeepestComponentAt( component,
                                                                 x, y );
        // The identity check skips refreshing all fields on every pixel of movement inside the
        // same component.
        if( currentComponent != null && 
            currentComponent != _currentComponent )
        {
          updateCurrentComponent( currentComponent );
        }
      }
    };
    Toolkit.getDefaultToolkit()
           .addAWTEventListener( motionListener, AWTEvent.MOUSE_MOTION_EVENT_MASK );
  }
  
  /**
   * Updates the current component being inspected.
   * 
   * @param component the component to inspect.
   */
  private static void updateCurrentComponent( Component component )
  {
    // Stored first so that the Up key works from this component even if a later line throws.
    _currentComponent = component;
    _classField.setText( component.getClass().toString() );
    _nameField.setText( component.getName() );
    
    // Shown as "bundle, key", or left blank when getResourceId finds none.
    ResourceId resourceId = getResourceId( component );
    String resourceIdText = "";
    if( resourceId != null )
    {
      resourceIdText = resourceId.getBundle() + ", " + resourceId.getKey();
    }
    _resourceField.setText( resourceIdText );
    
    // Sizes are formatted by getSizeText; for example, a 120 by 24 component shows as "120, 24".
    _currentSizeField.setText( getSizeText( component.getSize() ) );
    _minimumSizeField.setText( getSizeText( component.getMinimumSize() ) );
    _preferredSizeField.setText( getSizeText( component.getPreferredSize() ) );
    _maximumSizeField.setText( getSizeText( component.getMaximumSize() ) );
    // getLocation is relative to the parent container, not to the screen.
    _positionField.setText( getPositionText( component.getLocation() ) );

    String borderText = "";
    // The checkboxes are hidden for components that are not JComponents. The border field stays
    // blank for them, while "<null>" means a JComponent with no border.
    if( component instanceof JComponent )
    {
      JComponent jComponent = (JComponent) component;
      Border border = jComponent.getBorder();
      borderText = ( border == null ? "<null>" : border.toString() );
      
      _setMinimumSizeCheckBox.setVisible( true );
      _setMinimumSizeCheckBox.setSelected( jComponent.isMinimumSizeSet() );
      _setPreferredSizeCheckBox.setVisible( true );
      _setPreferredSizeCheckBox.setSelected( jComponent.isPreferredSizeSet() );
      _setMaximumSizeCheckBox.setVisible( true );
      _setMaximumSizeCheckBox.setSelected( jComponent.isMaximumSizeSet() );
    } else
    {
      _setMinimumSizeCheckBox.setVisible( false );
      _setPreferredSizeCheckBox.setVisible( false );
      _setMaximumSizeCheckBox.setVisible( false );
    }
    _borderField.setText( borderText );
    
    String layoutText = "";
    String insetsText = "";
    // Every JComponent is a Container, so layout and insets are blank only for plain AWT
    // components that are not containers.
    if( component instanceof Container )
    {
      Container container = (Container) component;
      LayoutManager layoutManager = container.getLayout();
      layoutText = ( layoutManager == null ? "<null>" : layoutManager.toString() );
      Insets insets = container.getInsets();
      insetsText = ( insets == null ? "<null>" : insets.toString() );
    }
    _layoutField.setText( layoutText );
    _insetsField.setText( insetsText );
  }
  
  /**
   * Evaluates the ResourceId of labels, buttons bound to an
   * XAbstractAction, dialogs and tabs.
   * 
   * @param component the component.
   * @return the ResourceId, or <code>null</code>.
   */
  private static ResourceId getResourceId( Component component )
  {
    // The order matters: a JLabel or AbstractButton is never checked as an XDialog or XTab. A
    // button whose action is not an XAbstractAction skips the else branch and returns null.
    if( component instanceof JLabel )
    {
      JLabel label = (JLabel) component;
      ResourceId resourceId = SwingFactory.getLabelResourceId( label );
      return resourceId;
    } else 
    if( component instanceof AbstractButton )
    {
      AbstractButton abstractButton = (AbstractButton) component;
      Action action = abstractButton.getAction();
      if( action instanceof XAbstractAction )
      {
        XAbstractAction xAbstractAction = (XAbstractAction) action;
        ResourceId resourceId = xAbstractAction.getResourceId();
        return resourceId;
      }
    } else
    {
      if( component instanceof XDialog )
      {
        XDialog xDialog = (XDialog) component;
        ResourceId resourceId = xDialog.getResourceId();
        return resourceId;
      } else
      if( component instanceof XTab )
      {
        XTab xTab = (XTab) component;
        ResourceId resourceId = xTab.getResourceId();
        return resourceId;
      }
    }
    return null;
  }
  
  /**
   * Formats width then height, so Dimension(300, 200) becomes "300, 200".
   */
  private static String getSizeText( Dimension size )
  {
    return "" + size.width + ", " + size.height;
  }
  
  private static String getPositionText( Point point )
  {
    return "" + point.x + ", " + point .y;
  }
  
  /**
   * Shows or disposes the component info frame.
   */
  private static void toggleLayoutDebugGlassPanes()
  {
    // Disposing releases the native window. A later setVisible(true) re-creates it, and the fields
    // keep their last text.
    if( _debugFrame.isVisible() )
    {
      _debugFrame.dispose();
    } else
    {
      _debugFrame.setVisible( true );
    }
    // Set after showing or disposing, so _enabled matches the frame's state once this returns.
    _enabled = _debugFrame.isVisible();

    Frame[] frames = Frame.getFrames();
    for( int i=0; i<frames.length; i++ )
    {
      Frame frame = frames[ i ];
      if( frame instanceof JFrame )
      {
      }
    }
    
  }
}
