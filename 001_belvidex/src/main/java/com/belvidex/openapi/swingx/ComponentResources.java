/*
 * Collects the display attributes of a Swing action: text, name, tooltip, mnemonic and mnemonic
 * index, icon, two accelerators, enabled and toggle state. One constructor reads them from the
 * Localizer and the other from an existing Action. configureAction then writes them onto an
 * Action. For a ResourceId, the text comes from the id's own key, and each other attribute comes
 * from a sibling key in the same bundle, built by adding a suffix. The action keys
 * "AcceleratorKey2", "MnemonicIndex" and "ToggleAction" carry the non-standard attributes between
 * the Action constructor and configureAction.
 */
package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.IconLoader;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Handles the resources (Text, Icon, ...) for a component.
 */
public class ComponentResources {
  private static final Logger LOGGER = Logger.getLogger(ComponentResources.class);

  /**
   * Each suffix is appended to the base key by ResourceId.createSubResourceId. For example, key
   * "open" in bundle "menu" yields ("menu", "open_tooltip") for the tooltip.
   */
  private static final String RESOURCEID_NAME_POSTFIX = "_name";
  private static final String RESOURCEID_MNEMONIC_POSTFIX = "_mnemonic";
  private static final String RESOURCEID_MNEMONIC_INDEX_POSTFIX = "_mnemonic_index";
  private static final String RESOURCEID_TOOLTIP_POSTFIX = "_tooltip";
  private static final String RESOURCEID_ICON_POSTFIX = "_icon";
  private static final String RESOURCEID_ACCELERATOR_POSTFIX = "_accelerator";
  private static final String RESOURCEID_ACCELERATOR2_POSTFIX = "_accelerator2";
  private static final String RESOURCEID_ENABLED_POSTFIX = "_enabled";
  private static final String RESOURCEID_TOGGLE_POSTFIX = "_toggle";

  /**
   * @return Returns an array with all possible suffixes.
   */
  public static final String[] getAllSuffixes() {
    // A new array is built on every call, so a caller may change its copy without affecting other
    // callers.
    String[] suffixes = {
        RESOURCEID_NAME_POSTFIX, RESOURCEID_MNEMONIC_POSTFIX, RESOURCEID_MNEMONIC_INDEX_POSTFIX,
        RESOURCEID_TOOLTIP_POSTFIX, RESOURCEID_ICON_POSTFIX, RESOURCEID_ACCELERATOR_POSTFIX, RESOURCEID_ACCELERATOR2_POSTFIX,
        RESOURCEID_ENABLED_POSTFIX, RESOURCEID_TOGGLE_POSTFIX
    };
    return suffixes;
  }

  /**
   * _mnemonic holds a character code, with 0 meaning none. _mnemonicIndex stays null when no valid
   * index was found.
   */
  private String _text;
  private String _name;
  private String _toolTip;
  private Integer _mnemonic;
  private Integer _mnemonicIndex;
  private ImageIcon _icon;
  private KeyStroke _accelerator;
  private KeyStroke _accelerator2;
  private boolean _enabled;
  private boolean _toggleAction;

  /**
   * The text is read first because the mnemonic index is checked against its length. When the text
   * key is missing, Localizer returns the key itself, so _text is the key rather than null.
   */
  public ComponentResources(ResourceId resourceId) {
    Localizer localizer = Localizer.getInstance();
    _text = retrieveText(localizer, resourceId);
    _name = retrieveName(localizer, resourceId);
    _mnemonic = retrieveMnemonic(localizer, resourceId);
    _mnemonicIndex = retrieveMnemonicIndex(localizer, resourceId, _text.length());
    _toolTip = retrieveTooltip(localizer, resourceId);
    _icon = retrieveIcon(localizer, resourceId);
    _accelerator = retrieveAccelerator(localizer, resourceId);
    _accelerator2 = retrieveAccelerator2(localizer, resourceId);
    _enabled = retrieveEnabled(localizer, resourceId);
    _toggleAction = retrieveToggleAction(localizer, resourceId);
  }


  /**
   * Reads the same attributes back from an Action. A missing mnemonic becomes 0, as in
   * retrieveMnemonic. Toggle is true only when the stored value is the Boolean.TRUE instance
   * itself, because the check uses ==. Values of any other type under these keys make the casts
   * throw ClassCastException.
   */
  public ComponentResources(Action action) {
    _name = (String) action.getValue(Action.DEFAULT);
    _text = (String) action.getValue(Action.NAME);
    _icon = (ImageIcon) action.getValue(Action.SMALL_ICON);
    _toolTip = (String) action.getValue(Action.SHORT_DESCRIPTION);
    _accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
    _accelerator2 = (KeyStroke) action.getValue("AcceleratorKey2");
    Integer testMnemonic = (Integer) action.getValue(Action.MNEMONIC_KEY);
    _mnemonic = (testMnemonic != null) ? testMnemonic : new Integer(0);
    _mnemonicIndex = (Integer) action.getValue("MnemonicIndex");
    _enabled = action.isEnabled();
    _toggleAction = Boolean.TRUE == action.getValue("ToggleAction");
  }

