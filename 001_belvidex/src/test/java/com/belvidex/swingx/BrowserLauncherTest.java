/*
 * Runs BrowserLauncherHyperlinkListener against a shell script that is configured as the browser.
 * The script appends its first argument to a file, so the test can read which URLs were launched.
 */
package com.belvidex.swingx;

import static org.junit.Assert.assertEquals;

import com.belvidex.poseidon.configuration.Configuration;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class BrowserLauncherTest {

    /** A clicked link goes to the browser that the setting services/browser names. */
    @Test
    public void activatedLinkOpensTheConfiguredBrowser() throws Exception {
        File folder = Files.createTempDirectory("browser").toFile();
        File out = new File(folder, "urls.txt");
        File browser = new File(folder, "browser.sh");
        // The script appends its first argument as one line, so each launch adds a line.
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + out + "\n").getBytes());
        browser.setExecutable(true);
        Configuration configuration = new Configuration(new File(folder, "poseidon.properties"));
        configuration.putString("services/browser", browser.getPath());

        BrowserLauncherHyperlinkListener listener = new BrowserLauncherHyperlinkListener(configuration,
                "services/browser");
        JEditorPane pane = new JEditorPane();
        // Only the activated link may reach the browser; the entered event must launch nothing.
        listener.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED,
                new URL("http://localhost/entered")));
        listener.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED,
                new URL("http://localhost/register")));
        // The launch runs as a separate process, so the test waits up to 5 seconds for the file.
        // It waits 200 ms more so that a second launch would also have been written.
        for (int i = 0; i < 50 && !out.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertEquals("http://localhost/register\n", new String(Files.readAllBytes(out.toPath())));
    }
}
