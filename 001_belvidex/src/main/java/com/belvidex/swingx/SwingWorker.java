package com.belvidex.swingx;

import javax.swing.SwingUtilities;

/**
 * <p>
 * This class will prevent the use of the swing thread for computation intensive
 * operations and will execute them on a different thread. Feel free to combine it
 * with an NonModal ProgressDialog to show the current state to the user.
 * </p>
 *
 * <p>How to use it?, just create a worker, make it work and you're coming back
 * when it's finished.</p>
 *
 * <pre>   SwingWorker worker = new SwingWorker( "worker" )
 * {
 * public Object construct()
 * {
 * for ( int i = 0; i < 1000000; i++ )
 * {
 * System.out.println( "Still working" + i );
 * }
 * return null;
 * }
 * };
 *
 * worker.start();
 * </pre>
 */
public abstract class SwingWorker  {

  private Object _result;

  private Exception _exception;

  /** Class to maintain reference to current worker tread      */
  private ThreadVar _threadVar;
  /**
   * When true, input is blocked from start() until the finished or excepted callback runs on the
   * event dispatch thread.
   */
  private final boolean _blockInputEvents;

  /**
   * <p>Creates a new swing worker.</p>
   */
  public SwingWorker(String threadName)
  {
    this( threadName, false );
  }

  public SwingWorker( String threadName, boolean blockInputEvents )
  {
    _blockInputEvents = blockInputEvents;
    final Runnable doFinished = new Runnable()
    {
      public void run()
      {
        // Input is unblocked before the callback, on both the success and the exception path.
        if ( _blockInputEvents )
        {
          InputBlocker.blockEvents( false );
        }
        finished();
      }
    };

    final Runnable doExcepted = new Runnable()
    {
      public void run()
      {
        if ( _blockInputEvents )
        {
          InputBlocker.blockEvents( false );
        }
        Exception e = getException();
        excepted ( e );
      }
    };

    final Runnable doConstruct = new Runnable()
    {
      public void run()
      {
        try
        {
          // Order matters: the result is stored before the thread reference is cleared, so get()
          // sees either a live thread to join or the final result. Clearing before invokeLater
          // means the callbacks already find getWorkerThread() returning null.
          Object result = construct();
          setResult(result);
          _threadVar.clear();
          SwingUtilities.invokeLater( doFinished );
        } catch (Exception e)
        {
          setException( e );
          _threadVar.clear();
          SwingUtilities.invokeLater( doExcepted );
        }
      }
    };
    // A null name leaves Thread to pick its default name. The thread is created once here, so a
    // worker runs only once; calling start() again while the thread is still referenced throws
    // IllegalThreadStateException.
    Thread t = threadName == null ? new Thread( doConstruct ) : new Thread( doConstruct, threadName );
    _threadVar = new ThreadVar( t );
  }


  /**
   * Returns result of the  construct method or
   * <code>null</code> if it is not returning.
   *
   * @return result of the construct thread
   */
  private synchronized Object getResult()
  {
    return _result;
  }

  /**
   * Assign result.
   *
   * @param x assign result to x.
   */
  private synchronized void setResult(Object x)
  {
    _result = x;
  }

  /**
   * Store exception
   *
   * @param e any excpetion thrown while constructing.
   */
  private synchronized void setException(Exception e)
  {
    _exception = e;
  }

  /**
   * Return exception thrown by construtor.
   *
   * @return last excpetion thrown while constructing
   */
  private synchronized Exception getException()
  {
    return _exception;
  }

  /**
   * Compute the value to be returned by the <code>get</code> method.
   */
  public abstract Object construct();

  /**
   * Optional finish method called on the event dispatch thread.
 *
 * It will only be called if the <code>construct</code>
 * method has ended without an Exception.
   */
  public void finished()
  {
  }

  /**
   * An exception was thrown in in construct() method.
   */
  protected void excepted ( Exception e )
  {
  }

  /**
   * cancel worker thread
   */
  public void interrupt()
  {
    Thread t = _threadVar.get();
    if (t != null)
    {
      t.interrupt();
    }
    // Once cleared, get() stops waiting and returns whatever result is stored, even while the
    // thread still runs.
    _threadVar.clear();
  }

  /**
   * Waits for the worker thread to finish and returns the result of
   * <code>construct</code>.
   * @return the result, or <code>null</code> if the calling thread was interrupted
   */
  public Object get()
  {
    // Loops because the reference is re-read after each join; the thread clears it before it ends.
    while (true)
    {
      Thread t = _threadVar.get();
      if (t == null)
      {
        return getResult();
      }

      try
      {
        t.join();
      } catch (InterruptedException e)
      {
        // Restores the interrupt flag. The null return cannot be told apart from a null result.
        Thread.currentThread().interrupt(); // propagate
        return null;
      }
    }
  }

  /**
   * Return the worker thread.
   * 
   * @return the worker thread, or <code>null</code> if it has finished
   */
  public Thread getWorkerThread()
  {
    return _threadVar.get();
  }
  
  /**
   * Start a thread that will call the <code>construct</code> 
   * method and then exit.
   */
  public void start() 
  {
    if ( _blockInputEvents && _threadVar.get() != null )
    {
      InputBlocker.blockEvents( true );
    }
    Thread t = _threadVar.get();
    if ( t != null )
    {
      if ( _blockInputEvents )
      {
        
      }
      t.start();
    }
  }

  /**
   * Class to maintain  reference to current worker thread.
   */
  private static class ThreadVar
  {
    private Thread _thread;

    private ThreadVar(Thread t)
    {
      _thread = t;
    }

    private synchronized Thread get()
    {
      return _thread;
    }

    synchronized void clear()
    {
      _thread = null;
    }
  }
}