  /**
   * An absent or unparseable entry gives false here, while the enabled lookup below defaults to
   * true.
   */
  private static boolean retrieveToggleAction(Localizer localizer, ResourceId resourceId) {
    boolean result = localizer.getBoolean(resourceId.createSubResourceId(RESOURCEID_TOGGLE_POSTFIX));
    return result;
  }

  private static boolean retrieveEnabled(Localizer localizer, ResourceId resourceId) {
    boolean enabled = localizer.getBoolean(resourceId.createSubResourceId(RESOURCEID_ENABLED_POSTFIX), true);
    return enabled;
  }

  /**
   * The containsKey check matters because Localizer.get would otherwise return the sub-key text
   * itself, and getKeyStroke would try to parse that. An absent entry therefore yields null.
   */
  private static KeyStroke retrieveAccelerator2(Localizer localizer, ResourceId resourceId) {
    KeyStroke accelerator2 = null;
    ResourceId accelerator2ResourceId = resourceId.createSubResourceId(RESOURCEID_ACCELERATOR2_POSTFIX);
    if (localizer.containsKey(accelerator2ResourceId)) {
      accelerator2 = localizer.getKeyStroke(accelerator2ResourceId);
    }
    return accelerator2;
  }

  /**
   * The same guard applies here: no "_accelerator" entry means a null accelerator.
   */
  private static KeyStroke retrieveAccelerator(Localizer localizer, ResourceId resourceId) {
    KeyStroke accelerator = null;
    ResourceId acceleratorResourceId = resourceId.createSubResourceId(RESOURCEID_ACCELERATOR_POSTFIX);
    if (localizer.containsKey(acceleratorResourceId)) {
      accelerator = localizer.getKeyStroke(acceleratorResourceId);
    }
    return accelerator;
  }

  /**
   * Convenience form that uses the singleton Localizer.
   */
  public static ImageIcon retrieveIcon(ResourceId resourceId) {
    Localizer localizer = Localizer.getInstance();
    final ImageIcon imageIcon = retrieveIcon(localizer, resourceId);
    return imageIcon;
  }

  /**
   * The entry's value is an icon name, which is passed to IconLoader with "" as the second
   * argument. Without an "_icon" entry, the result is null.
   */
  private static ImageIcon retrieveIcon(Localizer localizer, ResourceId resourceId) {
    ImageIcon icon = null;
    ResourceId iconResourceId = resourceId.createSubResourceId(RESOURCEID_ICON_POSTFIX);
    if (localizer.containsKey(iconResourceId)) {
      final String iconName = localizer.get(iconResourceId);
      final IconLoader iconLoader = IconLoader.getIconLoader();
      icon = iconLoader.get(iconName, "");
    }
    return icon;
  }

  public static String retrieveTooltip(ResourceId resourceId) {
    Localizer localizer = Localizer.getInstance();
    String tooltip = retrieveTooltip(localizer, resourceId);
    return tooltip;
  }

  /**
   * Guarded by containsKey, so a missing "_tooltip" entry gives null instead of the sub-key text.
   */
  private static String retrieveTooltip(Localizer localizer, ResourceId resourceId) {
    String toolTip = null;
    ResourceId tooltipResourceId = resourceId.createSubResourceId(RESOURCEID_TOOLTIP_POSTFIX);
    if (localizer.containsKey(tooltipResourceId)) {
      toolTip = localizer.get(tooltipResourceId);
    }
    return toolTip;
  }

  /**
   * The index is kept only if it parses as an int and is below the text length. For text "Open"
   * (length 4), the values 0 to 3 are accepted, while 4 logs a warning and is dropped. Non-numeric
   * text logs an error. In each rejected case the result is null.
   */
  private static Integer retrieveMnemonicIndex(Localizer localizer, ResourceId resourceId, int textLength) {
    Integer mnemonicIndex = null;
    ResourceId mnemonicIndexResourceId = resourceId.createSubResourceId(RESOURCEID_MNEMONIC_INDEX_POSTFIX);
    if (localizer.containsKey(mnemonicIndexResourceId)) {
      String indexText = localizer.get(mnemonicIndexResourceId);
      if (indexText != null && indexText.length() > 0) {
        try {
          int index = Integer.parseInt(indexText);
          if (index < textLength) {
            mnemonicIndex = new Integer(index);
          } else {
            LOGGER.warn("mnemonic index " + index + " too large in " + mnemonicIndexResourceId + ". Value is ignored.");
          }
        } catch (NumberFormatException e) {
          LOGGER.error("[SwingFactory] Cannot parse mnemonic index in bundle " + mnemonicIndexResourceId + indexText);
        }
      }
    }
    return mnemonicIndex;
  }

