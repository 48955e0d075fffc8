package com.belvidex.anvil.kernel;

import javax.swing.SwingUtilities;

/**
 * The online registration of an application key as the registration dialog runs it: the task
 * starts at once on a background thread (the modal dialog shows itself right after creating it)
 * and hands its events to the listener on the event dispatch thread.
 */
public class ApplicationRegistrationTask extends RegistrationTask
{
    public ApplicationRegistrationTask( String registrationData, Listener listener )
    {
        super( registrationData, listener );
        Thread thread = new Thread( this, "ApplicationRegistrationTask" );
        thread.setDaemon( true );
        thread.start();
    }

    protected void fireEvent( final int event )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                ApplicationRegistrationTask.super.fireEvent( event );
            }
        } );
    }
}
