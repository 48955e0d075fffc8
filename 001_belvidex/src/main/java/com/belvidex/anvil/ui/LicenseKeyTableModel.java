package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.openapi.swingx.Localizer;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * Table model class used to populate the license keys in the key manager table.
 * <p/>
 */
public class LicenseKeyTableModel extends AbstractTableModel
{
    private final KeyManager _keyManager;
    private final boolean _containsFloatingKeys;

    /** Column names for current configuration */
    Object[] _columnNames;
    /** Column classes for current configuration */
    Object[] _columnClasses;
    /** Indicates the column for the floating license client count in a floating license configuration */
    static int _floatingCountColumn = 4;

    /** Formatter to use for formatting the dates */
    public final DateFormat _dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

    /** Index of the key in the table model */
    public static final int KEY_INDEX = 7;

    /**
     * Constructs a new table model for the key manager.
     * @param keyManager the KeyManager for which the LicenseKeyTableModel is needed
     * @param containsFloatingKeys indicates if the table model should behave as floating license of standard mode 
     */
    public LicenseKeyTableModel(KeyManager keyManager, boolean containsFloatingKeys)
    {
        this._keyManager = keyManager;
        
        _containsFloatingKeys = containsFloatingKeys;
        
        // Field initializers run before this body, so _keyManagerListener is already set here
        // although it is declared at the end of the class.
        _keyManager.addListener(_keyManagerListener);

        _columnNames = new Object[]
        {
            Localizer.localize(RegistrationResourceBundle.License),
            Localizer.localize(RegistrationResourceBundle.Product),
            Localizer.localize(RegistrationResourceBundle.Editions),
            Localizer.localize(RegistrationResourceBundle.ValidRelease),
            Localizer.localize(RegistrationResourceBundle.ValidThrough),
            Localizer.localize(RegistrationResourceBundle.KeyRenewalDate),
            Localizer.localize(RegistrationResourceBundle.RentSubscription),
            Localizer.localize(RegistrationResourceBundle.IsValid)
        };
       
        // The last class matches case 7, which returns the key object itself.
        _columnClasses = new Class[] 
        {
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            LicenseKey.class
        };

        if (_containsFloatingKeys) 
        {
            String floatingLicenseCount = Localizer.localize(RegistrationResourceBundle.FL_FloatingLicenseCount);
            
            Object[] tempArray = insertFloatingLicenseCountToTable(_columnNames, floatingLicenseCount);
            _columnNames = tempArray;
            
            tempArray = insertFloatingLicenseCountToTable(_columnClasses, Long.class);
            _columnClasses = tempArray;
        }
    }
    
    
    /**
     * Inserts the given object at the floating license count column of the srcArray
     * @param srcArray Array to manipulate
     * @param objectToInsert Object to insert
     * @return new Array with added floating license count 
     */
    private Object[] insertFloatingLicenseCountToTable(Object[] srcArray, Object objectToInsert) {
        int srcArrayLength = srcArray.length;
        Object[] tempArray = new Object[srcArrayLength + 1];
        // Copies entries 0..3, puts the new entry at index 4 and moves the old entries 4..7 to
        // 5..8, so 8 entries become 9. The source must hold at least _floatingCountColumn entries.
        System.arraycopy(srcArray, 0, tempArray, 0, _floatingCountColumn);
        tempArray[_floatingCountColumn] = objectToInsert;
        System.arraycopy(srcArray, _floatingCountColumn, tempArray, _floatingCountColumn + 1, srcArrayLength-_floatingCountColumn);
        
        return tempArray;
    }

    /**
     * Gets key for the given row.
     * @param rowIndex Row index to find
     * @return Key for the row specified
     */
    public LicenseKey getLicenseKey(int rowIndex)
    {
        LicenseKey key =  _keyManager.getKey(rowIndex);
        return key;
    }

