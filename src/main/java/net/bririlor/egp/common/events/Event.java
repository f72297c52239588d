package net.bririlor.egp.common.events;

public abstract class Event<N extends Comparable, T> implements Comparable
{
	protected final N eventTime;

	protected Event( N eventTime)
	{
		this.eventTime = eventTime;
	}

	public abstract void performEvent( T data);

	public N getEventTime()
	{
		return eventTime;
	}

	@Override
	@SuppressWarnings( "unchecked")
	public int compareTo( Object theirObject){
		// Anything that is not an Event sorts after this event.
		if( theirObject instanceof Event == false)
			return 1; //NOT EQUAL

		// Events with equal times are ordered by hash code, so a TreeSet keeps both; only a zero
		// result, meaning the same hash, counts as a duplicate.
		int comparedTimes = eventTime.compareTo( ((Event)theirObject).eventTime);
		if( comparedTimes != 0) return comparedTimes; //Return if times not equal
		else if( hashCode() < theirObject.hashCode()) return -1; //Less than if my hashcode less than theirs
		else if( hashCode() > theirObject.hashCode()) return 1; //Greater than if my hashcode greater than theirs
		else
		{
			return 0;
		}
	}


}
