package com.belvidex.util;

import org.apache.log4j.Logger;

/**
 * Thread that repeatedly runs an action and can be suspended, resumed and stopped.
 */
public class SuspendableThread extends Thread {

    private static final Logger LOGGER = Logger.getLogger("com.belvidex.util.SuspendableThread");

    public SuspendableThread() {
    }

    public SuspendableThread(String pName) {
        super(pName);
    }

    //--------------------------------------------------------------------------------
    //  execution methods
    //--------------------------------------------------------------------------------

    /**
     * start the thread
     */
    public void startExecution() {
        // Thread.start() may be called only once. A second call throws
        // IllegalThreadStateException, so a stopped thread cannot be started again.
        start();
    }

    /**
     * stop the thread
     * <p>
     * sets a flag that stops the thread when the next execution cycle starts
     */
    public void stopExecution() {
        // set stop flag
        _shouldStop = true;

        // wait some time
        try {
            // Waits at most STOP_EXECUTION_TIMEOUT ms and returns even if the thread is still
            // running. An interrupt ends the wait early.
            join(STOP_EXECUTION_TIMEOUT);
        } catch (InterruptedException e) {
            // it's ok
        }
    }

    public boolean isSuspended() {
        return _suspendCommandExecution;
    }

    /**
     * suspend the execution
     */
    public void suspendExecution() {
        // The loop keeps sleeping while suspended, so resuming takes effect within one sleep
        // cycle.
        _suspendCommandExecution = true;
    }

    /**
     * resume the execution
     */
    public void resumeExecution() {
        _suspendCommandExecution = false;
    }

    /**
     * Set the execution cycle sleep time in milliseconds.
     * <p>
     * The new value is used from the next cycle on.
     */
    public boolean setSleepTime(int pSleepTime) {
        // Always returns true. A negative value makes Thread.sleep throw on every cycle, which
        // passes each exception to the handler with no pause in between.
        _sleepTime = pSleepTime;
        return true;
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------

    /**
     * run
     */
    public void run() {
        // The flag is checked only here, so the current action and sleep finish before the loop
        // ends.
        while (!_shouldStop) {
            try {
                // suspend thread
                if (!_suspendCommandExecution) {
                    doThreadAction();
                }
                // sleep...
                Thread.sleep(_sleepTime);
            } catch (Exception e) {
                // Exceptions, including interrupts during sleep, go to the handler and the loop
                // continues. Only the stop flag ends it.
                doThreadCatchException(e);
            }
        }
    }

    /**
     * thread action
     * <p>you can overwrite the implementation of this method to perform your own abstract thread, e.g. check if
     * an object is dirty and initiate it's content accordingly</p>
     *
     * @throws Exception (just pass them through)
     */
    protected void doThreadAction() throws Exception {
        // overwrite !
    }

    /**
     * Thread catch.
     *
     * @param pException thrown exception
     */
    protected void doThreadCatchException(Exception pException) {
        // thread catch
        LOGGER.info("exception occurred:", pException);
    }

    //--------------------------------------------------------------------------------
    //  member variables and their constant values
    //--------------------------------------------------------------------------------

    /**
     * stop execution flag
     */
    private volatile boolean _shouldStop;

    /**
     * suspend command execution
     */
    private volatile boolean _suspendCommandExecution;

    /**
     * cycle sleep time
     */
    private volatile int _sleepTime = 20;

    /**
     * timeout for the stopping thread
     */
    public static final int STOP_EXECUTION_TIMEOUT = 1000;

    //--------------------------------------------------------------------------------
}
