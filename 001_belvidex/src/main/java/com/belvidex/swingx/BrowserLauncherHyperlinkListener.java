package com.belvidex.swingx;

import com.belvidex.poseidon.configuration.Configuration;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a clicked link with BrowserLauncher, using the browser that the given configuration key
 * names at the time of the click.
 */
public class BrowserLauncherHyperlinkListener implements HyperlinkListener {

    private final Configuration _configuration;

    private final String _browserKey;

    public BrowserLauncherHyperlinkListener(Configuration configuration, String browserKey) {
        _configuration = configuration;
        _browserKey = browserKey;
    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            String url = event.getURL() != null ? event.getURL().toString() : event.getDescription();
            BrowserLauncher.showURL(url, _configuration.getString(_browserKey));
        }
    }
}
