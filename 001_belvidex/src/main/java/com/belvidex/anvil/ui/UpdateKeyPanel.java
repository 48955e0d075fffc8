/*
 * Swing wizard page that checks the user owns a qualifying earlier license before an update or
 * upgrade key is accepted. The constructor derives the upgrade requirements from the key, then
 * builds the widgets and lays them out; the introduction text is filled from those requirements.
 * Three grouped radio buttons pick how to prove ownership: search standard locations, search a
 * chosen directory, or paste a key. doNext runs the chosen search through UpdateKeySearcher or
 * checkProvidedKey, shows an error dialog and returns null when nothing qualifies, and otherwise
 * returns a fresh WizardExchangeObject so the wizard can move on.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManagerImpl;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.RegistrationWizardPanel;
import com.belvidex.anvil.kernel.UpdateKeySearcher;
import com.belvidex.anvil.kernel.UpgradeRequirements;
import com.belvidex.anvil.kernel.WizardExchangeObject;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.openapi.swingx.ComponentResources;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.XTableLayout;
import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.ProductEdition;
import com.belvidex.poseidon.util.ProductVersion;
import com.belvidex.poseidon.util.Utils;
import com.belvidex.swingx.UiConstants;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * Wizard page that demands proof of a qualifying earlier license. It is only built for update or
 * upgrade keys; its state is the widgets plus the immutable requirements derived from the key.
 */
public class UpdateKeyPanel extends JPanel implements RegistrationWizardPanel
{
  private static final Logger LOGGER = Logger.getLogger("com.belvidex.anvil.ui.UpdateKeyPanel");
  //------------------------------------------------------------
  // instance variables
  //------------------------------------------------------------
  private JRadioButton _wellKnowPositionCheckBox;
  private JRadioButton _searchInDirCheckBox;
  private JRadioButton _provideUpKeyCheckBox;
  private JTextField _searchInDirTextField;
  private JLabel _introductionLabel;
  private AbstractButton _searchInDirButton;
  private Dialog _owner;

  /** the entered serial number */
  private LicenseKey _serialNumber;

  private JFileChooser _jDirectoryDialog;

  private JScrollPane _provideUpKeyTextAreaScrollPane;

  private JTextArea _provideUpKeyTextArea;

  private Border _disabledBorder;

  /**
   * Derived once in the constructor from the serial number; drives the introduction text, the
   * config directories searched and the final requirement check in checkProvidedKey.
   */
  public final UpgradeRequirements _upgradeRequirements;

  /**
   * Passed to KeyManagerTab.proveLicenseKey for every edition checked; defaults to true and is
   * public, so callers can switch it before doNext runs.
   */
  public boolean _withGui = true;

  public UpdateKeyPanel(Dialog owner, LicenseKey serialNumber)
  {
    super(new XTableLayout(5, 5));
    String updateKeyPanelName = getComponentName();
    setName(updateKeyPanelName);
    _owner = owner;
    // licensekey
    _serialNumber = serialNumber;

    // Validation comes before any widget is built, so a wrong key type throws
    // IllegalArgumentException and no half-built panel is left behind.
    boolean isUpdateOrUpgradeKey = LicenseUtils.isUpdateOrUpgradeKey(_serialNumber);
    if(!isUpdateOrUpgradeKey) {
      throw new IllegalArgumentException("Please provide an Update or Upgrade key as argument.");
    }
    // Must be set before createComponents, because setLabelText inside it reads these requirements
    // to fill the introduction label.
    _upgradeRequirements = LicenseUtils.getUpgradeRequirements(_serialNumber);

    createComponents();
    layoutComponents();
  }

  /**
   * Resolves the panel name from the registration resource bundle; static so the same name can be
   * looked up without an instance.
   */
  static String getComponentName()
  {
    String updateKeyPanelName = ComponentResources.retrieveName(RegistrationResourceBundle.updateKeyPanel);
    return updateKeyPanelName;
  }

