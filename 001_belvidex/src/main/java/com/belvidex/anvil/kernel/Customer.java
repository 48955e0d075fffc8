package com.belvidex.anvil.kernel;

import java.io.Serializable;

/**
 * The user a license is issued to. Department and phone are not kept: nothing reads them.
 */
public class Customer implements Serializable
{
    private final String _salutation;

    private final String _company;

    private final String _firstName;

    private final String _lastName;

    private final String _email;

    private final PostalAddress _postalAddress;

    public Customer( String salutation, String company, String firstName, String lastName, String department,
            String phone, String email, PostalAddress postalAddress )
    {
        _salutation = salutation;
        _company = company;
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _postalAddress = postalAddress;
    }

    public String getSalutation()
    {
        return _salutation;
    }

    public String getCompany()
    {
        return _company;
    }

    public String getFirstName()
    {
        return _firstName;
    }

    public String getLastName()
    {
        return _lastName;
    }

    public String getEmail()
    {
        return _email;
    }

    public PostalAddress getPostalAddress()
    {
        return _postalAddress;
    }

    /**
     * @return first and last name, separated by a blank; a missing part is left out
     */
    public String getFullName()
    {
        String firstName = _firstName != null ? _firstName : "";
        String lastName = _lastName != null ? _lastName : "";
        return ( firstName + " " + lastName ).trim();
    }
}
