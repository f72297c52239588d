package net.bririlor.egp.snaxe.events;

import net.bririlor.egp.common.events.DurationEvent;
import net.bririlor.egp.common.interpolators.LinearInterpolatorFloat;
import net.bririlor.egp.common.interpolators.LinearInterpolatorInteger;
import net.bririlor.egp.snaxe.states.PlayState;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;

/**
 * Event that makes text rise up and fade out when a power up is collected
 */
public class PowerUpRiseEvent extends DurationEvent<Long, PlayState> {
	// x position of item
	private int x;

	// y interpolator values
	private LinearInterpolatorInteger yPositionInterpolator;

	// String to rise
	private String text;

	// alpha interpolator values
	private LinearInterpolatorFloat alphaInterpolator;

	// Font to use for drawing
	private AngelCodeFont font;

	public PowerUpRiseEvent(long startTime, long endTime, int x, int y,
			String text, AngelCodeFont font) {
		super(startTime, endTime);
		this.x = x;
		this.text = text;
		this.font = font;
		// The text rises 20 pixels over the whole duration, from y to y - 20.
		yPositionInterpolator = new LinearInterpolatorInteger(startTime,
				endTime, y, y - 20);
		// Alpha stays at 1.0 for the first half of the event, then fades linearly to 0 by the end;
		// e.g. start 0, end 1000 gives a fade from 500 to 1000.
		alphaInterpolator = new LinearInterpolatorFloat(startTime
				+ (endTime - startTime) / 2, endTime, 1.0f, 0.0f);
	}

	@Override
	public void render(Long time, PlayState handle) {
		// Outside the interpolator's time range nothing is drawn.
		if (!yPositionInterpolator.isValid(time)) {
			return;
		}
		int y = yPositionInterpolator.getValueAtTime(time);

		Graphics g = handle.getGraphics();
		g.setFont(font);
		// Text is always drawn black; only the alpha changes over time.
		g.setColor(new Color(0.0f, 0.0f, 0.0f, alphaInterpolator
				.getValueAtTime(time)));

		g.drawString(text, x, y);
	}
}
