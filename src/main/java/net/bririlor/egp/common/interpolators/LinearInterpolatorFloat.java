/*
 * Linearly interpolates a float as the start value plus the position times the precomputed
 * end-minus-start difference.
 */
package net.bririlor.egp.common.interpolators;

public class LinearInterpolatorFloat extends LinearInterpolator<Float>
{
	private float diff;

	public LinearInterpolatorFloat( long startTime, long endTime, float startValue, float endValue)
	{
		super(startTime, endTime, startValue, endValue);

		diff = endValue - startValue;
	}

	@Override
	protected Float getValueAtPosition(float position)
	{
		return startValue + position * diff;
	}
}
