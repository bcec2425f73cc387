package com.miremex.engine;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Class allowing to schedule events within an {@link Agent} instance.
 * 
 *
 */
@MireMexInternalAPI
public class LibraryEventHandler implements Serializable
{

  private static final long serialVersionUID = 1L;

  /**
   * Agent which runs this handler
   */
  private final Agent agent;

  /**
   * Ordered map: time of execution - events
   */
  private TreeMap<Double, LinkedList<Event>> events = new TreeMap<>();

  /**
   * Handle for head dynamic event to be executed
   */
  private ScheduledBatch batch;

  /**
   * Creates the handler for the given agent
   * 
   * @param agent Agent, which runs this handler
   */
  public LibraryEventHandler( Agent agent )
  {
    this.agent = agent;
  }

  /**
   * Adds dyn event to the current instance
   * 
   * @param dt time difference from current time
   * @param e event to be added
   */
  public void addEvent( double dt, Event e )
  {
    if( dt < 0 )
    {
      throw new RuntimeException( "Incorrect event time " + "dt=" + dt );
    }
    double curTime = currentTime();
    // dt is read in seconds and converted to model time.
    double abstime = agent.toModelTime( dt, TimeUnits.SECOND );
    double ulp = Math.ulp( curTime );
    // A nonzero delay below one ulp of the current time would add nothing. It is raised to one ulp
    // so the event lands strictly after now, while dt = 0 stays at the current time.
    if( abstime != 0 && abstime < ulp )
    {
      abstime = ulp;
    }
    insertEvent( curTime + abstime, e );
  }

  /**
   * Adds dyn event to the current instance
   * 
   * @param dt time difference from current time
   * @param task task to be added as event
   */
  public Event addEvent( double dt, final Runnable task )
  {
    Event newEvent = new Event()
    {
      @Override
      public void execute()
      {
        task.run();
      }
    };
    addEvent( dt, newEvent );
    return newEvent;
  }

  /**
   * Stores the event to the provided time, notifies a system about it, so that system manages 
   * their execution.
   * 
   * @param time time to insert event at
   * @param event event to be inserted
   */
  synchronized void insertEvent( double time, Event event )
  {
    // check time - if is finite
    if( !Double.isFinite( time ) )
    {
      throw new RuntimeException( "Internal error: Incorrect event time " + time );
    }

    // Events sharing a time run in insertion order. When that time already has a list, the head
    // batch is already at or before it, so no rescheduling is needed.
    LinkedList<Event> eventsAtTime = events.get( time );
    if( eventsAtTime != null )
    {
      event.owner = this;
      event.time = time;
      eventsAtTime.add( event );
      return;
    }

    // add event type and time
    event.owner = this;
    event.time = time;
    LinkedList<Event> list = new LinkedList<>();
    list.add( event );
    events.put( time, list );

    // schedule the event
    rescheduleHead();
  }

  /**
   * Removes event from the set of scheduled events, if it has not run yet.
   * 
   * @param event event to be removed
   */
  public synchronized void removeEvent( Event event )
  {
    if( !event.isActive() )
    {
      // event already executed or already removed
      return;
    }

    // The list is found by event.time, which only holds while the event is active. A failed
    // removal means the map and the event disagree.
    LinkedList<Event> events = this.events.get( event.time );
    if( !events.remove( event ) )
    {
      throw new RuntimeException();
    }
    event.owner = null;

    // there are no more events scheduled for the same time
    if( events.isEmpty() )
    {
      this.events.remove( event.time );
      // reschedule to the first in the sequence
      rescheduleHead();
    }
  }

  /**
   * Retrieves the first dyn event from the queue and schedule it to be launched at its time to 
   * the engine.
   */
  private void rescheduleHead()
  {
    if( events.isEmpty() )
    {
      // A batch that is executing is left alone, because its execute clears it and reschedules.
      if( batch != null && !batch.isCurrent() )
      {
        cancelBatch();
      }
      return;
    }

    double firstTime = events.firstKey().doubleValue();

    if( batch != null )
    {
      if( batch.isCurrent() )
      {
        // we are in the batch processing loop - processing batch;
        // outer loop manages next scheduling
        if( batch.time > firstTime )
        {
          throw new RuntimeException();
        }
        return;
      }

      if( events.containsKey( batch.time ) && batch.time <= firstTime )
      {
        // existing batch is scheduled at the earliest time - keep old batch
        return;
      }

      // old batch is not scheduled at the earliest time
      cancelBatch();
    }

    scheduleBatch( firstTime );
  }

  private void cancelBatch()
  {
    // we should not be in the loop and batch should exist
    if( batch == null || batch.isCurrent() )
    {
      throw new RuntimeException();
    }

    // remove
    batch.reset();
    batch = null;
  }

  private void scheduleBatch( double time )
  {
    if( batch != null )
    {
      throw new RuntimeException();
    }

    batch = new ScheduledBatch( time );
  }

  /**
   * Simulation time retriever
   * 
   * @return current simulation time
   */
  private double currentTime()
  {
    return agent.getEngine().time();
  }

  /**
   * Instances of this class represent scheduled batch of library events, scheduled on the model 
   * engine.
   */
  private class ScheduledBatch extends DynamicEvent
  {
    private static final long serialVersionUID = 1L;

    final private double time;

    ScheduledBatch( double time )
    {
      super( agent, time, true );

      this.time = time;
    }

    @Override
    public void execute()
    {
      super.execute();

      // Assumes the list for this time exists and is non-empty.
      LinkedList<Event> events = LibraryEventHandler.this.events.get( time );
      while( true )
      {
        Event event = events.poll();
        // The owner is cleared before execute, so the event reads as inactive while it runs and
        // reset inside it does nothing.
        event.owner = null;
        event.execute();
        // The list is re-read after each event because execute may add or remove events at this
        // time. Events added at this same time run in this batch.
        events = LibraryEventHandler.this.events.get( time );
        if( events != null && events.isEmpty() )
        {
          LibraryEventHandler.this.events.remove( time );
          events = null;
        }
        if( events == null )
        {
          break;
        }
      }
      // The batch is cleared first so rescheduleHead schedules a fresh batch for the next time.
      batch = null;
      rescheduleHead();
    }
  }

  public static abstract class Event implements Serializable
  {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private transient LibraryEventHandler owner;
    private double time;

    /**
     * Main execute() method
     */
    public abstract void execute();

    /**
     * Checks if the event is active. Event is active only if not executed and not reset() yet.
     * 
     * @return true if active.
     */
    public boolean isActive()
    {
      return owner != null ? true : false;
    }

    final double elapsed()
    {
      // An inactive event reports infinite elapsed time.
      return isActive() ? owner.currentTime() - time : Double.POSITIVE_INFINITY;
    }

    /**
     * If not already executed, cancels the event.
     */
    final public void reset()
    {
      if( isActive() )
      {
        owner.removeEvent( this );
      }
    }
  }
}
