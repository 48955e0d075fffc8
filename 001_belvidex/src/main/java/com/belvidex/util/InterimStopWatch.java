package com.belvidex.util;

import com.belvidex.poseidon.util.Strings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Interim Stop Watch.
 */
public class InterimStopWatch extends SimpleStopWatch {
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.util.InterimStopWatch");

    /**
     * constructor
     *
     */
    public InterimStopWatch() {
        super();
    }

    /**
     * constructor
     *
     * @param pName name
     */
    public InterimStopWatch(String pName) {
        super(pName);
    }

    //--------------------------------------------------------------------------------
    //  members and their access methods
    //--------------------------------------------------------------------------------

    // list of interim times (Event)
    private List _times = new LinkedList();

    private int _maxInterimNameLength;
    private int _interimCounter;

    //--------------------------------------------------------------------------------
    //  measurement methods
    //--------------------------------------------------------------------------------

    public void start() {
        // super.start() calls reset(), which clears the list before "Start" is recorded. "Start"
        // has to come after it, since interim() needs the watch running.
        super.start();
        // measure start
        interim("Start");
    }

    public void reset() {
        super.reset();
        // clear times list
        _interimCounter = 0;
        // _maxInterimNameLength is not cleared, so the padding width only grows across resets.
        _times.clear();
    }

    public void interim() {
        // Pre-increment: the first unnamed interim is "interim no. 1".
        interim("interim no. " + ++_interimCounter);
    }

    public void interim(String pName) throws IllegalStateException{
        if (!isRunning()) {
            // stop watch has to be running !
            throw new IllegalStateException("Cannot call interim() while stop-watch isn't running.");
        }
        // name length
        _maxInterimNameLength = Math.max(_maxInterimNameLength, pName.length());
        // measure
        long time = System.currentTimeMillis();
        // add measurement
        _times.add(new Event(time, pName));
    }

    /**
     * "Stop" is recorded before super.stop(), because interim() throws once the watch is no longer
     * running.
     */
    public void stop() {
        // measure end
        interim("Stop");
        super.stop();
    }

    //--------------------------------------------------------------------------------
    //  measurement display methods
    //--------------------------------------------------------------------------------

    /**
     * show measurement
     */
    public void showMeasurement() {
        LOGGER.info(getName());

        // Starting from the start time makes the first line's delta the gap between start() and
        // "Start", usually 0.
        long lastTime = getStartMillis();

        for (Iterator it = _times.iterator(); it.hasNext(); ) {
            // measurement data
            Event event = (Event) it.next();
            // show single measurement line
            event.log(getStartMillis(), lastTime, _maxInterimNameLength);
            // last time
            lastTime = event._millis;
        }
    }

    /**
     * a simple events for logging times
     */
    private static class Event {
        /**
         * Constructor
         *
         * @param pMillis time of the event
         * @param pEventName name of the event
         */
        Event(long pMillis, String pEventName) {
            // _millis is an absolute System.currentTimeMillis() value.
            _millis = pMillis;
            _eventName = pEventName;
        }

        /**
         * log to the logger
         *
         * @param pStartMillis start time of the stop watch
         * @param pLastMillis time of the previous event
         * @param pMaxNameLength longest event name
         */
        public void log(long pStartMillis, long pLastMillis, int pMaxNameLength) {

            // single line string buffer
            StringBuffer buf = new StringBuffer("   ");
            // --- interim ---
            buf.append(Strings.rightPad(_eventName, pMaxNameLength + 1, '.'));
            // Names are padded with dots to one past the longest name, so at least one dot
            // follows. For example, "Stop" with a longest name of 12 gets 9 dots. The first column
            // is the time since the previous event and the second is the time since start; both
            // are 10 characters wide.
            buf.append("...");
            buf.append(Strings.leftPad(Long.toString(_millis - pLastMillis, 46), 10));
            buf.append("...");
            buf.append(Strings.leftPad(Long.toString(_millis - pStartMillis, 46), 10));
            LOGGER.info(buf);
        }

        private long _millis;
        private String _eventName;
    }

}
