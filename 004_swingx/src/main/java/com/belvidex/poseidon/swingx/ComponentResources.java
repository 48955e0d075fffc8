/*
 * Collects the display settings of one UI action (label text, internal name, tooltip, mnemonic and
 * its index, icon, two accelerators, and enabled and toggle flags), either from localized
 * resources or from an existing Swing Action, and can copy them back onto an Action. The resource
 * constructor builds each setting's key by appending a fixed suffix to one base key, and looks it
 * up in the same bundle through the Localizer singleton. A setting whose key is absent gets a
 * default value. The public static retrieve methods run the same lookup for a single setting.
 */
package com.belvidex.poseidon.swingx;

import com.belvidex.poseidon.util.IconLoader;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ComponentResources {

    /**
     * Each suffix is appended to the base key by createSubResourceId, so base key "save" gives
     * keys such as "save_name", "save_mnemonic" and "save_icon" in the same bundle.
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
     * Builds a new array on each call, so a caller can modify the returned nine suffixes without
     * affecting other callers.
     */
    public static final String[] getAllSuffixes() {
        String [] suffixes = {
            RESOURCEID_NAME_POSTFIX,
            RESOURCEID_MNEMONIC_POSTFIX,
            RESOURCEID_MNEMONIC_INDEX_POSTFIX,
            RESOURCEID_TOOLTIP_POSTFIX,
            RESOURCEID_ICON_POSTFIX,
            RESOURCEID_ACCELERATOR_POSTFIX,
            RESOURCEID_ACCELERATOR2_POSTFIX,
            RESOURCEID_ENABLED_POSTFIX,
            RESOURCEID_TOGGLE_POSTFIX
        };
        return suffixes;
    }

    /**
     * Read from the base key itself with no suffix; its length is also the exclusive upper bound
     * for the mnemonic index.
     */
    private String _text;
    private String _name;
    private String _toolTip;
    /**
     * Character code of the mnemonic letter, or 0 when none is configured.
     */
    private Integer _mnemonic;
    /**
     * Stays null when the index is unset, unparsable or out of range.
     */
    private Integer _mnemonicIndex;
    private ImageIcon _icon;
    private
    KeyStroke _accelerator;
    private
    KeyStroke _accelerator2;
    /**
     * Defaults to true when no "_enabled" entry exists.
     */
    private boolean _enabled;
    /**
     * Defaults to false when no "_toggle" entry exists.
     */
    private boolean _toggleAction;

    public ComponentResources(ResourceId resourceId) {
        final Localizer localizer = Localizer.getInstance();
        _text = retrieveText(localizer, resourceId);
        _name = retrieveName(localizer, resourceId);
        _mnemonic = retrieveMnemonic(localizer, resourceId);
        // _text must already be set, because its length bounds the index; for text "Save", only
        // indexes below 4 are kept.
        _mnemonicIndex = retrieveMnemonicIndex(localizer, resourceId, _text.length());
        _toolTip = retrieveTooltip(localizer, resourceId);
        _icon = retrieveIcon(localizer, resourceId);
        _accelerator = retrieveAccelerator(localizer, resourceId);
        _accelerator2 = retrieveAccelerator2(localizer, resourceId);
        _enabled = retrieveEnabled(localizer, resourceId);
        _toggleAction = retrieveToggleAction(localizer, resourceId);
    }

    /**
     * Reads the same Action keys that configureAction writes, so the two round-trip, except that
     * the mnemonic index stays null and the toggle flag stays false. A value of another type under
     * one of these keys makes the cast throw ClassCastException.
     */
    public ComponentResources(Action action) {
        // Action.DEFAULT carries the internal name here, matching what configureAction stores.
        _name = (String) action.getValue(Action.DEFAULT);
        _text = (String) action.getValue(Action.NAME);
        _icon = (ImageIcon) action.getValue(Action.SMALL_ICON);
        _toolTip = (String) action.getValue(Action.SHORT_DESCRIPTION);
        _accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        _accelerator2 = (KeyStroke) action.getValue("AcceleratorKey2");
        final Integer testMnemonic = (Integer) action.getValue(Action.MNEMONIC_KEY);
        // A missing mnemonic becomes 0, the same value the resource path uses.
        _mnemonic = testMnemonic != null ? testMnemonic : new Integer(0);
        _enabled = action.isEnabled();
    }

    /**
     * Also yields false for text other than "true" or "false", because getBoolean falls back to
     * false.
     */
    private static boolean retrieveToggleAction(Localizer localizer, ResourceId resourceId) {
        final ResourceId subResourceId = resourceId.createSubResourceId(RESOURCEID_TOGGLE_POSTFIX);
        boolean toggleAction;
        // The key is checked first because Localizer.get returns the key text itself for a missing
        // entry, which getBoolean would report as unparsable.
        if (localizer.containsKey(subResourceId)) {
            toggleAction = localizer.getBoolean(subResourceId);
        } else {
            toggleAction = false;
        }
        return toggleAction;
    }

    /**
     * Passes true as the fallback, so an unparsable value such as "yes" leaves the action enabled.
     */
    private static boolean retrieveEnabled(Localizer localizer, ResourceId resourceId) {
        final ResourceId subResourceId = resourceId.createSubResourceId(RESOURCEID_ENABLED_POSTFIX);
        boolean enabled;
        if (localizer.containsKey(subResourceId)) {
            enabled = localizer.getBoolean(subResourceId, true);
        } else {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Null when the key is missing, and also when getKeyStroke cannot parse the text.
     */
    private static KeyStroke retrieveAccelerator2(Localizer localizer, ResourceId resourceId) {
        KeyStroke accelerator2 = null;
        final ResourceId accelerator2ResourceId = resourceId.createSubResourceId(RESOURCEID_ACCELERATOR2_POSTFIX);
        if (localizer.containsKey(accelerator2ResourceId)) {
            accelerator2 = localizer.getKeyStroke(accelerator2ResourceId);
        }
        return accelerator2;
    }

    private static KeyStroke retrieveAccelerator(Localizer localizer, ResourceId resourceId) {
        KeyStroke accelerator = null;
        final ResourceId acceleratorResourceId = resourceId.createSubResourceId(RESOURCEID_ACCELERATOR_POSTFIX);
        if (localizer.containsKey(acceleratorResourceId)) {
            accelerator = localizer.getKeyStroke(acceleratorResourceId);
        }
        return accelerator;
    }

    /**
     * Loads an icon from the resources
     *
     * @param resourceId the resourceId
     *
     * @return icon
     *
     * @see com.belvidex.poseidon.util.IconLoader
     */
    public static ImageIcon retrieveIcon(ResourceId resourceId) {
        final Localizer localizer = Localizer.getInstance();
        final ImageIcon imageIcon = retrieveIcon(localizer, resourceId);
        return imageIcon;
    }

    /**
     * The "_icon" entry holds an icon name that IconLoader resolves; the result is null when there
     * is no such entry.
     */
    private static ImageIcon retrieveIcon(Localizer localizer, ResourceId resourceId) {
        ImageIcon icon = null;
        final ResourceId iconResourceId = resourceId.createSubResourceId(RESOURCEID_ICON_POSTFIX);
        if (localizer.containsKey(iconResourceId)) {
            final String iconName = localizer.get(iconResourceId);
                final IconLoader iconLoader = IconLoader.getIconLoader();
                icon = iconLoader.get(iconName, "");
        }
        return icon;
    }

    public static String retrieveTooltip(ResourceId resourceId) {
        final Localizer localizer = Localizer.getInstance();
        final String tooltip = retrieveTooltip(localizer, resourceId);
        return tooltip;
    }

    /**
     * Null when the "_tooltip" entry is missing, so the action gets no tooltip.
     */
    private static String retrieveTooltip(Localizer localizer, ResourceId resourceId) {
        String toolTip = null;
        final ResourceId tooltipResourceId = resourceId.createSubResourceId(RESOURCEID_TOOLTIP_POSTFIX);
        if (localizer.containsKey(tooltipResourceId)) {
            toolTip = localizer.get(tooltipResourceId);
        }
        return toolTip;
    }

    /**
     * Parses the "_mnemonic_index" entry and keeps it only when it is below textLength. For text
     * "Open" (length 4), "2" gives 2, "4" is ignored with a message on stdout, "x" logs a parse
     * error to stderr, and an empty value gives null.
     */
    private static Integer retrieveMnemonicIndex(Localizer localizer, ResourceId resourceId, int textLength) {
        Integer mnemonicIndex = null;
        final ResourceId mnemonicIndexResourceId = resourceId.createSubResourceId(RESOURCEID_MNEMONIC_INDEX_POSTFIX);
        if (localizer.containsKey(mnemonicIndexResourceId)) {
            final String indexText = localizer.get(mnemonicIndexResourceId);
            if (indexText != null && indexText.length() > 0) {
                try {
                    final int index = Integer.parseInt(indexText);
                    if(index < textLength) {
                        mnemonicIndex = new Integer(index);
                    } else {
                        System.out.println("mnemonic index " + index + " too large in "+mnemonicIndexResourceId+". Value is ignored.");
                    }
                } catch (NumberFormatException e) {
                    System.err.println("[SwingFactory] Cannot parse mnemonic index in bundle " + mnemonicIndexResourceId + indexText);
                }
            }
        }
        return mnemonicIndex;
    }

    public static Integer retrieveMnemonic(ResourceId resourceId) {
        final Localizer localizer = Localizer.getInstance();
        final Integer mnemonic = retrieveMnemonic(localizer, resourceId);
        return mnemonic;
    }

    /**
     * Uses the character code of the first character; for example "S" gives 83. Later characters
     * are ignored, and a missing or empty entry gives 0.
     */
    private static Integer retrieveMnemonic(Localizer localizer, ResourceId resourceId) {
        Integer mnemonic = null;
        final ResourceId mnemonicResourceId = resourceId.createSubResourceId(RESOURCEID_MNEMONIC_POSTFIX);
        if (localizer.containsKey(mnemonicResourceId)) {
            final String mnemonicText = localizer.get(mnemonicResourceId);
            if (mnemonicText.length() > 0) {
                final char c = mnemonicText.charAt(0);
                final int i = c;
                mnemonic = new Integer(i);
            }
        }
        if (mnemonic == null) {
            mnemonic = new Integer(0);
        }
        return mnemonic;
    }

    public static String retrieveText(ResourceId resourceId) {
        final Localizer localizer = Localizer.getInstance();
        final String text = retrieveText(localizer, resourceId);
        return text;
    }

    /**
     * Localizer returns the key itself when the bundle or the entry is missing, so an unregistered
     * bundle shows raw keys as labels.
     */
    private static String retrieveText(Localizer localizer, ResourceId resourceId) {
        final String text = localizer.get(resourceId);
        return text;
    }

    public static String retrieveName(ResourceId resourceId) {
        final Localizer localizer = Localizer.getInstance();
        return retrieveName(localizer, resourceId);
    }

    /**
     * Falls back to the bare base key, such as "save", when no "_name" entry exists.
     */
    private static String retrieveName(Localizer localizer, ResourceId resourceId) {
        final ResourceId nameResourceId = resourceId.createSubResourceId(RESOURCEID_NAME_POSTFIX);
        final String name;
        if (localizer.containsKey(nameResourceId)) {
            name = localizer.get(nameResourceId);
        } else {
            name = resourceId.getKey();
        }
        return name;
    }

    /**
     * Writes every field except the mnemonic index and the toggle flag, and null values are passed
     * on as they are. The enabled state is stored both as an "enabled" value and through
     * setEnabled.
     */
    public void configureAction(Action action) {
        action.putValue(Action.DEFAULT, _name);
        action.putValue(Action.NAME, _text);
        action.putValue(Action.SMALL_ICON, _icon);
        action.putValue(Action.SHORT_DESCRIPTION, _toolTip);
        action.putValue(Action.ACCELERATOR_KEY, _accelerator);
        action.putValue("AcceleratorKey2", _accelerator2);
        action.putValue(Action.MNEMONIC_KEY, _mnemonic);
        action.putValue("enabled", _enabled ? Boolean.TRUE : Boolean.FALSE);
        action.setEnabled(_enabled);
    }

    public String getText() {
        return _text;
    }

    /**
     * Setters change only this object; call configureAction to push the new values onto an Action.
     */
    public void setText(String text) {
        _text = text;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getToolTip() {
        return _toolTip;
    }

    public void setToolTip(String toolTip) {
        _toolTip = toolTip;
    }

    public Integer getMnemonic() {
        return _mnemonic;
    }

    public void setMnemonic(Integer mnemonic) {
        _mnemonic = mnemonic;
    }

    public Integer getMnemonicIndex() {
        return _mnemonicIndex;
    }

    public void setMnemonicIndex(Integer mnemonicIndex) {
        _mnemonicIndex = mnemonicIndex;
    }

    public ImageIcon getIcon() {
        return _icon;
    }

    public void setIcon(ImageIcon icon) {
        _icon = icon;
    }

    public KeyStroke getAccelerator() {
        return _accelerator;
    }

    public KeyStroke getAccelerator2() {
        return _accelerator2;
    }

    public void setAccelerator(KeyStroke accelerator) {
        _accelerator = accelerator;
    }

    public void setAccelerator2(KeyStroke accelerator) {
        _accelerator2 = accelerator;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isToggleAction() {
        return _toggleAction;
    }

    public void setToggleAction(boolean toggleAction) {
        _toggleAction = toggleAction;
    }

}