  private void layoutComponents()
  {
    setBorder(UiConstants.PANEL_OUTER_BORDER);

    // introductinary label
    add(_introductionLabel, "0 + 3 1 left center 1 0");

    //option 1
    add(_wellKnowPositionCheckBox, "0 + 3 1");

    //option 2
    add(_searchInDirCheckBox, "0 + 3 1");
    // A fixed 12 pixel wide spacer in the first column indents the directory field and its button
    // under their radio button.
    add(Box.createRigidArea(new Dimension(12, 0)), "0 +");
    add(_searchInDirTextField, "1 . 1 1 fill center 1 0");
    add(_searchInDirButton, "+ . 1 1 left fill 0 0");

    //option 3
    add(_provideUpKeyCheckBox, "0 + 3 1 left center 0 0");
    add(_provideUpKeyTextAreaScrollPane, "1 + 2 1 fill center 1 0");
  }

  private void createComponents()
  {
    //option 1
    _wellKnowPositionCheckBox = SwingFactory.makeRadioButton(RegistrationResourceBundle.updateKeyWellKnownPositionsCheckBox);
    // The well-known-locations option starts selected, so the dependent field, button and text
    // area start disabled to match.
    _wellKnowPositionCheckBox.setSelected(true);

    //option 2
    // check box to chose search in directory
    _searchInDirCheckBox = SwingFactory.makeRadioButton(RegistrationResourceBundle.updateKeySearchInDirCheckBox);
    // Enables the directory field and chooser button to track this radio button's selection
    // whenever it fires an action.
    _searchInDirCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        boolean selected = _searchInDirCheckBox.isSelected();
        //funktion nicht ein selektierbar wenn checkbox nicht gesetzt ist
        _searchInDirTextField.setEnabled(selected);
        _searchInDirButton.setEnabled(selected);
      }
    });

    //option 3
    // check box to chose provide up key
    _provideUpKeyCheckBox = SwingFactory.makeRadioButton(RegistrationResourceBundle.updateKeyProvideUpKeyCheckBox);
    _provideUpKeyCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        boolean selected = _provideUpKeyCheckBox.isSelected();
        //funktion nicht ein selektierbar wenn checkbox nicht gesetzt ist
        _provideUpKeyTextAreaScrollPane.setEnabled(selected);
        // The scroll bar is shown as needed only while the text area is usable; when disabled it
        // is hidden so the box looks inert.
        int verticalScrollBarPolicy = selected
                                      ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                                      : JScrollPane.VERTICAL_SCROLLBAR_NEVER;
        _provideUpKeyTextAreaScrollPane.setVerticalScrollBarPolicy(verticalScrollBarPolicy);
        _provideUpKeyTextArea.setEnabled(selected);
      }
    });

    // Grouping makes the three options mutually exclusive, so at most one is selected at a time.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(_wellKnowPositionCheckBox);
    buttonGroup.add(_searchInDirCheckBox);
    buttonGroup.add(_provideUpKeyCheckBox);

    // introductonary label
    _introductionLabel =
      SwingFactory.makeLabel(RegistrationResourceBundle.updateKeyIntroductionLabel, null);
    // Relies on the label text being a MessageFormat pattern loaded from the bundle; the
    // placeholders are replaced in place.
    setLabelText();

    // directory text field
    _searchInDirTextField = new JTextField(40);
    _searchInDirTextField.setEditable(true);
    _searchInDirTextField.setEnabled(false);

    // The text field's default border is saved and reused on the scroll pane so the key area and
    // the directory field share one look.
    _disabledBorder = _searchInDirTextField.getBorder();

    ActionListener directoryDialogActionListener = new DirectoryDialogActionListener();
    // search button
    _searchInDirButton = SwingFactory.makeButton(RegistrationResourceBundle.updateKeyChooseDirButton);
    _searchInDirButton.addActionListener(directoryDialogActionListener);
    _searchInDirButton.setMargin(new Insets(1, 1, 1, 1));
    _searchInDirButton.setEnabled(false);

    // provide up key
    _provideUpKeyTextArea = new JTextArea(3, 40);
    _provideUpKeyTextArea.setEnabled(false);
    _provideUpKeyTextAreaScrollPane = new JScrollPane(_provideUpKeyTextArea);
    _provideUpKeyTextAreaScrollPane.setEnabled(false);
    _provideUpKeyTextAreaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    _provideUpKeyTextAreaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    _provideUpKeyTextAreaScrollPane.setBorder(_disabledBorder);

    _jDirectoryDialog = new JFileChooser();
    _jDirectoryDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    _jDirectoryDialog.setMultiSelectionEnabled(false);

  }

  /**
   * Uses the label's current text as the pattern and fills {0} with the required product name, {1}
   * with the required edition's long name and {2} with the version built from the required major
   * version alone. If the license is concurrent, " (Concurrent User)" is added to that version
   * text.
   */
  private void setLabelText()
  {
    String labelText = _introductionLabel.getText();

    String requiredProductName = _upgradeRequirements.getRequiredProductName();
    String requiredProductEditionShortName = _upgradeRequirements.getRequiredProductEditionShortName();
    ProductEdition productEdition = ProductEditionImpl.get(requiredProductEditionShortName);
    Integer requiredApplicationMajorVersion = _upgradeRequirements.getRequiredApplicationMajorVersion();
    ProductVersion productVersion = ProductVersion.createProductVersion(requiredApplicationMajorVersion,
                                                                           null, null, null);
    String concurrent = _upgradeRequirements.isConcurrentLicense() ? " (Concurrent User)" : "";
    String postfix = productVersion.toString() + concurrent;

    labelText = MessageFormat.format(labelText, requiredProductName, productEdition.getLongName(), postfix);
    _introductionLabel.setText(labelText);
  }

  /**
   * Returns null to keep the wizard on this page after showing an error; any non-null result means
   * a qualifying key was found.
   */
  public WizardExchangeObject doNext()
  {
    boolean providedKeySelected = _provideUpKeyCheckBox.isSelected();
    boolean searchInSelected = _searchInDirCheckBox.isSelected();
    boolean wellKnowSelected = _wellKnowPositionCheckBox.isSelected();

    if(!(providedKeySelected || searchInSelected || wellKnowSelected)) {
      UserInfoPanel.showErrorMessage(_owner, RegistrationResourceBundle.updateKeySelectSomething,
                                     RegistrationResourceBundle.updateKeyNoKeyFoundTitle);
      return null;
    }

    // Both the old-style and the current config directory of the required edition are handed to
    // the searcher as candidate locations.
    File oldConfigDirFile = new File(getOldConfigDir());
    File newConfigDirFile = new File(getNewConfigDir());

    UpdateKeySearcher updateKeySearcher = //
      new UpdateKeySearcher(_serialNumber, CommonUtils.getInstallationDirectory(Services.class),
                            new File[]
                              { oldConfigDirFile, newConfigDirFile });

    boolean keyFound = false;

    // search in well known position
    if(wellKnowSelected) {

      try {
        // If no key is found in the well-known position, the searcher then looks for an old key.
        // An IOException only shows a dialog and leaves keyFound false, so it ends in the
        // no-key-found message below.
        keyFound = updateKeySearcher.searchKeyInWellKnownPosition();
        if(!keyFound) {
          keyFound = updateKeySearcher.searchForOldKey();
        }
      }
      catch(IOException e) {
        openErrorFileDialog(Localizer.localize(RegistrationResourceBundle.updateKeyErrorOpenFileLocation), e);
      }
    }

    // search in provided directory
    if(searchInSelected) {
      // look if previous key is found
      if(!keyFound) {
        String directory = _searchInDirTextField.getText();
        File directoryFile = new File(directory);
        try {
          // The text field's raw text is used as typed; an empty field becomes a File with an
          // empty path and is passed on as is.
          keyFound = updateKeySearcher.searchForOldKeyInDirectory(directoryFile);
        }
        catch(IOException e) {
          openErrorFileDialog(Localizer.localize(RegistrationResourceBundle.updateKeyErrorOpenFileLocation), e);
        }
      }
    }

    // provide up key to activate
    if(providedKeySelected) {
      if(!keyFound) {
        String asciiKey = _provideUpKeyTextArea.getText();
        keyFound = checkProvidedKey(asciiKey);
      }
    }
    
    
    if(!keyFound) {
      // Reached when the selected option finds no key or an IOException interrupts it.
      UserInfoPanel.showErrorMessage(this, RegistrationResourceBundle.updateKeyNoKeyFound, RegistrationResourceBundle.updateKeyNoKeyFoundTitle);
      return null;
    }

    return new WizardExchangeObject();
  }

  /**
   * @return Returns the old config dir.
   */
  String getOldConfigDir()
  {
    return Utils.getPoseidon2ConfigDir(_upgradeRequirements.getRequiredProductEditionShortName());
  }

  /**
   * @return Returns the config dir.
   */
  String getNewConfigDir()
  {
    return Utils.getConfigDir(_upgradeRequirements.getRequiredProductEditionShortName());
  }

  /**
   * @return <code>true</code> if key is verified, <code>false</code> otherwise.
   */
  boolean checkProvidedKey(String asciiKey)
  {
    LicenseKey correctLicenseKey = KeyManagerTab.decryptLicenseKeyAndShowMessageOnError(this, asciiKey,
                                                                                        true);

    // check if key is able to prove this license key
    // consistent check
    ProductEdition[] applicationEditions = LicenseUtils.getApplicationEditions(correctLicenseKey);
    Integer majorRelease = LicenseUtils.getMajorRelease(correctLicenseKey);
    ProductVersion productVersion = ProductVersion.createProductVersion(majorRelease, null, null, null);

    boolean licenseCorrect = false;
    ProductEdition applicationEdition;
    // Tries each edition named by the pasted key and stops at the first one that proves valid for
    // the allowed key types and its major release. An empty edition array skips the loop and
    // yields false.
    for(int i = 0; i < applicationEditions.length && !licenseCorrect; i++) {
      applicationEdition = applicationEditions[i];
      licenseCorrect = KeyManagerTab.proveLicenseKey(this, correctLicenseKey,
                                                     new KeyType[]
                                                       { KeyType.SERIAL_NUMBER, KeyType.FINAL, KeyType.SERVER_CONCURRENT },
                                                     applicationEdition, productVersion, _withGui);
    }

    if(licenseCorrect) {
      LicenseKey licenseKey = _serialNumber;
      // A pasted key with the same database id as the key being activated never counts; only a
      // different key that meets the upgrade requirements returns true.
      if(licenseKey.getDbId() != correctLicenseKey.getDbId()) {
        
        // check that the two keys archive update requirements
        boolean keyIsAciveUpdateRequirements =
          KeyManagerImpl.isKeyAchievingUpdateRequirements(correctLicenseKey, _upgradeRequirements);
        return keyIsAciveUpdateRequirements;

      }
    }
    return false;
  }

  /**
   * Nothing is needed from the previous wizard step; all state comes from the constructor.
   */
  public void doInit(WizardExchangeObject wizardExchangeObject)
  {
    // not used
  }

  /**
   * Will open a Dialog representing an IOException to the specified file.
   * 
   * @param selectedFile
   * @param e1
   */
  private void openErrorFileDialog(File selectedFile, IOException e1)
  {
    String errorMessage = Localizer.localize(RegistrationResourceBundle.updateKeyErrorOpenFileLocation);
    errorMessage += "\n" + selectedFile;
    openErrorFileDialog(errorMessage, e1);
  }

  /**
   * Appends the localized system-message heading and the exception's message after a blank line,
   * then shows a modal error dialog over this panel.
   */
  private void openErrorFileDialog(String errorMessage, IOException e1)
  {
    String systemMessage = Localizer.localize(RegistrationResourceBundle.updateKeyErrorOpenFileLocationSystemMessage);
    String errorMessageTitle = Localizer.localize(RegistrationResourceBundle.updateKeyErrorOpenFileLocationTitle);
    errorMessage += "\n\n" + systemMessage + "\n" + e1.getMessage();
    JOptionPane.showMessageDialog(this, errorMessage, errorMessageTitle, JOptionPane.ERROR_MESSAGE);
  }

  //------------------------------------------------------------
  // inner classes
  //------------------------------------------------------------
  private class DirectoryDialogActionListener implements ActionListener
  {

    /**
     * Opens the directory-only chooser over the owner dialog and, on approval, writes the chosen
     * directory's canonical path into the search field.
     */
    public void actionPerformed(ActionEvent e)
    {
      int result = _jDirectoryDialog.showOpenDialog(_owner);
      if(result == JFileChooser.APPROVE_OPTION) {
        // set selected directory into text field
        File selectedFile = _jDirectoryDialog.getSelectedFile();
        try {
          _searchInDirTextField.setText(selectedFile.getCanonicalPath());
        }
        catch(IOException e1) {
          // getCanonicalPath can throw IOException; the failure is logged with the selected file
          // and shown to the user, and the text field keeps its previous text.
          LOGGER.error(selectedFile, e1);
          openErrorFileDialog(selectedFile, e1);
        }
      }
    }
  }
}
