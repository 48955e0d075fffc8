/*
 * Keeps resource bundles registered under short tags and turns ResourceId lookups into strings,
 * booleans and key strokes. addResourceBundle loads a bundle for the language from Configurator
 * and stores it under its tag, replacing any bundle already under that tag. Every lookup goes
 * through the tag map: a missing bundle or key never throws, because get returns the default (the
 * key text) and containsKey returns false. Callers reach the shared instance through getInstance,
 * which creates it on the first call.
 */
package com.belvidex.poseidon.swingx;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import javax.swing.KeyStroke;

public class Localizer {

    private static Localizer _instance;

    /**
     * One entry per distinct tag and base name pair; the class loader is ignored by BundleInfo
     * equality.
     */
    private Set<BundleInfo> _bundleInfos = new HashSet<BundleInfo>();
    /**
     * Maps each tag to its currently loaded bundle; all lookups read only this map.
     */
    private HashMap<String, UnicodeResourceBundle> _bundleByTag = new HashMap<String, UnicodeResourceBundle>();
    /**
     * Kept in step with _bundleByTag; a replaced bundle is removed before the new one is added.
     */
    private Set<UnicodeResourceBundle> _bundles = new HashSet<UnicodeResourceBundle>();

    private Localizer() {
    }

    public static Localizer getInstance() {
        if (_instance == null) {
            _instance = new Localizer();
        }
        return _instance;
    }

    public static String localize(ResourceId resourceId) {
        return getInstance().get(resourceId);
    }

    /**
     * A null id gives a fixed message instead of a NullPointerException.
     */
    public String get(ResourceId resourceId) {
        if (resourceId == null) {
            return "[Localizer:] No ResourceID";
        }
        return get(resourceId.getBundle(), resourceId.getKey());
    }

    /**
     * Uses the key as the default, so a missing entry shows the key text rather than null.
     */
    public String get(String bundleName, String key) {
        final String result = get(bundleName, key, key);
        return result;
    }

    /**
     * Loads the bundle before recording its info. Re-adding the same tag and base name reloads the
     * bundle, but the set keeps its existing equal BundleInfo.
     */
    public void addResourceBundle(String bundleName, String baseName, ClassLoader classLoader) {
        final BundleInfo bundleInfo = new BundleInfo(bundleName, baseName, classLoader);
        addResourceBundleInt(bundleInfo);
        _bundleInfos.add(bundleInfo);
    }

    private void addResourceBundleInt(BundleInfo bundleInfo) {
        // Configurator writes "en" as the language when its properties file cannot be read or is
        // empty.
        Locale defaultLocale = new Locale(Configurator.getInstance().getLanguage());
        final UnicodeResourceBundle bundle = UnicodeResourceBundle.getBundle(bundleInfo._baseName, defaultLocale, bundleInfo._classLoader);
        final UnicodeResourceBundle oldBundle = _bundleByTag.get(bundleInfo._bundleName);
        if(oldBundle!=null) {
            _bundles.remove(oldBundle);
        }
        _bundleByTag.put(bundleInfo._bundleName, bundle);
        _bundles.add(bundle);
    }

    /**
     * Stops right after removing from _bundleInfos, because continuing to iterate the HashSet
     * after a removal would throw ConcurrentModificationException. An unknown tag changes nothing.
     */
    public void removeResourceBundle(String bundleName) {
        for (BundleInfo bundleInfo : _bundleInfos) {
            if(bundleInfo._bundleName.equals(bundleName)) {
                final UnicodeResourceBundle bundle = _bundleByTag.remove(bundleName);
                _bundles.remove(bundle);
                _bundleInfos.remove(bundleInfo);
                break;
            }
        }
    }

    /**
     * Reads a boolean resource
     * @param resourceId the resource ID
     * @return either the localized value converted to a boolean, otherwise false
     */
    public boolean getBoolean(ResourceId resourceId) {
        final boolean result = getBoolean(resourceId, false);
        return result;
    }

