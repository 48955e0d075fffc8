/*
 * Singleton registry of named UnicodeResourceBundles that resolves a bundle name and key to
 * strings, booleans, integers, mnemonics and KeyStrokes. addResourceBundle records a BundleInfo
 * (name, base name, class loader) and loads the bundle for the current default Locale. setLocale
 * changes the JVM default Locale, reloads every recorded bundle from its BundleInfo and then
 * notifies the listeners. Every lookup goes through _bundleByTag, and a missing bundle or key
 * falls back to a default; for plain get, that default is the key itself.
 */
package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.swingx.UnicodeResourceBundle;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class Localizer {
  private static final Logger LOGGER = Logger.getLogger(Localizer.class);

  public interface Listener {
    void localeChanged();
  }

  private static Localizer _instance = new Localizer();

  /**
   * Listeners are kept as map keys; the values are always null.
   */
  private Map _listeners = CollectionFactory.createWeakHashMap();
  /**
   * _bundleInfos holds what is needed to reload each bundle when the locale changes. _bundles
   * holds the loaded bundles. _bundleByTag maps each bundle name to its loaded bundle and is what
   * all lookups use.
   */
  private Set _bundleInfos = CollectionFactory.createHashSet();
  private Set _bundles = CollectionFactory.createHashSet();
  private Map _bundleByTag = CollectionFactory.createHashMap();

  private Localizer() {
    // do nothing
  }

  public static String localize(ResourceId resourceId) {
    return getInstance().get(resourceId);
  }

  public static String localize(String bundle, String key) {
    return getInstance().get(bundle, key);
  }

  public static Localizer getInstance() {
    return _instance;
  }

  public void addListener(Listener listener) {
    _listeners.put(listener, null);
  }

  public void removeListener(Listener listener) {
    _listeners.remove(listener);
  }

  private void fireLocaleChanged() {
    Set listeners = _listeners.keySet();
    for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
      Listener listener = (Listener) iterator.next();
      if (listener != null) {
        listener.localeChanged();
      }
    }
  }

  /**
   * Does nothing when the locale is already the default. Otherwise it changes the default for the
   * whole JVM and rebuilds all loaded bundles. If a reload throws MissingResourceException, the
   * remaining bundles stay unloaded and listeners are not notified.
   */
  public void setLocale(Locale locale) {
    if (!Locale.getDefault().equals(locale)) {
      Locale.setDefault(locale);
      _bundles.clear();
      _bundleByTag.clear();

      for (Iterator iterator = _bundleInfos.iterator(); iterator.hasNext();) {
        BundleInfo bundleInfo = (BundleInfo) iterator.next();
        addResourceBundleInt(bundleInfo);
      }
      fireLocaleChanged();
    }
  }

  /**
   * Removes only the first BundleInfo with that name, together with its loaded bundle. An unknown
   * name is ignored.
   */
  public void removeResourceBundle(String bundleName) {
    for (Iterator iterator = _bundleInfos.iterator(); iterator.hasNext();) {
      BundleInfo bundleInfo = (BundleInfo) iterator.next();
      if (bundleInfo._bundleName.equals(bundleName)) {
        UnicodeResourceBundle bundle = (UnicodeResourceBundle) _bundleByTag.remove(bundleName);
        _bundles.remove(bundle);
        iterator.remove();
        break;
      }
    }
  }

  /**
   * The bundle is loaded before it is recorded, so a MissingResourceException leaves _bundleInfos
   * unchanged. Because BundleInfo equality ignores the loader, re-adding the same name and base
   * name keeps the earlier BundleInfo.
   */
  public void addResourceBundle(String bundleName, String baseName, ClassLoader loader) throws MissingResourceException {
    BundleInfo bundleInfo = new BundleInfo(bundleName, baseName, loader);
    addResourceBundleInt(bundleInfo);
    _bundleInfos.add(bundleInfo);
  }

  /**
   * A bundle already registered under the same name is replaced in both _bundleByTag and _bundles.
   */
  private void addResourceBundleInt(BundleInfo bundleInfo) throws MissingResourceException {
    Locale defaultLocale = Locale.getDefault();
    final UnicodeResourceBundle bundle = UnicodeResourceBundle.getBundle(bundleInfo._baseName, defaultLocale,
        bundleInfo._classLoader);
    final UnicodeResourceBundle oldBundle = (UnicodeResourceBundle) _bundleByTag.get(bundleInfo._bundleName);
    if (oldBundle != null) {
      _bundles.remove(oldBundle);
    }
    _bundleByTag.put(bundleInfo._bundleName, bundle);
    _bundles.add(bundle);
  }

  /**
   * Returns a new copy of the keys, or the immutable empty set for an unknown bundle.
   */
  public Set getKeys(String bundleName) {
    final UnicodeResourceBundle bundle = (UnicodeResourceBundle) _bundleByTag.get(bundleName);
    final Set result;
    if (bundle == null) {
      result = Collections.EMPTY_SET;
    } else {
      result = CollectionFactory.createHashSet(bundle.getKeys());
    }

    return result;
  }

  public boolean containsKey(ResourceId resourceId) {
    return containsKey(resourceId.getBundle(), resourceId.getKey());
  }

  /**
   * Presence is tested by calling getString and treating MissingResourceException as absent.
   */
  public boolean containsKey(String bundleName, String key) {
    boolean contained = false;
    UnicodeResourceBundle bundle = (UnicodeResourceBundle) _bundleByTag.get(bundleName);
    if (bundle != null) {
      try {
        bundle.getString(key);
        contained = true;
      } catch (MissingResourceException e) {
        // if the key is not found, the return value is false;
      }
    }
    return contained;
  }

  public String get(String bundleName, String key, String defaultValue) {
    String result = defaultValue;
    UnicodeResourceBundle bundle = (UnicodeResourceBundle) _bundleByTag.get(bundleName);
    if (bundle != null) {
      try {
        result = bundle.getString(key);
      } catch (MissingResourceException e) {
        // if no value found for key, leave delivered value as result
      }
    }
    return result;
  }

  /**
   * A null id yields a fixed marker string rather than an exception.
   */
  public String get(ResourceId resourceId) {
    if (resourceId == null) {
      return "[Localizer:] No ResourceID";
    }
    return get(resourceId.getBundle(), resourceId.getKey());
  }

  public String get(ResourceId resourceId, String defaultValue) {
    if (resourceId == null) {
      return "[Localizer:] No ResourceID";
    }
    return get(resourceId.getBundle(), resourceId.getKey(), defaultValue);
  }

  /**
   * The key serves as its own default, so a missing entry shows up as the raw key text.
   */
  public String get(String bundleName, String key) {
    String result;
    result = get(bundleName, key, key);
    return result;
  }

  public boolean getBoolean(ResourceId resourceId) {
    boolean result = getBoolean(resourceId, false);
    return result;
  }

  /**
   * Only the exact, case-sensitive strings "true" and "false" are recognised. Any other text is
   * logged and the default returned. A missing entry returns the default silently because the
   * lookup default is null.
   */
  public boolean getBoolean(ResourceId resourceId, boolean defaultValue) {
    boolean result = defaultValue;
    String valueText = get(resourceId, null);
    if ("true".equals(valueText)) {
      result = true;
    } else if ("false".equals(valueText)) {
      result = false;
    } else if (valueText != null) {
      LOGGER.error("[Localizer] Resource " + resourceId + ": Cannot parse Boolean from " + valueText);
    }
    return result;
  }

  /**
   * The word "shortcut" is removed and replaced by the platform's menu shortcut modifier. For
   * example, "shortcut O" becomes " O", which is parsed and then OR-ed with that mask. Only the
   * first occurrence is replaced, and an unparseable string gives null.
   */
  public KeyStroke getKeyStroke(ResourceId resourceId) {
    KeyStroke stroke = null;
    String strokeText = get(resourceId);

    if (strokeText != null) {
      int posShortcut = strokeText.indexOf("shortcut");
      if (posShortcut == -1) {
        stroke = KeyStroke.getKeyStroke(strokeText);
      } else {
        strokeText = strokeText.substring(0, posShortcut) + strokeText.substring(posShortcut + "shortcut".length());
        KeyStroke tempStroke = KeyStroke.getKeyStroke(strokeText);
        if (tempStroke != null) {
          int modifiers = tempStroke.getModifiers() | getMenuShortcutKeyMask();
          int keyCode = tempStroke.getKeyCode();
          stroke = KeyStroke.getKeyStroke(keyCode, modifiers);
        }
      }
    }
    return stroke;
  }

  /**
   * Falls back to CTRL_MASK when no display is available.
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
   * Because get falls back to the key, a missing entry is parsed as the key text itself. Unless
   * that text is numeric, an error is logged and the default is returned.
   */
  public int getInteger(String bundleName, String key, int defaultValue) {
    int result = defaultValue;

    String valueText = get(bundleName, key);
    if (valueText != null) {
      try {
        result = Integer.parseInt(valueText);
      } catch (NumberFormatException e) {
        LOGGER.error("[Localizer] Resource " + bundleName + ", " + key + ": Cannot parse Integer from " + valueText);
      }
    }
    return result;
  }

  /**
   * The entry must be exactly one character; for example, "F" gives 70. Any other length logs an
   * error and returns 0.
   */
  public int getMnemonic(String bundleName, String key) {
    int mnemonic = 0;
    String mnemonicText = get(bundleName, key);
    if (mnemonicText != null) {
      if (mnemonicText.length() == 1) {
        char c = mnemonicText.charAt(0);
        mnemonic = (int) c;
      } else {
        LOGGER.error("[Localizer] Resource " + bundleName + ", " + key + ": Mnemonic should have only one " + mnemonicText);
      }
    }
    return mnemonic;
  }

  /**
   * Equality and hashCode use only the bundle name and base name, not the class loader.
   */
  private static class BundleInfo {
    private String _bundleName;
    private String _baseName;
    private ClassLoader _classLoader;

    BundleInfo(String bundleName, String baseName, ClassLoader classLoader) {
      _bundleName = bundleName;
      _baseName = baseName;
      _classLoader = classLoader;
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
      int result;
      result = _bundleName.hashCode();
      result = 29 * result + _baseName.hashCode();
      return result;
    }
  }
}
