package net.bririlor.egp.snaxe.events;

import net.bririlor.egp.common.events.Event;
import net.bririlor.egp.snaxe.states.PlayState;

/**
 * Event to start game - move from pre-game countdown to actually playing the
 * game :)
 */
public class StartGameEvent extends Event<Long, PlayState> {

	/**
	 * The event fires once at eventTime.
	 */
	public StartGameEvent(Long eventTime) {
		super(eventTime);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.bririlor.egp.common.events.Event#performEvent(java.lang.Object)
	 */
	@Override
	public void performEvent(PlayState handle) {
		// Switches the play state from the pre-game countdown to actual play.
		handle.changeSubState(PlayState.SubState.PLAY);
	}

}
