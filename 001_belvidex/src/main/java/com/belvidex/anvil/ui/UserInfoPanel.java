/*
 * Builds a wizard page that collects a customer's salutation, name, email, company and country,
 * plus newsletter choices. The constructor fills the combo boxes, prefills every field from the
 * stored application user through setCustomer, then lays the components out on an XTableLayout
 * grid. When the wizard advances, doNext runs validateData, which stops at the first failing
 * check, shows an error dialog and focuses that field. On success doNext saves the built Customer
 * and hands the subscribe and format choices on in a WizardExchangeObject.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.anvil.kernel.RegistrationWizardPanel;
import com.belvidex.anvil.kernel.WizardExchangeObject;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.openapi.swingx.ComponentResources;
import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.XTableLayout;
import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Strings;
import com.belvidex.poseidon.util.TopLevelDomain;
import com.belvidex.swingx.LocaleString;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class UserInfoPanel extends JPanel implements RegistrationWizardPanel {
	/**
	 * Given to the panel through setName in the constructor.
	 */
	public static String NAME = "User Info Panel";
	private JTextField _firstNameField;
	private JTextField _lastNameField;
	private JTextField _companyField;
	private JTextField _emailField;
	private JComboBox _salutationComboBox;
	private JComboBox _countryComboBox;
	private JCheckBox _subscribeCheckBox;
	private JRadioButton _subscribeTextRadioButton;
	private JRadioButton _subscribeHtmlRadioButton;
	/**
	 * Holds the format label and both radio buttons in one sub-panel, added to the main grid as a
	 * single cell.
	 */
	private JPanel _subscribeOptions;
	private JLabel _userInfoLabel;
	private JLabel _infoLabel;
	private JLabel _salutationLabel;
	private JLabel _firstNameLabel;
	private JLabel _lastNameLabel;
	private JLabel _emailLabel;
	private JLabel _companyLabel;
	private JLabel _countryLabel;
	private JLabel _privacyLabel;

	public UserInfoPanel() {
		super(new XTableLayout(5, 5));
		ComponentResources.retrieveName(LicenseResourceBundle.UserPanel);
		setName(NAME);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// The first entry is a LocaleString prompt, not a String, so validateData rejects it if
		// the user leaves it selected.
		List salutations = CollectionFactory.createArrayList();
		salutations.add(new LocaleString(LicenseResourceBundle.UserPanelChooseSalutationLabel));
		LocaleString mr = new LocaleString(LicenseResourceBundle.UserPanelSalutationMr);
		LocaleString ms = new LocaleString(LicenseResourceBundle.UserPanelSalutationMs);
		LocaleString mrs = new LocaleString(LicenseResourceBundle.UserPanelSalutationMrs);
		salutations.add(mr.toString());
		salutations.add(ms.toString());
		String mrsString = mrs.toString();
		// Mrs is added only when its localized text differs from the Mr and Ms text already in the
		// list, so a locale that gives two salutations the same word gets no duplicate entry.
		if (!salutations.contains(mrsString)) {
			salutations.add(mrsString);
		}
		_salutationComboBox = new JComboBox(salutations.toArray());

		_firstNameField = new JTextField(40);
		_lastNameField = new JTextField(40);
		_companyField = new JTextField(40);
		_emailField = new JTextField(40);

		// Holds the order prompt, six common countries, an all-countries heading, then the full
		// list from TopLevelDomain. Both LocaleString entries are non-String objects, so
		// getCountryCode returns null for them and validation fails.
		List countries = CollectionFactory.createArrayList();
		countries.add(new LocaleString(LicenseResourceBundle.UserPanelChooseCountryLabel));
		countries.add(TopLevelDomain.getByDomainName("au").getCountry());
		countries.add(TopLevelDomain.getByDomainName("ca").getCountry());
		countries.add(TopLevelDomain.getByDomainName("fr").getCountry());
		countries.add(TopLevelDomain.getByDomainName("de").getCountry());
		countries.add(TopLevelDomain.getByDomainName("uk").getCountry());
		countries.add(TopLevelDomain.getByDomainName("us").getCountry());
		countries.add(new LocaleString(LicenseResourceBundle.UserPanelAllCountriesLabel));
		String[] allCountries = TopLevelDomain.getAllCountries();
		countries.addAll(Arrays.asList(allCountries));

		_countryComboBox = new JComboBox(countries.toArray());

		_infoLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelInfoLabel, null);
		_salutationLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelSalutationLabel, _salutationComboBox);
		_firstNameLabel =
			SwingFactory.makeLabel(LicenseResourceBundle.UserPanelFirstNameLabel, _firstNameField);
		_lastNameLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelLastNameLabel, _lastNameField);
		_emailLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelEmailLabel, _emailField);

		_subscribeCheckBox = SwingFactory.makeCheckBox(LicenseResourceBundle.UserPanelAnnounceCheckBox);
		// Subscription starts on, with HTML as the preselected format.
		_subscribeCheckBox.setSelected(true);
		// The listener reads the radio button fields only when it fires, so it does no harm that
		// they are still unassigned at this point in the constructor.
		_subscribeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				boolean selected = _subscribeCheckBox.isSelected();
				_subscribeHtmlRadioButton.setEnabled(selected);
				_subscribeTextRadioButton.setEnabled(selected);
			}
		});
		_companyLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelCompanyLabel, _companyField);
		_countryLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelCountryLabel, _countryComboBox);
		_privacyLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelPrivacyPolicy, null);

		_subscribeHtmlRadioButton = SwingFactory.makeRadioButton(LicenseResourceBundle.UserPanelNewsletterHTML);
		_subscribeHtmlRadioButton.setSelected(true);
		JLabel newsletterFormatLabel =
				SwingFactory.makeLabel(LicenseResourceBundle.UserPanelNewsletterFormatLabel, _subscribeHtmlRadioButton);
		_subscribeTextRadioButton = SwingFactory.makeRadioButton(LicenseResourceBundle.UserPanelNewsletterText);

		//Create a ButtonGroup to ensure that only
		//one newsletter option is selected at the same time
		ButtonGroup formatButtonGroup = new ButtonGroup();
		formatButtonGroup.add(_subscribeHtmlRadioButton);
		formatButtonGroup.add(_subscribeTextRadioButton);

		// Style 1 is Font.BOLD, and the size grows by one point, so a 12-point label becomes
		// 13-point bold. Only the labels of fields that validateData requires get this font;
		// company is optional and stays plain.
		Font font = _firstNameLabel.getFont();
		Font boldFont = new Font(font.getName(), 1, font.getSize() + 1);
		_firstNameLabel.setFont(boldFont);
		_lastNameLabel.setFont(boldFont);
		_emailLabel.setFont(boldFont);
		_countryLabel.setFont(boldFont);
		_salutationLabel.setFont(boldFont);

		_userInfoLabel = SwingFactory.makeLabel(LicenseResourceBundle.UserPanelUserInformationLabel, null);
		_userInfoLabel.setFont(boldFont);

		// Set data from the stored application user
		setCustomer(LicenseKeys.getApplicationUser());

		//Create a panel for the Newsletter options
		//so that we can enable/disable all of them at the same time
		_subscribeOptions = new JPanel(new XTableLayout(3, 0));
		_subscribeOptions.add(newsletterFormatLabel, "+ . 1 1 left center");
		_subscribeOptions.add(_subscribeHtmlRadioButton, "+ .");
		_subscribeOptions.add(_subscribeTextRadioButton, "+ .");
		layoutComponents();
	}

	private void layoutComponents() {
		add(_userInfoLabel, "0 + 2 1");
		add(_infoLabel, "0 + 2 1");
		add(_salutationLabel, "0 +");
		add(_salutationComboBox, "+ .");
		add(_firstNameLabel, "0 +");
		add(_firstNameField, "+ . 1 1 fill center 1 0");
		add(_lastNameLabel, "0 +");
		add(_lastNameField, "+ . 1 1 fill center 1 0");
		add(_emailLabel, "0 +");
		add(_emailField, "+ . 1 1 fill center 1 0");
		add(_subscribeCheckBox, "1 + 1 1 left center");
		add(_subscribeOptions, "1 + 1 1 left center");
		add(_companyLabel, "0 +");
		add(_companyField, "+ . 1 1 fill center 1 0");
		add(_countryLabel, "0 +");
		add(_countryComboBox, "+ .");
		add(_privacyLabel, "0 + 2 1 left center");
		// Adds a fixed 30-pixel vertical gap below the last row.
		add(Box.createVerticalStrut(30), "0 +");
	}

	/**
	 * Checks salutation, first name, last name, email presence, email format and country in that
	 * order, returning null at the first failure after showing a dialog and moving focus. Names
	 * and email are trimmed before checking; company is neither trimmed nor required. The two null
	 * arguments go to the Customer constructor as they stand.
	 */
	private Customer validateData()  {
		// Validate the inputs. Pop-up a dialog to tell user and return null
		// if any fail.
		Object selectedSalutationObject = _salutationComboBox.getSelectedItem();
		if (!(selectedSalutationObject instanceof String)) {
			showErrorMessage(this, LicenseResourceBundle.UserPanelErrorChooseSalutation,
					LicenseResourceBundle.UserPanelErrorChooseSalutationTitle);
			_salutationComboBox.requestFocus();
			return null;
		}
		String salutation = (String) selectedSalutationObject;
		String firstName = _firstNameField.getText().trim();
		if (Strings.isEmpty(firstName)) {
			showErrorMessage(this, LicenseResourceBundle.UserPanelErrorEnterFirstName,
					LicenseResourceBundle.UserPanelErrorEnterFirstNameTitle);
			_firstNameField.requestFocus();
			return null;
		}
		String lastName = _lastNameField.getText().trim();
		if (Strings.isEmpty(lastName)) {
			showErrorMessage(this, LicenseResourceBundle.UserPanelErrorEnterLastName,
					LicenseResourceBundle.UserPanelErrorEnterLastNameTitle);
			_lastNameField.requestFocus();
			return null;
		}
		String email = _emailField.getText().trim();
		if (Strings.isEmpty(email)) {
			showErrorMessage(this, LicenseResourceBundle.UserPanelErrorEmail,
					LicenseResourceBundle.UserPanelErrorEmailTitle);
			_emailField.requestFocus();
			return null;
		}
		if (!CommonUtils.checkEmail(email)) {
			showErrorMessage(this, LicenseResourceBundle.UserPanelErrorValidEmail,
					LicenseResourceBundle.UserPanelErrorEmailTitle);
			_emailField.requestFocus();
			return null;
		}
		if (getCountryCode() == null) {
			showErrorMessage(this, LicenseResourceBundle.UserPanelErrorCountry,
					LicenseResourceBundle.UserPanelErrorCountryTitle);
			_countryComboBox.requestFocus();
			return null;
		}
		// Calls getCountryCode again after the null check.
		String countryCode = getCountryCode();
		PostalAddress postalAddress = new PostalAddress(countryCode);
		String company = _companyField.getText();
		Customer customer = new Customer(salutation, company, firstName, lastName, null, null, email, postalAddress);
		return customer;
	}

	/**
	 * The message goes to the dialog as a LocaleString object, which JOptionPane shows through its
	 * toString, while the title is converted to a String first.
	 */
	public static void showErrorMessage(Component component, ResourceId errorMessage, ResourceId errorMessageTitle) {
		LocaleString message = new LocaleString(errorMessage);
		LocaleString messageTitle = new LocaleString(errorMessageTitle);
		JOptionPane.showMessageDialog(component, message, messageTitle.toString(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Set the text from the customer data.
	 */
	public void setCustomer(Customer customer) {
		// Set some user input by default based on previously saved data.
		String salutation = customer.getSalutation();
		// The customer must be non-null, since its getters are called without a check.
		String firstName = customer.getFirstName();
		String lastName = customer.getLastName();
		String email = customer.getEmail();
		String company = customer.getCompany();
		PostalAddress postalAddress = customer.getPostalAddress();
		String countryCode;
		if (postalAddress != null) {
			countryCode = postalAddress.getCountryCode();
		} else {
			// With no postal address, the JVM's user.country property is used as the country code.
			countryCode = System.getProperty("user.country");
		}
		// A non-editable JComboBox ignores an item that is not in its list, so an unknown or null
		// salutation leaves the current selection, such as the prompt, unchanged.
		_salutationComboBox.setSelectedItem(salutation);
		_firstNameField.setText(firstName);
		_lastNameField.setText(lastName);
		_emailField.setText(email);
		_companyField.setText(company);
		if (!Strings.isEmpty(countryCode)) {
			TopLevelDomain topLevelDomain = TopLevelDomain.getByDomainName(countryCode);
			// If no domain matches the code, the country box keeps its current selection.
			if (topLevelDomain != null) {
				_countryComboBox.setSelectedItem(topLevelDomain.getCountry());
			}
		}
	}

	/**
	 * Returns null while a LocaleString entry is selected. Otherwise it looks up the
	 * TopLevelDomain by the displayed country name and returns that domain's name as the code.
	 */
	private String getCountryCode() {
		Object selectedItem = _countryComboBox.getSelectedItem();
		String country = selectedItem instanceof String ? (String) selectedItem : null;
		String countryCode;
		if (country == null) {
			countryCode = null;
		} else {
			TopLevelDomain tld = TopLevelDomain.getByCountry(country);
			countryCode = tld.getName();
		}
		return countryCode;
	}

	/**
	 * Returns null when validation fails, and saves the application user only after every check
	 * has passed. The HTML flag is read even when subscribing is off, so it holds the last format
	 * chosen.
	 */
	public WizardExchangeObject doNext() {
		Customer customer = validateData();
		if (customer != null) {
			// Save the updated application user.
			LicenseKeys.saveApplicationUser(customer);
			boolean subscribe = _subscribeCheckBox.isSelected();
			boolean html = _subscribeHtmlRadioButton.isSelected();
			WizardExchangeObject wizardExchangeObject = new WizardExchangeObject(subscribe, html);
			return wizardExchangeObject;
		}
		return null;
	}

	/**
	 * Has nothing to do here, since the constructor already fills the panel from the stored
	 * application user.
	 */
	public void doInit(WizardExchangeObject wizardExchangeObject) {
	}
}
