/*
 * A dialog with an action label, a read-only detail text, a progress bar, an optional cancel
 * button and a log area that stays hidden until the first log line. The constructor only creates
 * components; the first initDialog adds them to the content pane. Later calls swap the label and
 * repack. The showProgressDialog overloads that take text or a ResourceId call initDialog and then
 * center and show the dialog. An init must come before addLogText. The progress methods write to
 * the bar, and JProgressBar clamps values to its range.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XTableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * this class provides a Progressdialog to show the progress of lengthy operations.
 * A client will usually use this class like the following:
 *
 * <pre>
 *
 * // open dialog
 * dialog.showProgressDialog( startText, owner, progressTotal );
 *
 * // repeat every loop
 * dialog.setConcreteText( curProgText );
 * dialog.showProgress( curProgress );
 *
 * // finally
 * dialog.hideProgressDialog();
 * </pre>
 *
 * <br>
 *
 *@see SwingWorker
 *
 */
public class ProgressDialog extends JDialog {

  /**
   * Read when the first initDialog decides whether to add the cancel button, and on each
   * addActionListener call. Changing it later neither adds nor removes the button.
   */
  private boolean _cancelable;
  private JLabel _actionTextLabel;
  private JTextArea _concreteTextArea;
  private JTextArea _logTextArea;

  private JProgressBar _progressBar;
  private AbstractButton _cancelButton;
  private JPanel _progressPanel;
  /**
   * Shared by the detail and log text areas.
   */
  private Font _font = new Font( "dialog", Font.BOLD, 10 );
  private JScrollPane _logTextScrollPane;
  private boolean _componentsAdded;

  public ProgressDialog( Frame owner, ResourceId resourceId ) {
    this( owner, resourceId, false );
  }

  public ProgressDialog( Frame owner, ResourceId resourceId, boolean abortable ) {

    // The title is localized once, here; later locale changes do not update it.
    super( owner, Localizer.localize( resourceId ) );

    _cancelable = abortable;
    _concreteTextArea = new JTextArea();
    // Giving the text areas the dialog background makes them look like labels rather than input
    // fields.
    _concreteTextArea.setBackground( this.getBackground() );
    _concreteTextArea.setFont( _font );
    // Its 8 rows by 80 columns set the preferred size that addLogText grows the dialog to.
    _logTextArea = new JTextArea( 8, 80 );
    _logTextArea.setBackground( this.getBackground() );
    _logTextArea.setFont( _font );
    JPanel contentPane = new JPanel( new XTableLayout( 5, 5 ) );
    contentPane.setBorder( UiConstants.PANEL_OUTER_BORDER );
    setContentPane( contentPane );

    // Created even when the dialog is not cancelable; it is added to the layout only if
    // _cancelable is true at the first init.
    _cancelButton = SwingFactory.makeButton( new ResourceId( "Menu", "Cancel" ) );
    _progressPanel = new JPanel( new FlowLayout() );
    _progressPanel.setMinimumSize( new Dimension( 40, 110 ) );
    _progressBar = new JProgressBar();
    // The maximum comes from initDialog or setMaximum; until then JProgressBar's default of 100
    // applies.
    _progressBar.setMinimum( 0 );
    _progressBar.setMinimumSize( new Dimension( 100, 30 ) );
    _progressBar.setSize( new Dimension( 100, 30 ) );
  }

  /**
   * Listeners given while the dialog is not cancelable are dropped, not stored for later.
   */
  public void addActionListener( ActionListener listener ) {

    if ( _cancelable ) {
      _cancelButton.addActionListener( listener );
    }
  }

  /**
   * Changes only the bar's range; the current value is clamped into it.
   */
  public void setMaximum( int progressMax ) {

      _progressBar.setMaximum( progressMax );
  }

  public void initDialog( String actionText, int progressMax ) {
      JLabel l = new JLabel( actionText );
      initDialogIntern( progressMax, l );
  }

  public void initDialog( ResourceId resourceId, int progressMax ) {
      JLabel l = SwingFactory.makeLabel( resourceId, null );
      initDialogIntern( progressMax, l );
  }

  /**
   * Must run before addLogText, which uses the scroll pane created here. Components are added only
   * on the first call; later calls replace the action label, set the maximum and repack.
   */
  private void initDialogIntern( int progressMax, JLabel l )
    {
        if ( _componentsAdded )
        {
            getContentPane().remove( _actionTextLabel );
            getContentPane().add( l, "0 0" );
        }
        _actionTextLabel = l;
        _progressBar.setMaximum( progressMax );
        _concreteTextArea.setEditable( false );
        if ( !_componentsAdded )
        {
            Container contentPane = this.getContentPane();
            contentPane.add( _actionTextLabel, "0 0" );
            contentPane.add( _concreteTextArea, "0 1 1 1 center fill 1 0" );
            contentPane.add( _progressBar, "0 2 1 1 center center 1 0" );
            if ( _cancelable )
            {
                contentPane.add( _cancelButton, "0 3 1 1 right center 1 0" );
            }
            _logTextScrollPane = new JScrollPane( _logTextArea );
            contentPane.add( _logTextScrollPane, "0 4 1 1 fill fill 1 1" );
            _componentsAdded = true;
        }
        _cancelButton.requestFocus();
        // Every init hides the log again, so a reused dialog starts without the log even though
        // the old log text is kept.
        _logTextScrollPane.setVisible( false );

        pack();
        // Sets a minimum size of 400 by 150; for example, a packed 320 by 120 becomes 400 by 120
        // and then 400 by 150.
        if ( getWidth() < 400 )
        {
            setSize( 400, getHeight() );
        }
        if ( getHeight() < 150 )
        {
            setSize( getWidth(), 150 );
        }
    }

