/*
 * Schedules events in time order and drives their lifecycle. performEvents fires pending events
 * whose time has been reached and finishes duration events past their end, while performUpdate and
 * performRender call each active duration event's hooks. Adds and removes go to copies of the
 * pending set and active list, which are swapped in at the start of the next perform call, so
 * changes made from callbacks don't alter collections being iterated.
 */
package net.bririlor.egp.common.events;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class EventManager<N extends Comparable, T>
{
	private SortedSet<Event<N, T>> pendingEvents = new TreeSet<Event<N, T>>();
	private List<DurationEvent<N, T>> activeEvents = new ArrayList<DurationEvent<N, T>>();

	private SortedSet<Event<N, T>> nextPendingEvents;
	private List<DurationEvent<N, T>> nextActiveEvents;

	public void addEvent( Event<N, T> event)
	{
		// The copy is made once per cycle from the current set, so several adds before the next
		// swap accumulate in the same copy.
		if( nextPendingEvents == null)
			nextPendingEvents = new TreeSet<Event<N, T>>( pendingEvents);
		nextPendingEvents.add( event);
	}

	public void removeEvent( Event<N, T> event)
	{
		if( nextPendingEvents == null)
			nextPendingEvents = new TreeSet<Event<N, T>>( pendingEvents);
		if( nextPendingEvents.contains( event))
			nextPendingEvents.remove( event);

		if( event instanceof DurationEvent)
		{
			if( nextActiveEvents == null)
				nextActiveEvents = new ArrayList<DurationEvent<N, T>>( activeEvents);
			if( nextActiveEvents.contains( event))
				nextActiveEvents.remove( event);
		}
	}

	public void removeAllEvents()
	{
		// Fresh empty collections replace any copies made so far, while the current ones keep
		// being iterated until the next swap.
		nextPendingEvents = new TreeSet<Event<N, T>>();
		nextActiveEvents = new ArrayList<DurationEvent<N, T>>();
	}

	public void performEvents( N ellapsedTime, T eventOwner)
	{
		switchInNext();
		// An event whose time equals the elapsed time fires too; the set is sorted by time, so the
		// loop stops at the first later event.
		while( pendingEvents.size() > 0 && ellapsedTime.compareTo( pendingEvents.first().getEventTime()) >= 0)
		{
			Event<N, T> event = pendingEvents.first();
			pendingEvents.remove( event);
			// An earlier callback may have made the next-list copies; they must also lose this event
			// and hold it once started, or the swap would undo both. The callback runs last, so its
			// own changes to the copies stand.
			if( nextPendingEvents != null)
				nextPendingEvents.remove( event);
			if( event instanceof DurationEvent)
			{
				activeEvents.add( (DurationEvent) event);
				if( nextActiveEvents != null)
					nextActiveEvents.add( (DurationEvent) event);
			}
			event.performEvent( eventOwner);
		}
		for( DurationEvent<N, T> event : activeEvents)
		{
			if( ellapsedTime.compareTo( event.getEndTime()) >= 0)
			{
				event.eventFinished( eventOwner);
				// removeEvent only edits the next-list copy, so removing while iterating
				// activeEvents here doesn't disturb the loop.
				removeEvent( event);
			}
		}
	}

	public void performUpdate( N ellapsedTime, T eventOwner)
	{
		switchInNext();
		for( DurationEvent<N, T> event : activeEvents)
			event.update( ellapsedTime, eventOwner);
	}

	private void switchInNext()
	{
		if( nextPendingEvents != null)
		{
			pendingEvents = nextPendingEvents;
			nextPendingEvents = null;
		}
		if( nextActiveEvents != null)
		{
			activeEvents = nextActiveEvents;
			nextActiveEvents = null;
		}
	}

	public void performRender( N ellapsedTime, T eventOwner)
	{
		switchInNext();
		for( DurationEvent<N, T> event : activeEvents)
			event.render( ellapsedTime, eventOwner);
	}
}
