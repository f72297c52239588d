/*
 * Clamps to the start or end value outside the span, and otherwise passes subclasses the fraction
 * of the span elapsed, from 0 to 1.
 */
package net.bririlor.egp.common.interpolators;

public abstract class LinearInterpolator<T> extends Interpolator<T>
{
	protected long duration;
	protected T startValue;
	protected T endValue;

	public LinearInterpolator( long startTime, long endTime, T startValue, T endValue)
	{
		super( startTime, endTime);
		this.startValue = startValue;
		this.endValue = endValue;
		duration = endTime - startTime;
	}

	@Override
	public T getValueAtTime( long time)
	{
		if( time <= startTime)
			return startValue;
		if( time >= endTime)
			return endValue;
		// Example: start 100, end 200 and time 150 give position 0.5; the float cast avoids
		// integer division.
		return getValueAtPosition( (time - startTime) / (float)duration);
	}

	protected abstract T getValueAtPosition( float position);
}
