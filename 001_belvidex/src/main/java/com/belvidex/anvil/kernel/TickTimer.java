package com.belvidex.anvil.kernel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls tick() on a background thread (not the event dispatch thread) after a delay, once or
 * repeatedly with that delay as the period.
 */
public abstract class TickTimer
{
    private final Timer _timer = new Timer( "TickTimer", true );

    private final int _delay;

    private final boolean _repeat;

    /**
     * @param delay milliseconds before the first tick, and between ticks when repeating
     * @param repeat whether tick() is called again every delay milliseconds
     * @param startNow whether the timer starts at once; otherwise start() starts it
     */
    public TickTimer( int delay, boolean repeat, boolean startNow )
    {
        _delay = delay;
        _repeat = repeat;
        if ( startNow )
        {
            start();
        }
    }

    public void start()
    {
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                if ( !_repeat )
                {
                    _timer.cancel();
                }
                tick();
            }
        };
        if ( _repeat )
        {
            _timer.schedule( task, _delay, _delay );
        }
        else
        {
            _timer.schedule( task, _delay );
        }
    }

    public abstract void tick();
}