  public static Integer retrieveMnemonic(ResourceId resourceId) {
    Localizer localizer = Localizer.getInstance();
    Integer mnemonic = retrieveMnemonic(localizer, resourceId);
    return mnemonic;
  }

  /**
   * The mnemonic is the character code of the entry's first character; for example, "Open" gives
   * 'O' = 79. Extra characters are ignored. An absent or empty entry gives 0.
   */
  private static Integer retrieveMnemonic(Localizer localizer, ResourceId resourceId) {
    Integer mnemonic = null;
    ResourceId mnemonicResourceId = resourceId.createSubResourceId(RESOURCEID_MNEMONIC_POSTFIX);
    if (localizer.containsKey(mnemonicResourceId)) {
      final String mnemonicText = localizer.get(mnemonicResourceId);
      if (mnemonicText.length() > 0) {
      char c = mnemonicText.charAt(0);
      int i = (int) c;
      mnemonic = new Integer(i);
      }
    }
    if (mnemonic == null) {
      mnemonic = new Integer(0);
    }
    return mnemonic;
  }

  public static String retrieveText(ResourceId resourceId) {
    Localizer localizer = Localizer.getInstance();
    String text = retrieveText(localizer, resourceId);
    return text;
  }

  /**
   * There is no containsKey check, so a missing entry falls back to the key itself through
   * Localizer.get.
   */
  private static String retrieveText(Localizer localizer, ResourceId resourceId) {
    String text = localizer.get(resourceId);
    return text;
  }

  public static String retrieveName(ResourceId resourceId) {
    Localizer localizer = Localizer.getInstance();
    return retrieveName(localizer, resourceId);
  }

  /**
   * Uses the "_name" entry when present, otherwise the bare key (without the bundle name).
   */
  private static String retrieveName(Localizer localizer, ResourceId resourceId) {
    ResourceId nameResourceId = resourceId.createSubResourceId(RESOURCEID_NAME_POSTFIX);
    String name;
    if (localizer.containsKey(nameResourceId)) {
      name = localizer.get(nameResourceId);
    } else {
      name = resourceId.getKey();
    }
    return name;
  }

  /**
   * Writes every attribute, including nulls, so any earlier value under each key is overwritten.
   * The enabled state is stored under the "enabled" key and also applied through setEnabled.
   */
  public void configureAction(Action action) {
    action.putValue(Action.DEFAULT, _name);
    action.putValue(Action.NAME, _text);
    action.putValue(Action.SMALL_ICON, _icon);
    action.putValue(Action.SHORT_DESCRIPTION, _toolTip);
    action.putValue(Action.ACCELERATOR_KEY, _accelerator);
    action.putValue("AcceleratorKey2", _accelerator2);
    action.putValue(Action.MNEMONIC_KEY, _mnemonic);
    action.putValue("MnemonicIndex", _mnemonicIndex);
    action.putValue("enabled", _enabled ? Boolean.TRUE : Boolean.FALSE);
    action.putValue("ToggleAction", _toggleAction ? Boolean.TRUE : Boolean.FALSE);
    action.setEnabled(_enabled);
  }

  /**
   * The setters change only this object. configureAction must be called again to push the changes
   * onto an Action.
   */
  public String getText() {
    return _text;
  }

  public void setText(String text) {
    this._text = text;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  public String getToolTip() {
    return _toolTip;
  }

  public void setToolTip(String toolTip) {
    this._toolTip = toolTip;
  }

  public Integer getMnemonic() {
    return _mnemonic;
  }

  public void setMnemonic(Integer mnemonic) {
    this._mnemonic = mnemonic;
  }

  public Integer getMnemonicIndex() {
    return _mnemonicIndex;
  }

  public void setMnemonicIndex(Integer mnemonicIndex) {
    this._mnemonicIndex = mnemonicIndex;
  }

  public ImageIcon getIcon() {
    return _icon;
  }

  public void setIcon(ImageIcon icon) {
    this._icon = icon;
  }

  public KeyStroke getAccelerator() {
    return _accelerator;
  }

  public KeyStroke getAccelerator2() {
    return _accelerator2;
  }

  public void setAccelerator(KeyStroke accelerator) {
    this._accelerator = accelerator;
  }

  public void setAccelerator2(KeyStroke accelerator) {
    this._accelerator2 = accelerator;
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public void setEnabled(boolean enabled) {
    this._enabled = enabled;
  }

  public boolean isToggleAction() {
    return _toggleAction;
  }

  public void setToggleAction(boolean toggleAction) {
    this._toggleAction = toggleAction;
  }
}
