package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.configuration.Configuration;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.swingx.UiConstants;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Modal Yes/No/Cancel dialog with a "do not ask again" check box whose state is stored in the
 * configuration.
 */
public final class XConfirmationDialog extends XDialog {
  private Object _message;
  private Object[] _options; //Buttons

  private JTextArea _messageTextArea;
  /**
   * Static, so the value is shared by all instances. A button action sets it and showConfirmDialog
   * reads it after show returns. Closing the window without a button leaves CANCEL_OPTION, which
   * showConfirmDialog sets before show.
   */
  private static int _value = JOptionPane.CANCEL_OPTION;

  private AbstractButton _cancelButton;
  private AbstractButton _noButton;
  private AbstractButton _yesButton;

  private JCheckBox _checkBox;

  private final String _configurationKey;

  private void updateContent(Object message, final String title, final String donotAskMessage) {
    _messageTextArea.setText(message.toString());
    setTitle(title);
    _checkBox.setText(donotAskMessage);

    // Modal, so show() in showConfirmDialog blocks until a button hides the dialog.
    setModal(true);
    setSize(800, 600);
    pack();
  }

  private XConfirmationDialog(final Frame parentFrame, final String configurationKey) {
    super(parentFrame);
    _configurationKey = configurationKey;

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    createComponents();
    layoutComponents();
  }

  @SuppressWarnings("serial")
  private void createComponents() {
    // create components
    _messageTextArea = new JTextArea(5, 20);
    _checkBox = new JCheckBox();
    _checkBox.setSelected(false);
    // Matching the check box background makes the text area look like a label.
    _messageTextArea.setBackground(_checkBox.getBackground());

    // These actions use the ResourceId constructor and are therefore registered with
    // XAbstractAction.
    final XAbstractAction cancelAction = new XAbstractAction(new ResourceId("null", "Cancel")) {
      public void actionPerformed(final ActionEvent event) {
        _value = JOptionPane.CANCEL_OPTION;
        hide();
      }
    };
    _cancelButton = SwingFactory.makeButton(cancelAction);

    final XAbstractAction yesAction = new XAbstractAction(new ResourceId("null", "Yes")) {
      public void actionPerformed(final ActionEvent event) {
        _value = JOptionPane.YES_OPTION;
        final Configuration configuration = Services.getInstance().getConfiguration();
        // The check box state is stored only on Yes; No and Cancel leave the configuration
        // unchanged.
        configuration.putBoolean(_configurationKey, _checkBox.isSelected());
        hide();
      }
    };
    _yesButton = SwingFactory.makeButton(yesAction);

    final XAbstractAction noAction = new XAbstractAction(new ResourceId("null", "No")) {
      public void actionPerformed(final ActionEvent event) {
        _value = JOptionPane.NO_OPTION;
        hide();
      }
    };
    _noButton = SwingFactory.makeButton(noAction);
  }

  private void layoutComponents() {
    final JPanel contentPane = new JPanel(new XTableLayout(5, 5));
    contentPane.setBorder(UiConstants.PANEL_OUTER_BORDER);

    //Icon
    final JLabel jLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
    contentPane.add(jLabel, "0 + 1 1 center center");

    //Label for user message
    contentPane.add(_messageTextArea, "+ . 3 1 center center");

    //Checkbox for donotAskMessage
    contentPane.add(_checkBox, "0 + 4 1 center center");

    //Buttons
    final JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 4, 0));
    buttonPanel.add(_yesButton);
    buttonPanel.add(_noButton);
    buttonPanel.add(_cancelButton);
    contentPane.add(buttonPanel, ". + 4 1 center center");

    setContentPane(contentPane);
  }

  /**
   * Shows a modal Yes/No/Cancel dialog with a "do not ask again" check box. On Yes the state of
   * the check box is stored under the configuration key.
   *
   * @return  JOptionPane.YES_OPTION, NO_OPTION or CANCEL_OPTION
   */
  public static int showConfirmDialog(final Component parentComponent, final Object message,
      final String title, final String configurationKey, final String donotAskMessage) {
    // The owner is the frame that contains parentComponent, or null if parentComponent is null.
    final XConfirmationDialog xConfirmationDialog =
      new XConfirmationDialog(parentComponent == null ? null
        : JOptionPane.getFrameForComponent(parentComponent), configurationKey);
    xConfirmationDialog.updateContent(message, title, donotAskMessage);
    SwingUtil.centerOnScreen(xConfirmationDialog);
    _value = JOptionPane.CANCEL_OPTION;
    xConfirmationDialog.show();
    // Runs only after the modal show() has returned, so the dialog is released once a choice is
    // made.
    xConfirmationDialog.dispose();
    return _value;
  }
}
