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

    private Anvil() {
    }

    public static String getContactUrl() {
        return VALUE_CONTACT_URL;
    }

    /**
     * The service URLs stay private and are read only through these getters.
     */
    public static String getSoapConfigurationUrl() {
        return VALUE_SOAP_CONFIGURATION_URL;
    }

    public static String getDisabledServerMessageBaseFilenameUrl() {
        return VALUE_DISABLED_SERVER_MESSAGE_BASE_FILENAME_URL;
    }

}
