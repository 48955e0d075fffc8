package com.belvidex.util;

import org.apache.log4j.Logger;

/**
 * Simple Stop Watch.
 */
public class SimpleStopWatch {
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.util.SimpleStopWatch");

    /**
     * constructor
     *
     */
    public SimpleStopWatch() {
        this(null);
    }

    /**
     * constructor
     *
     * @param pName name of measurement or null
     */
    public SimpleStopWatch(String pName) {
        super();

        // set name (if is null set class name)
        if (pName == null) {
            // Without a name, the runtime class name is used, so subclasses report their own name.
            _name = this.getClass().getName();
        } else {
            _name = pName;
        }

        _running = false;
    }

    //--------------------------------------------------------------------------------
    //  members and their access methods
    //--------------------------------------------------------------------------------

    // name of the stop watch
    private String _name;

    // start time
    private long _startMillis;

    // end time
    private long _stopMillis;

    private boolean _running;

    //--------------------------------------------------------------------------------
    //  measurement methods
    //--------------------------------------------------------------------------------

    public boolean isRunning() {
        return _running;
    }

    public String getName() {
        return _name;
    }

    public void setName(String pName) {
        _name = pName;
    }

    /**
     * start
     * <p/>
     * <p> calls {@link #reset()}
     */
    public void start() {
        if (_running) {
            LOGGER.warn("Called start() a second time. Restarting stop-watch.");
        }
        // reset() is overridable: subclass resets run here, before _running is set.
        reset();
        _running = true;
    }

    /**
     * reset
     */
    public void reset() {
        // Sets only the start time; the running flag and stop time are left as they are.
        _startMillis = System.currentTimeMillis();
    }

    /**
     * stop
     */
    public void stop() {
        // Records the stop time even if the watch was not running.
        _stopMillis = System.currentTimeMillis();
        _running = false;
    }

    /**
     * get total milliseconds
     *
     * @return total milliseconds
     */
    public long getTotalTime() {
        // Meaningful only after stop(). While running, it uses the previous stop time and can be
        // negative.
        return _stopMillis - _startMillis;
    }

    /**
     * get start milliseconds
     *
     * @return start milliseconds
     */
    protected long getStartMillis() {
        return _startMillis;
    }

    /**
     * get stop milliseconds
     *
     * @return stop milliseconds
     */
    protected long getStopMillis() {
        return _stopMillis;
    }

    //--------------------------------------------------------------------------------
    //  string representation
    //--------------------------------------------------------------------------------

    public String toString() {
        return super.toString()
                + "{"
                + "\n\t" + "_name=" + "'" + _name + "'"
                + ",\n\t" + "_startMillis=" + _startMillis
                + ",\n\t" + "_stopMillis=" + _stopMillis
                + ",\n\t" + "_running=" + _running
                + "\n" + "}";
    }

    //--------------------------------------------------------------------------------
}
