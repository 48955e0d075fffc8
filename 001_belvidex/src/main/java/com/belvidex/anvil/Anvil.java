package com.belvidex.anvil;

/**
 * Company constants and service URLs.
 */
public class Anvil {
    /**
     * Constants only; the private constructor keeps the class from being instantiated.
     */
    public static final String COMPANY_SIMPLE = "Examplesoft";

    public static final String COMPANY_WEB_COM = "www.vendor.example";

    public static final String COMPANY_WEB_DOC_PATH = "products/documentation";

    public static final String COMPANY_URL_FORUM = "http://forum.vendor.example/";

    public static final String COMPANY_URL_CONTACT = "www.vendor.example?id=supportreq";

    public static final String FLOATING_SERVER_HOST_DEFAULT = "localhost";

    /**
     * The default port is kept as a String, like the host, so it can serve directly as a text
     * setting default.
     */
    public static final String FLOATING_SERVER_PORT_DEFAULT = "6262";

    private static final String VALUE_SOAP_CONFIGURATION_URL = "http://www.vendor.example/reg/soap-reg.txt?urls=20";

    private static final String VALUE_DISABLED_SERVER_MESSAGE_BASE_FILENAME_URL = "http://www.vendor.example/etc/soap-reg-msg";

    private static final String VALUE_CONTACT_URL = "http://www.vendor.example?redirect=contact";

    /**
     * The server of the two registration URLs above. The system property of this name, e.g.
     * "http://127.0.0.1:8642", puts another server in its place (such as the stand-in
     * registration server on this machine).
     */
    public static final String REGISTRATION_SERVER_PROPERTY = "anvil.registration.server";

    private static final String VALUE_REGISTRATION_SERVER = "http://www.vendor.example";

    private Anvil() {
    }

    public static String getContactUrl() {
        return VALUE_CONTACT_URL;
    }

    /**
     * The service URLs stay private and are read only through these getters.
     */
    public static String getSoapConfigurationUrl() {
        return onRegistrationServer(VALUE_SOAP_CONFIGURATION_URL);
    }

    public static String getDisabledServerMessageBaseFilenameUrl() {
        return onRegistrationServer(VALUE_DISABLED_SERVER_MESSAGE_BASE_FILENAME_URL);
    }

    private static String onRegistrationServer(String url) {
        String server = System.getProperty(REGISTRATION_SERVER_PROPERTY);
        return server == null ? url : server + url.substring(VALUE_REGISTRATION_SERVER.length());
    }

}
