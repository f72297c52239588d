/*
 * Base for values varying over a long time span; isValid tests whether a time lies in it, both
 * ends inclusive.
 */
package net.bririlor.egp.common.interpolators;

public abstract class Interpolator<T>
{
	protected long startTime;
	protected long endTime;

	public Interpolator( long startTime, long endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public final boolean isValid( long time)
	{
		return startTime <= time && time <= endTime;
	}

	public abstract T getValueAtTime( long time);
}