    /**
     * Returns the row count for the license table.
     * @return the row count of the license table
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return _keyManager.size();
    }

    /**
     * Returns the number of columns of the license table.
     * @return the number of columns of the license table
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        // Must equal the length of _columnNames and _columnClasses: 8 base columns, or 9 once the
        // floating count column is inserted.
        return _containsFloatingKeys ? 9 : 8;
    }

    /**
     * Returns the value of the given cell at the specified row and column.
     * If the key is a {@link KeyType#LICENSE_KEY_CONTAINER} the concurrent key inside it will be used for
     * all values.
     * @param rowIndex of the cell
     * @param columnIndex of the cell
     * @return the table value for the specified cell
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        
        // in case the key is a container we use the concurrent key
        // inside
        LicenseKey key = getLicenseKey(rowIndex);
        KeyType keyType = key.getType();
        // A container is replaced by its concurrent key before any column is read, including the
        // floating count.
        if (KeyType.LICENSE_KEY_CONTAINER.equals(keyType))
        {
            key = LicenseUtils.getConcurrentKey(key);
        }
        
        if (_containsFloatingKeys) {
            /*
             * Leased Client count holen ... 
             */
            if (columnIndex == _floatingCountColumn) {
                return LicenseUtils.getConcurrentLicenseClientKeyCount(key);
            }
            // Columns after the inserted count column are shifted back by one, so the switch below
            // always sees the 8-column base layout. For example, model column 8 in floating mode
            // becomes case 7 and returns the key.
            if (columnIndex > _floatingCountColumn) { // nachfolgende Spalten werden um 1 nach hinten verschoben
                columnIndex--;
            }
        }
        

        boolean isUnlimitedRentLicense = LicenseUtils.isUnlimitedRentLicense(key);
        boolean isSerialNumber = LicenseUtils.isSerialNumber(key);
        Date expirationDate = calculateExpirationDate(key);

        switch (columnIndex)
        {
            case 0:
            {
                return LicenseUtils.getLicenseType(key);
            }

            case 1:
            {
                return LicenseUtils.getModuleName(key);
            }
            case 2:
            {
                String editionsText = LicenseUtils.getProductEditionsAsText(key);
                return editionsText;
            }

            case 3:
            {
                return LicenseUtils.getProductMajorReleaseAsText(key);
            }

            case 4:
            {
                // Cases 4 and 5 are mutually exclusive. The date goes to ValidThrough unless the
                // key is an unlimited rent license that is not a serial number; then it goes to
                // KeyRenewalDate. A null date leaves both empty.
                if (expirationDate != null && (!isUnlimitedRentLicense || isSerialNumber))
                   return _dateFormatter.format(expirationDate);
                else
                   return "";
            }

            case 5:
            {
                if (expirationDate != null && isUnlimitedRentLicense && !isSerialNumber)
                   return _dateFormatter.format(expirationDate);
                else
                   return "";
            }

            case 6:
            {
                boolean isRentLicense = LicenseUtils.isRentLicense(key);
                String rentText = isRentLicense ? (isUnlimitedRentLicense ? Localizer
                        .localize(RegistrationResourceBundle.UnlimitedText) : Localizer
                        .localize(RegistrationResourceBundle.OnePeriodText)) : "-";
                        
                return rentText;
            }

            case 7:
            {
                return key;
            }
        }
        // Column indexes outside the base range 0..7 yield null.
        return null;
    }

    /**
     * Calculates the expiration date of the specified key object.
     * In case of serial numbers the expiration date may actually be before
     * the creation date which will then return <code>null</code> instead. 
     * @param key to find expiration date for
     * @return Date expiration date
     */
    static Date calculateExpirationDate(LicenseKey key)
    {
        // A null key or a key without expiration yields null.
        Date expirationDate = key == null ? null : LicenseUtils.getExpirationDate(key);
        if (expirationDate == null) {
            return null;
        }
        if (key.getType() == KeyType.SERIAL_NUMBER) {
            Date creationDate = LicenseUtils.getCreationDate(key);
            // For serial numbers an expiration before the creation date yields null. The creation
            // date is dereferenced, so a serial number must have one.
            expirationDate = expirationDate.getTime() < creationDate.getTime() ? null : expirationDate;
        }
        
        return expirationDate;
    }
    

    /**
     * Returns the column class to use for the specified column index.
     * @param columnIndex to get column class for
     * @return the classed used for the specified column
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int columnIndex)
    {
        return (Class) _columnClasses[columnIndex];
    }

    /**
     * Returns the column name for the specified column.
     * @param columnIndex to get column name for
     * @return String name of the column
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex)
    {
        return (String) _columnNames[columnIndex];
    }

    /** Default keyManagerListener implementation. */
    private KeyManager.KeyManagerListener _keyManagerListener = new KeyManager.KeyManagerListener()
    {

        public void keyAdded(int index)
        {
            fireTableRowsInserted(index, index);
        }

        // Deletion is reported here, before the key leaves the manager, while the index still
        // names the old row.
        public void keyWillBeRemoved(int index)
        {
            fireTableRowsDeleted(index, index);
        }

        // Left empty because keyWillBeRemoved already reported the deletion; firing again would
        // report the same row twice.
        public void keyIsRemoved(int index)
        {
            // not used
        }

    };

}