    /**
     * Reads a boolean resource
     * @param resourceId the resource ID
     * @param defaultValue the value to use if the value cannot be looked up or parsed
     * @return either the localized value converted to a boolean, otherwise defaultValue
     */
    public boolean getBoolean(ResourceId resourceId, final boolean defaultValue) {
        // Accepts only the exact lowercase "true" and "false". For example, "TRUE" is logged and
        // the default is returned. A missing key also returns its key text here, which is logged
        // as well.
        boolean result = defaultValue;
        final String valueText = get(resourceId);
        if("true".equals(valueText)) {
            result = true;
        } else if("false".equals(valueText)) {
            result = false;
        } else if(valueText != null) {
            System.err.println("[Localizer] Resource " + resourceId + ": Cannot parse Boolean from " + valueText);
        }
        return result;
    }

    /**
     * An unknown tag or a missing key gives defaultValue; MissingResourceException is caught and
     * never reaches the caller.
     */
    public String get(String bundleName, String key, String defaultValue) {
        String result = defaultValue;
        final UnicodeResourceBundle bundle = _bundleByTag.get(bundleName);
        if(bundle != null) {
            try {
                result = bundle.getString(key);
            } catch (MissingResourceException e) {
            }
        }
        return result;
    }

    public boolean containsKey(ResourceId resourceId) {
        return containsKey(resourceId.getBundle(), resourceId.getKey());
    }

    /**
     * Probes the bundle with getString, so a key counts as contained only if it resolves in that
     * bundle.
     */
    public boolean containsKey(String bundleName, String key) {
        boolean contained = false;
        final UnicodeResourceBundle bundle = _bundleByTag.get(bundleName);
        if(bundle != null) {
            try {
                bundle.getString(key);
                contained = true;
            } catch (MissingResourceException e) {
            }
        }
        return contained;
    }

    /**
     * Any "shortcut" token is removed from the text before parsing. In that case the stroke is
     * rebuilt from its key code and modifiers, with the menu shortcut mask added, which yields a
     * key-pressed stroke.
     */
    public KeyStroke getKeyStroke(ResourceId resourceId) {
        // "shortcut shift S" becomes " shift S" and is parsed; the menu shortcut mask is then
        // added to shift. Only the first "shortcut" is removed, and text that cannot be parsed
        // gives null.
        KeyStroke stroke = null;
        String strokeText = get(resourceId);
        if(strokeText != null) {
            final int posShortcut = strokeText.indexOf("shortcut");
            if(posShortcut == -1) {
                stroke = KeyStroke.getKeyStroke(strokeText);
            } else {
                strokeText = strokeText.substring(0,posShortcut) + strokeText.substring(posShortcut + "shortcut".length());
                final KeyStroke tempStroke = KeyStroke.getKeyStroke(strokeText);
                if(tempStroke != null) {
                    // OR keeps the modifiers from the text and adds the platform menu mask on top.
                    final int modifiers = tempStroke.getModifiers() | getMenuShortcutKeyMask();
                    final int keyCode = tempStroke.getKeyCode();
                    stroke = KeyStroke.getKeyStroke(keyCode, modifiers);
                }
            }
        }
        return stroke;
    }

    /**
     * Falls back to CTRL_MASK when no display is available and Toolkit throws HeadlessException.
     */
    private int getMenuShortcutKeyMask() {
        int shortcutKeyMask = InputEvent.CTRL_MASK;
        try {
            shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        } catch (HeadlessException e) {
            // running headless
        }
        return shortcutKeyMask;
    }

    /**
     * Records the arguments of one addResourceBundle call. equals and hashCode use only the tag
     * and base name, so two registrations that differ only in class loader count as equal.
     */
    private static class BundleInfo {
        private String _bundleName;
        private String _baseName;
        private ClassLoader _classLoader;

        BundleInfo(String bundleName, String baseName, ClassLoader classLoader) {
            this._bundleName = bundleName;
            this._baseName = baseName;
            this._classLoader = classLoader;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BundleInfo)) return false;

            final BundleInfo bundleInfo = (BundleInfo) o;

            if (!_baseName.equals(bundleInfo._baseName)) return false;
            if (!_bundleName.equals(bundleInfo._bundleName)) return false;

            return true;
        }

        public int hashCode() {
            int result = _bundleName.hashCode();
            result = 29 * result + _baseName.hashCode();
            return result;
        }
    }
}
