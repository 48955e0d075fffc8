package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.CollectionFactory;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Base class for dialogs.
 */
public class XDialog extends JDialog {
    //
    // Static members
    //

    /**
     * The set of all live dialogs. Used to update all of them when the locale
     * is switched.
     */
    private static Set _dialogs = CollectionFactory.createWeakHashSet();

    /**
     * Tells if the static initialization has been done.
     */
    private static boolean _staticInitializationDone = false;

    /**
     * Static listener to the locale changes. It will internally update the
     * dialogs when the locale is switched.
     */
    private static Localizer.Listener _localeListener = new Localizer.Listener() {
        // Every dialog ever passed to poseidonDialogInit is visited; nothing in this class removes
        // a dialog from the set.
        public void localeChanged() {
            Iterator iterator = _dialogs.iterator();
            while (iterator.hasNext()) {
                XDialog poseidonDialog = (XDialog) iterator.next();
                poseidonDialog.localeSwitched();
            }
        }
    };

    //
    // Instance members
    //

    /**
     * The Prefix used to prefix the title of this dialog.
     */
    private String _titlePrefix = "";

    /**
     * The resource ID used to localize this dialog. This can be <code>null</code>.
     */
    private ResourceId _resourceId;

    /**
     * The default button({@link JButton}) that will be set again each time the dialog is shown.
     */
    private JButton _defaultButton;

    public XDialog() {
        this(/* parent */(Frame) null, /* resourceId */(ResourceId) null, /* modal */false);
    }

    public XDialog(Frame parent) {
        this(parent, /* modal */false);
    }

    public XDialog(Frame parent, boolean modal) {
        this(parent, /* resourceId */null, modal);
    }

    public XDialog(Frame parent, ResourceId resourceId) {
        this(parent, resourceId, /* modal */false);
    }

    public XDialog(Frame parent, ResourceId resourceId, boolean modal) {
        super(parent, modal);
        poseidonDialogInit(resourceId);
    }

    public XDialog(Frame parent, ResourceId resourceId, boolean modal, String titlePrefix) {
        super(parent, modal);
        // The prefix must be stored before poseidonDialogInit, which uses it for both name and
        // title. Constructors without a prefix keep "".
        _titlePrefix = titlePrefix;
        poseidonDialogInit(resourceId);
    }

    /**
     * Create a new Poseidon Dialog. This constructor should be used by subclasses in their constructors. The given
     * resource id is used to localize the dialog.
     * 
     * @param parent
     *            the given parent.
     * @param resourceId
     *            the resource id of the dialog. May be <code>null</code>.
     * @param modal
     *            to make this dialog modal to the parent frame or window.
     * @param titlePrefix
     *            the prefix put in front of the title.
     */
    public XDialog(Dialog parent, ResourceId resourceId, boolean modal, String titlePrefix) {
        super(parent, modal);
        _titlePrefix = titlePrefix;
        poseidonDialogInit(resourceId);
    }

    public XDialog(Dialog parent) {
        this(parent, /* resourceId */null, /* modal */false);
    }

    public XDialog(Dialog parent, boolean modal) {
        this(parent, /* resourceId */null, modal);
    }

    public XDialog(Dialog parent, ResourceId resourceId) {
        this(parent, resourceId, /* modal */false);
    }

    public XDialog(Dialog parent, ResourceId resourceId, boolean modal) {
        super(parent, modal);
        poseidonDialogInit(resourceId);
    }

    /**
     * Run some initialization on Poseidon Dialogs.
     * 
     * @param resourceId
     *            the resource id of this dialog. May be <code>null</code>.
     */
    protected void poseidonDialogInit(ResourceId resourceId) {
        // Only the first dialog constructed registers the shared listener. That one listener then
        // updates every dialog in _dialogs.
        if (!_staticInitializationDone) {
            _staticInitializationDone = true;

            // Install a static listener on the localizer that can
            // be used to localize all the dialogs when the language is
            // changed.
            Localizer result = Localizer.getInstance();
            result.addListener(_localeListener);
        }

        // Adding to a set means a repeated call for the same dialog leaves one entry.
        _dialogs.add(this);

        _resourceId = resourceId;

        // With a null resource id, the name and title are left alone, so a title set through
        // setTitle survives locale switches. Example: prefix "A: " and key "k" give the name "A:
        // k".
        if (_resourceId != null) {
            setName(_titlePrefix + _resourceId.getKey());
        }

        updateTitle();
    }

    /**
     * Update the title of this dialog. If the dialog was created using a resource id, it gets the localized title
     * from the Localizer, using the resource id.
     */
    private void updateTitle() {
        if (_resourceId != null) {
            String title = Localizer.localize(_resourceId);
            setTitle(_titlePrefix + title);
        }
    }

    /**
     * Get all live dialogs.
     */
    public static XDialog[] getDialogs() {
        // Returns a snapshot array. Dialogs created later are not in it.
        XDialog[] dialogs = (XDialog[]) (XDialog[]) _dialogs.toArray(new XDialog[_dialogs.size()]);
        return dialogs;
    }

    //
    // Instance methods
    //

    
    /**
     * Return the resource id that was used to localize this dialog. This value may be <code>null</code>.
     */
    public ResourceId getResourceId() {
        return _resourceId;
    }

    /**
     * Sets the default button of this dialog.
     * 
     * @param defaultButton
     *            the button to set as default button.
     */
    public void setDefaultButton(JButton defaultButton) {
        _defaultButton = defaultButton;
        getRootPane().setDefaultButton(_defaultButton);
    }

    public void pack() {
        // Packing always runs with the dialog resizable. The caller's resizable setting is
        // restored afterwards.
        boolean isResizable = isResizable();
        setResizable(true);
        super.pack();
        setResizable(isResizable);
    }

    public void show() {
        // Reapplies the stored default button after each show. A null button clears the root pane
        // default.
        super.show();
        setDefaultButton(_defaultButton);
    }

    /**
     * This method is called when the locale is switched. It is called for each dialog and may be overridden by
     * subclasses to update more components.
     */
    protected void localeSwitched() {
        updateTitle();

        // Deferred so that text changed by an overriding localeSwitched after this call is in
        // place before re-packing. Only non-resizable dialogs are re-packed; resizable ones keep
        // their current size.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!isResizable()) {
                    pack();
                }
                invalidate();
            }
        });
    }

    /**
     * Perform any required UI updating based on recent change of look and feel.
     */
    public void updateUI() {
        // Do not change the UI of child dialogs when
        // the "visible" L&F is switched.
    }
}
