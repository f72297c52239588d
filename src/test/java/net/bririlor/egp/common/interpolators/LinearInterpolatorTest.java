/*
 * Checks the float and integer linear interpolators at their ends, inside their range and beyond
 * it.
 */
package net.bririlor.egp.common.interpolators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LinearInterpolatorTest
{
	@Test
	void valuesAreClampedOutsideTheRange()
	{
		LinearInterpolatorFloat alpha = new LinearInterpolatorFloat( 500, 1000, 1f, 0f);
		assertEquals( 1f, alpha.getValueAtTime( 0));
		// 875 is three quarters of the way from 500 to 1000, so the value falls 0.75 from 1,
		// giving 0.25.
		assertEquals( 0.25f, alpha.getValueAtTime( 875));
		assertEquals( 0f, alpha.getValueAtTime( 5000));
		assertTrue( alpha.isValid( 500) && alpha.isValid( 1000));
		assertFalse( alpha.isValid( 499) || alpha.isValid( 1001));
		// A zero-length range asked at its own time gives the start value, 7.
		assertEquals( 7f, new LinearInterpolatorFloat( 5, 5, 7f, 9f).getValueAtTime( 5));
	}

	@Test
	void integerValuesAreTruncated()
	{
		LinearInterpolatorInteger rise = new LinearInterpolatorInteger( 100, 300, 10, 20);
		// 150 is a quarter of the way through 100..300, giving 12.5, which is asserted as 12; 299
		// gives 19.95, which is asserted as 19.
		assertEquals( 12, rise.getValueAtTime( 150));
		assertEquals( 19, rise.getValueAtTime( 299));
		LinearInterpolatorInteger fall = new LinearInterpolatorInteger( 0, 1500, 100, 80);
		// Falling from 100 to 80, time 750 gives exactly 90, and 1499 gives about 80.013, which is
		// asserted as 80.
		assertEquals( 90, fall.getValueAtTime( 750));
		assertEquals( 80, fall.getValueAtTime( 1499));
	}
}
