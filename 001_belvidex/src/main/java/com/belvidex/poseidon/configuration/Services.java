package com.belvidex.poseidon.configuration;

import com.belvidex.poseidon.util.Utils;

import java.io.File;

/**
 * The program's shared services; so far its configuration, kept in poseidon.properties in the
 * configuration folder of this build's edition (see Utils.getConfigDir).
 */
public class Services {

    private static final String CONFIGURATION_FILE = "poseidon.properties";

    private static Services _instance;

    private final Configuration _configuration;

    private Services() {
        _configuration = new Configuration(new File(Utils.getConfigDir(Utils.EDITION), CONFIGURATION_FILE));
    }

    public static synchronized Services getInstance() {
        if (_instance == null) {
            _instance = new Services();
        }
        return _instance;
    }

    public Configuration getConfiguration() {
        return _configuration;
    }
}
