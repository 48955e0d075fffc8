package com.belvidex.anvil.kernel;

import com.belvidex.anvil.Anvil;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Registers a key online: run() fetches the service configuration from the company server
 * (Anvil.getSoapConfigurationUrl()), sends the registration data to the registration service that
 * it names and reports each step to the listener as an event.
 * <p>
 * The service configuration is a properties text: "enabled" (true or false; false means the
 * service is switched off) and "service" (the URL of the registration service). The registration
 * data is sent as the body of a POST (text/plain, UTF-8). The service answers 200 with the final
 * key as ASCII text, or with FINAL_KEY_SENT_BY_EMAIL; any other status means the registration is
 * refused, and the body is the server's message.
 */
public class RegistrationTask implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger( "com.belvidex.anvil.kernel.RegistrationTask" );

    public interface Listener
    {
        void handleRegisterEvent( RegistrationTask task, int event );
    }

    /** Events: contacting the company server, contacting the registration server. */
    public static final int CONTACTING_COMPANY_SERVER = 1;
    public static final int CONTACTING_REGISTRATION_SERVER = 2;
    /** Event: the registration service is switched off. */
    public static final int SERVICE_DISABLED = 4;
    /** Event: the final key was received (getFinalKey, getFinalKeyAsString). */
    public static final int FINAL_KEY_RECEIVED = 5;
    /** Event: the registration failed (getResultMessage). */
    public static final int FAILED = 6;
    /** Event: the task was canceled. */
    public static final int CLOSE = 7;

    public static final String COMPANY_CONTACT_URL = Anvil.getContactUrl();

    /** The service's answer when it mails the final key instead of returning it. */
    public static final String FINAL_KEY_SENT_BY_EMAIL = "Final key send in to email";

    private static final int TIMEOUT = 30000;

    private static final int MAX_CONFIGURATION_LENGTH = 4096;

    private static final int MAX_ANSWER_LENGTH = 65536;

    private final String _registrationData;

    private final Listener _listener;

    private final Locale _locale = Locale.getDefault();

    private volatile boolean _canceled;

    private volatile HttpURLConnection _connection;

    private String _resultMessage;

    private String _finalKeyAsString;

    private LicenseKey _finalKey;

    /**
     * @param registrationData the ASCII registration data (LicenseUtils.getAsciiRegistrationData)
     * @param listener gets the events, on the thread that runs the task; may be null
     */
    public RegistrationTask( String registrationData, Listener listener )
    {
        _registrationData = registrationData;
        _listener = listener;
    }

    public void run()
    {
        fireEvent( CONTACTING_COMPANY_SERVER );
        Properties configuration = readServiceConfiguration();
        String service = configuration == null ? null : configuration.getProperty( "service" );
        if ( configuration != null && "false".equalsIgnoreCase( configuration.getProperty( "enabled", "true" ).trim() ) )
        {
            fireEvent( SERVICE_DISABLED );
            return;
        }
        if ( service == null )
        {
            _resultMessage = getServerConfigurationErrorText( COMPANY_CONTACT_URL );
            fireEvent( FAILED );
            return;
        }
        fireEvent( CONTACTING_REGISTRATION_SERVER );
        try
        {
            register( service.trim() );
        }
        catch ( IOException e )
        {
            LOGGER.warn( "Registration at " + service + " failed", e );
            _resultMessage = "The registration server could not be reached: " + e.getMessage();
            fireEvent( FAILED );
        }
    }

    private Properties readServiceConfiguration()
    {
        try
        {
            String text = readUrl( Anvil.getSoapConfigurationUrl(), MAX_CONFIGURATION_LENGTH );
            if ( text == null )
            {
                return null;
            }
            Properties configuration = new Properties();
            configuration.load( new StringReader( text ) );
            return configuration;
        }
        catch ( IOException e )
        {
            LOGGER.warn( "No service configuration from " + Anvil.getSoapConfigurationUrl(), e );
            return null;
        }
    }

    private void register( String service ) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL( service ).openConnection();
        _connection = connection;
        connection.setConnectTimeout( TIMEOUT );
        connection.setReadTimeout( TIMEOUT );
        connection.setDoOutput( true );
        connection.setRequestMethod( "POST" );
        connection.setRequestProperty( "Content-Type", "text/plain; charset=UTF-8" );
        connection.setRequestProperty( "Accept-Language", _locale.toLanguageTag() );
        OutputStream out = connection.getOutputStream();
        try
        {
            out.write( _registrationData.getBytes( "UTF-8" ) );
        }
        finally
        {
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
        String answer = in == null ? "" : read( in, MAX_ANSWER_LENGTH ).trim();
        connection.disconnect();
        if ( status != HttpURLConnection.HTTP_OK )
        {
            _resultMessage = answer.length() > 0 ? answer : "The registration server answered " + status + ".";
            fireEvent( FAILED );
        }
        else if ( FINAL_KEY_SENT_BY_EMAIL.equals( answer ) )
        {
            _finalKeyAsString = answer;
            fireEvent( FINAL_KEY_RECEIVED );
        }
        else
        {
            try
            {
                _finalKey = LicenseCipherClient.getInstance().decryptKeyFromServer( answer );
                _finalKeyAsString = answer;
                fireEvent( FINAL_KEY_RECEIVED );
            }
            catch ( LicenseException e )
            {
                LOGGER.warn( "The registration server sent no valid key", e );
                _resultMessage = "The registration server sent no valid license key.";
                fireEvent( FAILED );
            }
        }
    }

    /**
     * Hands the event to the listener, unless the task was canceled before (CLOSE is always
     * handed on).
     */
    protected void fireEvent( int event )
    {
        if ( _listener != null && ( !_canceled || event == CLOSE ) )
        {
            _listener.handleRegisterEvent( this, event );
        }
    }

    /**
     * Stops the task: no more events but CLOSE, which is sent now.
     */
    public void cancel()
    {
        _canceled = true;
        HttpURLConnection connection = _connection;
        if ( connection != null )
        {
            connection.disconnect();
        }
        fireEvent( CLOSE );
    }

    /**
     * Reads a text (UTF-8) of at most maxBytes bytes from the URL.
     *
     * @return the text, or null when there is nothing at the URL
     */
    public static String readUrl( String url, int maxBytes ) throws IOException
    {
        URLConnection connection = new URL( url ).openConnection();
        connection.setConnectTimeout( TIMEOUT );
        connection.setReadTimeout( TIMEOUT );
        InputStream in;
        try
        {
            in = connection.getInputStream();
        }
        catch ( FileNotFoundException e )
        {
            return null;
        }
        return read( in, maxBytes );
    }

    private static String read( InputStream in, int maxBytes ) throws IOException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ( bytes.size() < maxBytes && ( n = in.read( buffer, 0, Math.min( buffer.length, maxBytes - bytes.size() ) ) ) != -1 )
            {
                bytes.write( buffer, 0, n );
            }
            return bytes.toString( "UTF-8" );
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The message (HTML) shown when the registration service cannot be found.
     */
    public static String getServerConfigurationErrorText( String contactUrl )
    {
        return "The registration service cannot be reached at the moment. Please try again later, "
                + "or contact us: <a href=\"" + contactUrl + "\">" + contactUrl + "</a>";
    }

    public Locale getLocale()
    {
        return _locale;
    }

    public String getResultMessage()
    {
        return _resultMessage;
    }

    public LicenseKey getFinalKey()
    {
        return _finalKey;
    }

    public String getFinalKeyAsString()
    {
        return _finalKeyAsString;
    }
}
