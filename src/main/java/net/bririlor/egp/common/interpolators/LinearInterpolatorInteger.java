/*
 * Linearly interpolates an int, computing in float and truncating toward zero; start 0, end 10 at
 * position 0.25 gives 2.
 */
package net.bririlor.egp.common.interpolators;

public class LinearInterpolatorInteger extends LinearInterpolator<Integer>
{
	private int diff;

	public LinearInterpolatorInteger( long startTime, long endTime, int startValue, int endValue)
	{
		super( startTime, endTime, startValue, endValue);

		diff = endValue - startValue;
	}

	@Override
	protected Integer getValueAtPosition( float position)
	{
		return (int) (startValue + position * diff);
	}
}
