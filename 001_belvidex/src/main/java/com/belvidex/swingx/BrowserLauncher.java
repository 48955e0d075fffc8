package com.belvidex.swingx;

import com.belvidex.poseidon.util.Strings;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * Opens web pages: with the browser program that the caller names (usually the setting
 * "services/browser"), else with the desktop's default browser.
 */
public class BrowserLauncher {

    private static final Logger LOGGER = Logger.getLogger(BrowserLauncher.class.getName());

    private BrowserLauncher() {
    }

    /**
     * Starts the browser for the URL and returns whether it could be started.
     *
     * @param browserPath the browser executable, or null or "" for the desktop's browser
     */
    public static boolean showURL(String url, String browserPath) {
        try {
            if (!Strings.isEmpty(browserPath)) {
                new ProcessBuilder(browserPath, url).inheritIO().start();
                return true;
            }
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return true;
            }
            LOGGER.warn("No browser to show " + url + "; set services/browser.");
        } catch (IOException e) {
            LOGGER.error("Cannot show " + url, e);
        } catch (URISyntaxException e) {
            LOGGER.error("Cannot show " + url, e);
        }
        return false;
    }
}
