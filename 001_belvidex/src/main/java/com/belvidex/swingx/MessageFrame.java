/*
 * A dialog that shows a message in a read-only, wrapped text area with an OK button that disposes
 * it. The constructor builds, sizes, centers and shows the dialog, so constructing it displays it.
 * For a modal dialog the constructor does not return until the dialog is closed.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * is a dialog showing a message text with an OK button
 */

public class MessageFrame extends XDialog
{

    public MessageFrame( Frame frame, String message, ResourceId resourceId, boolean modal )
    {
        super( frame, resourceId, modal );

        getContentPane().setLayout( new FlowLayout() );

        JTextArea textMessage = new JTextArea( message );
        textMessage.setEditable( false );
        // Without word wrapping, long lines break at any character rather than at spaces.
        textMessage.setLineWrap( true );
        JScrollPane pane = new JScrollPane( textMessage );
        pane.setMaximumSize( new Dimension( 500, 400 ) );
        pane.setSize( new Dimension ( 500, 400 ) );
        // FlowLayout uses the preferred size, so the pane stays 500 by 400 for any message length
        // and longer text scrolls.
        pane.setPreferredSize( new Dimension ( 500, 400 ) );
        
        JButton ok = new JButton( "OK" );
        ok.setActionCommand( "OK" );
        ok.addActionListener( new MessageFrame.okListener() );

        getContentPane().add( pane );
        getContentPane().add( ok );

        // pack() below resizes the dialog to the layout's preferred size, replacing this size.
        setSize( new Dimension( 600, 430 ) );
        setResizable( false );
        pack();
        SwingUtil.centerOnScreen( this );
        show();
        // For a modal dialog this runs only after the dialog has closed.
        pane.updateUI();
    }

    class okListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            dispose();
        }
    }
}