    public String getLogText()
    {
        return _logTextArea.getText();
    }

    /**
     * Requires a prior initDialog, because _logTextScrollPane is null until then.
     */
    public void addLogText( String message )
    {
        _logTextArea.append( message + '\n' );
        // Moving the caret to the end scrolls the log to the newly appended line.
        _logTextArea.setCaretPosition( _logTextArea.getText().length() );
        // The dialog grows only on the first reveal and keeps its center. For example, preferred
        // 600 by 350, actual 400 by 150 at (500, 300) gives deltas of 100 and 100, a new location
        // of (400, 200) and a size of 600 by 350.
        if ( !_logTextScrollPane.isVisible() )
        {
            _logTextScrollPane.setVisible( true );

            Dimension prefSize = this.getPreferredSize();
            Dimension actualSize = getSize();
            Point location = getLocation();
            Rectangle screenBounds = SwingUtil.getScreenBounds( location.x, location.y, false );
            int deltaX = Math.max( 0, prefSize.width - actualSize.width ) / 2;
            int deltaY = Math.max( 0, prefSize.height - actualSize.height ) / 2;
            actualSize.width = Math.max( actualSize.width, prefSize.width );
            actualSize.height = Math.max( actualSize.height, prefSize.height );
            // The clamp keeps the top-left corner at or past the screen bounds' origin. The right
            // and bottom edges are not clamped.
            int xpos = Math.max( screenBounds.x, location.x - deltaX );
            int ypos = Math.max( screenBounds.y, location.y - deltaY );
            setLocation( xpos, ypos );
            this.setSize( actualSize );
            _logTextScrollPane.invalidate();
            invalidate();
            validate();
            repaint();
        }
    }

    public void showProgressDialog( ResourceId resourceId, Component parent, int progressMax )
    {
        initDialog( resourceId, progressMax );
        showProgressDialog( parent );
    }

    public void showProgressDialog( String text, Component parent, int progressMax )
    {
        initDialog( text, progressMax );
        showProgressDialog( parent );
    }


    /**
     * shows the progressDialog
     */
    public void showProgressDialog( Component parent )
    {
        SwingUtil.centerOnScreen( this, 0.5f, 0.25f );
        setVisible( true );
    }

    /**
     * hides and disposes the progressDialog
     */
    public void hideProgressDialog()
    {
        // Components stay in place after dispose, so a later showProgressDialog can show the
        // dialog again.
        setVisible( false );
        dispose();
    }

    /**
     * sets the concrete text (for lengthy operations)
     */
    public void setConcreteText( String concreteText ) {
          _concreteTextArea.setText( concreteText );
          repaint();                                
    }

    /**
     * sets the progress bar value
     */
    public void showProgress( int percent )
    {
        // Unlike setProgressValue, this sets the value even in indeterminate mode. The value is
        // relative to the maximum, not a percentage: with a maximum of 200, 50 fills a quarter.
        _progressBar.setValue( percent );
    }

    public void incProgress( int delataPercent )
    {
        // ignored while the progressbar is indeterminate
        if ( !_progressBar.isIndeterminate() )
        {
            // Clamped to the range; for example, value 90 plus 20 with a maximum of 100 gives 100.
            _progressBar.setValue( _progressBar.getValue() + delataPercent );
        }
    }

    /**
     * sets the progress bar value to the specified.
     * Takes indeterminate state into account.
     * @param value
     */
    public void setProgressValue( int value )
    {
        if ( !_progressBar.isIndeterminate() )
        {
            _progressBar.setValue( value );
        }
    }

    public boolean isCancelable()
    {
        return _cancelable;
    }

    /**
     * resets the progress value to 0 precent
     */
    public void resetProgress()
    {
        _progressBar.setValue( 0 );
    }

    /**
     * Sets the cancelable.
     * @param cancelable The cancelable to set
     */
    public void setCancelable( boolean cancelable )
    {
        _cancelable = cancelable;
    }

    /**
     * Calling this with argument true sets the progressbar to indeterminate mode.
     * @param b
     */
    public void setIndeterminate( boolean b )
    {
        // While true, incProgress and setProgressValue do nothing, but showProgress and
        // resetProgress still set the value.
        _progressBar.setIndeterminate( b );
    }
    
    
}
