/*
 * Drives EventManager with Long times and a List<String> as owner. Each test queues one-shot Event
 * and DurationEvent objects, calls performEvents, performUpdate and performRender at rising times,
 * and then checks the log the callbacks wrote. The cases cover due-time order, the duration
 * lifecycle, edits made from inside a callback, and removeAllEvents.
 */
package net.bririlor.egp.common.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventManagerTest
{
	private final List<String> log = new ArrayList<String>();
	private final EventManager<Long, List<String>> manager = new EventManager<Long, List<String>>();

	/**
	 * Makes a one-shot event that appends its name to the owner list when it is performed.
	 */
	private Event<Long, List<String>> event( long time, String name)
	{
		return new Event<Long, List<String>>( time)
		{
			public void performEvent( List<String> owner)
			{
				owner.add( name);
			}
		};
	}

	/**
	 * Every callback appends a tag, and update and render also append the time, so the log shows
	 * which lifecycle steps ran and when.
	 */
	private DurationEvent<Long, List<String>> duration( long start, long end)
	{
		return new DurationEvent<Long, List<String>>( start, end)
		{
			public void eventStarted( List<String> owner)
			{
				owner.add( "started");
			}
			public void eventFinished( List<String> owner)
			{
				owner.add( "finished");
			}
			public void update( Long time, List<String> owner)
			{
				owner.add( "update " + time);
			}
			public void render( Long time, List<String> owner)
			{
				owner.add( "render " + time);
			}
		};
	}

	@Test
	void eventsRunInTimeOrderOnceDue()
	{
		manager.addEvent( event( 30, "c"));
		manager.addEvent( event( 10, "a"));
		manager.addEvent( event( 10, "b"));
		// At 5 nothing is due. At 10 both time-10 events run, though their order is not asserted.
		// c waits until 100 and runs only once, even after 200 is passed.
		manager.performEvents( 5L, log);
		assertEquals( List.of(), log);
		manager.performEvents( 10L, log);
		assertEquals( 2, log.size());
		manager.performEvents( 100L, log);
		assertEquals( "c", log.get( 2));
		manager.performEvents( 200L, log);
		assertEquals( 3, log.size());
	}

	@Test
	void durationEventsStartUpdateRenderAndFinish()
	{
		manager.addEvent( duration( 10, 20));
		manager.performEvents( 12L, log);
		manager.performUpdate( 12L, log);
		manager.performRender( 12L, log);
		// The event finishes at 20, so the update and render at 21 add nothing.
		manager.performEvents( 20L, log);
		manager.performUpdate( 21L, log);
		manager.performRender( 21L, log);
		assertEquals( List.of( "started", "update 12", "render 12", "finished"), log);
	}

	@Test
	void changesMadeByCallbacksKeepTheEventsPerformedWithThem()
	{
		// The first event, run at 10, queues a later event and removes cancelled before its start
		// at 50, so cancelled never logs. b and the 12–25 duration still run in the same
		// performEvents pass.
		final DurationEvent<Long, List<String>> cancelled = duration( 50, 60);
		manager.addEvent( new Event<Long, List<String>>( 10L)
		{
			public void performEvent( List<String> owner)
			{
				owner.add( "a");
				manager.addEvent( event( 100, "later"));
				manager.removeEvent( cancelled);
			}
		});
		manager.addEvent( event( 11, "b"));
		manager.addEvent( duration( 12, 25));
		manager.addEvent( cancelled);
		manager.performEvents( 20L, log);
		manager.performUpdate( 20L, log);
		manager.performEvents( 30L, log);
		manager.performEvents( 100L, log);
		assertEquals( List.of( "a", "b", "started", "update 20", "finished", "later"), log);
	}

	@Test
	void removeAllEventsDropsPendingAndActive()
	{
		manager.addEvent( duration( 0, 100));
		manager.addEvent( event( 50, "late"));
		// The duration starts at 0. After removeAllEvents, neither it nor the pending event writes
		// anything more.
		manager.performEvents( 0L, log);
		manager.removeAllEvents();
		manager.performEvents( 200L, log);
		manager.performUpdate( 200L, log);
		assertEquals( List.of( "started"), log);
	}
}
