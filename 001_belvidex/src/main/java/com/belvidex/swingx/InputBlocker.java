package com.belvidex.swingx;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

/**
 * Blocks mouse and keyboard input to the whole program while some work runs. Calls nest: input
 * flows again once every blockEvents(true) has been matched by a blockEvents(false).
 */
public class InputBlocker {

    private static int _blockCount;

    private static BlockingEventQueue _queue;

    private InputBlocker() {
    }

    public static synchronized void blockEvents(boolean block) {
        if (block) {
            if (_queue == null) {
                _queue = new BlockingEventQueue();
                Toolkit.getDefaultToolkit().getSystemEventQueue().push(_queue);
            }
            _blockCount++;
        } else if (_blockCount > 0) {
            _blockCount--;
        }
    }

    static synchronized boolean isBlocking() {
        return _blockCount > 0;
    }

    /**
     * Drops input events while blocking; all other events pass.
     */
    private static class BlockingEventQueue extends EventQueue {
        protected void dispatchEvent(AWTEvent event) {
            if (event instanceof InputEvent && isBlocking()) {
                return;
            }
            super.dispatchEvent(event);
        }
    }
}
