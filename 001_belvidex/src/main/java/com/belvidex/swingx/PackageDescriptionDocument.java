/*
 * A PlainDocument that drops every inserted character except Java identifier characters, '*' and
 * '.'. A text field using it accepts only package or class patterns such as "com.foo.*".
 */
package com.belvidex.swingx;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PackageDescriptionDocument extends PlainDocument {


    public PackageDescriptionDocument() {
        super();
    }
    /**
     *  Inserts only the characters allowed in a package or class pattern
     */
    public void insertString( int offs, String string, AttributeSet a ) throws BadLocationException
    {
        // For example, inserting "com.foo-*" stores "com.foo*". Input with no allowed characters
        // inserts an empty string, and a null string throws at toCharArray.
        char[] source = string.toCharArray();
        // The result never exceeds the source length; length counts how many characters were kept.
        char[] result = new char[ source.length ];
        int length = 0;
        for ( int i = 0; i < result.length; i++ )
        {
            char mychar = source[i];
            if ( isCharDesirable( mychar ) )
            {
                 result[ length++ ] = source[i];
            }
        }

        super.insertString( offs, new String(result, 0, length), a );
    }
    
    /**
     *  Checks if the char is legal in the insert
     */
    private boolean isCharDesirable( char mychar )
    {
        // Identifier parts include letters, digits, '_' and '$'.
        boolean flag = ( Character.isJavaIdentifierPart( mychar )  || '*' == mychar  || '.' == mychar );
        return flag;
    }
    
}
