/*
 * Bundles the application, module, machine, customer and date that a license key is checked
 * against. The short constructor fills in a new Machine and the current time, and the full
 * constructor takes all five values. Only the date can change after construction, through setDate.
 * Equality and hash code use only the application and module, so two instances that differ only in
 * machine, customer or date count as equal.
 */
package com.belvidex.anvil.kernel;

import com.belvidex.poseidon.util.Product;

import java.io.Serializable;
import java.util.Date;

/**
 * Data which must be held for consistency check of a license key.
 */
public class LicenseData implements Serializable
{

    /**
     * An explicit value means deserialization compares against this number rather than one
     * computed from the class shape.
     */
    static final long serialVersionUID = -5473209178344670995L;

    final private ProductImpl _application;

    final private Product _module;

    final private Machine _machine;

    final private Customer _customer;

    /**
     * Not final because setDate replaces it; since equals and hashCode ignore it, changing it
     * never moves an instance inside a hash-based collection.
     */
    private Date _date;


    /**
     * @param applicationInfo
     * @param moduleInfo
     * @param machine
     * @param customer
     * @param date
     */
    public LicenseData( ProductImpl applicationInfo, Product moduleInfo, Machine machine, Customer customer, Date date )
    {
        _application = applicationInfo;
        _module = moduleInfo;
        _machine = machine;
        _customer = customer;
        _date = date;
    }


    public LicenseData( ProductImpl applicationInfo, Product moduleInfo, Customer customer )
    {
        // Defaults the machine to a new Machine and the date to the moment of construction.
        this( applicationInfo, moduleInfo, new Machine(), customer, new Date() );
    }
    

    /**
     * @return Returns the application.
     */
    public ProductImpl getApplication()
    {
        return _application;
    }


    /**
     * @return Returns the module.
     */
    public Product getModule()
    {
        return _module;
    }


    /**
     * @return Returns the machine.
     */
    public Machine getMachine()
    {
        return _machine;
    }


    /**
     * @return Returns the customer
     */
    public Customer getCustomer()
    {
        return _customer;
    }


    /**
     * @return Returns the date.
     */
    public Date getDate()
    {
        return _date;
    }


    /**
     * @param date The date to set.
     */
    public void setDate( Date date )
    {
        _date = date;
    }


    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( !( o instanceof LicenseData ) )
        {
            return false;
        }

        final LicenseData licenseData = (LicenseData)o;

        // Null-safe: two null applications (or modules below) are treated as equal, a null and a
        // non-null as different.
        if( _application != null ? !_application.equals( licenseData._application )
                : licenseData._application != null )
        {
            return false;
        }
        if( _module != null ? !_module.equals( licenseData._module ) : licenseData._module != null )
        {
            return false;
        }

        return true;
    }


    public int hashCode()
    {
        int result;
        result = ( _application != null ? _application.hashCode() : 0 );
        // With an application hash of 3 and a null module, the result is 29 * 3 + 0 = 87.
        result = 29 * result + ( _module != null ? _module.hashCode() : 0 );
        return result;
    }


    public String toString()
    {
        // Object.toString contributes the class name and identity hash, so the output tells
        // instances apart even when equals holds.
        String superToString = super.toString();
        String applicationPart = "\n\t_application=" + _application;
        String modulePart = "\n\t_module=" + _module;
        String machinePart = "\n\t_machine=" + _machine;
        String customerPart = "\n\t_customer=" + _customer;
        String datePart = "\n\t_date=" + _date;
        return superToString + "{" + applicationPart + "," + modulePart + "," + machinePart + "," + customerPart + ","
                + datePart + "\n" + "}";
    }
}
