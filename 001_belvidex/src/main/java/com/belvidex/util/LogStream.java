/*
 * Collects written bytes into lines and sends each finished line to a log4j logger at a fixed
 * level. Line ends are found by matching the platform line separator one character at a time.
 * Bytes that partly match the separator but then differ are put back into the text. A shutdown
 * hook logs any unfinished line when the JVM exits.
 */
package com.belvidex.util;

import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * OutputStream that is used to send text into log.
 * <p>
 * <b>Usage:</b>
 * <pre>
 *      System.setOut(new PrintStream(new LogStream(Logger.getLogger("stdout"), Level.DEBUG)));
 * </pre>
 * 
 * @see org.apache.log4j.LogManager
 */
public class LogStream extends OutputStream {

    private final Logger LOGGER;
    private final Level _level;

    private StringBuffer _buffer = new StringBuffer();
    private final String _lineSeparator = System.getProperty("line.separator");
    /**
     * Number of separator characters matched so far. For "\r\n", after a '\r' it is 1.
     */
    private int _separatorIndex;

    /**
     * Registered in the constructor. On JVM shutdown it logs any text still waiting for a line
     * separator.
     */
    private final Thread _shutdownThread = new Thread() {
        public void run() {
            if (_buffer.length() > 0)
                log();
        }
    };

    public LogStream(Logger pLogger, Level pLevel) {
        LOGGER = pLogger;
        _level = pLevel;

        Runtime.getRuntime().addShutdownHook(_shutdownThread);
    }

    /**
     * close and flush do nothing, so a partial line is logged only when a separator arrives or at
     * shutdown.
     */
    public void close() {
    }

    public void flush() {
    }

    public synchronized void write(byte b[]) {
        write(b, 0, b.length);
    }

    public synchronized void write(byte b[], int off, int len) {
        for (int i = off; i < off + len; i++) {
            write(b[i]);
        }
    }

    public synchronized void write(int b) {
        // Each byte becomes one char with no charset decoding, so multi-byte characters are split.
        char c = (char) b;

        int lineSeparatorLength = _lineSeparator.length();

        // Keep the separator index within the separator's bounds
        if (_separatorIndex >= lineSeparatorLength)
            _separatorIndex = 0;

        boolean currentCharMatchesLineSeparatorPart = _lineSeparator.charAt(_separatorIndex) == c;

        if (currentCharMatchesLineSeparatorPart) {
            _separatorIndex++;

            boolean readLineSeparatorCompletely = _separatorIndex == lineSeparatorLength;

            if (readLineSeparatorCompletely)
                log();
        } else {
            // On a broken separator match, the matched characters are moved into the buffer and
            // the byte is handled again, since it may start a new separator. With "\r\n", writing
            // "a\rb" buffers "a\rb".
            boolean hadPartialMatch = _separatorIndex > 0;
            flushBufferedLineSeparatorPart();
            if (hadPartialMatch)
                write(b);
            else
                _buffer.append(c);
        }
    }

    private void flushBufferedLineSeparatorPart() {
        for (int i = 0; i < _separatorIndex; i++)
            _buffer.append(_lineSeparator.charAt(i));

        _separatorIndex = 0;
    }

    private void log() {
        // Logs the buffered text, which never holds the separator that ended it, then starts an
        // empty line.
        LOGGER.log(_level, _buffer);

        _separatorIndex = 0;
        _buffer = new StringBuffer();
    }

}
