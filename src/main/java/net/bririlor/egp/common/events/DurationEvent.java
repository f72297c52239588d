/*
 * An event that spans from its start time to an end time. Performing it calls eventStarted, and
 * subclasses override the start, finish, update and render hooks.
 */
package net.bririlor.egp.common.events;

public abstract class DurationEvent<N extends Comparable, T> extends Event<N, T>
{
	protected final N endTime;

	protected DurationEvent( N startTime, N endTime)
	{
		super( startTime);
		this.endTime = endTime;
	}
	@Override
	public void performEvent( T data)
	{
		eventStarted( data);
	}
	public N getEndTime()
	{
		return endTime;
	}

	public void eventStarted( T data)
	{
		// Override
	}
	public void eventFinished( T data)
	{
		// Override
	}
	public void update( N time, T data)
	{
		// Override
	}
	public void render( N time, T data)
	{
		// Override
	}

}
