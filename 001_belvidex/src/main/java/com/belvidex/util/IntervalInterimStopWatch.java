/*
 * Adds named intervals on top of InterimStopWatch. Starting or ending an interval records the
 * interim events "Start: name" and "End: name". At most one interval is open at a time.
 */
package com.belvidex.util;

import org.apache.log4j.Logger;

/**
 * Interim Stop Watch With Intervals.
 */
public class IntervalInterimStopWatch extends InterimStopWatch {
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.util.IntervalInterimStopWatch");

    private String _currentIntervalName;

    /**
     * constructor
     *
     */
    public IntervalInterimStopWatch() {
        super();
    }

    /**
     * constructor
     *
     * @param pName name
     */
    public IntervalInterimStopWatch(String pName) {
        super(pName);
    }

    public void reset() {
        super.reset();
        // Clears the open interval along with the interim list, so a restart begins with no
        // interval open.
        _currentIntervalName = null;
    }

    public void startInterval(String pName) {
        // Opening a new interval first closes the open one. Starting A and then B records Start:
        // A, End: A, Start: B.
        if (_currentIntervalName != null) {
            LOGGER.warn("While starting interval \"" + pName + "\": Interval \"" + _currentIntervalName + "\" still running. Ending it.");
            endInterval();
        }
        _currentIntervalName = pName;
        interim("Start: " + pName);
    }

    public void endInterval() {
        // Goes through interim, so the watch must be running or IllegalStateException is thrown.
        interim("End: " + _currentIntervalName);
        _currentIntervalName = null;
    }
}
