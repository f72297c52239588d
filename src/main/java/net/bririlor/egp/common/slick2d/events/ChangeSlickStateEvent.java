/*
 * An event that, when performed, makes the given state-based game enter the state with the stored
 * id. It ignores the handle passed in and passes only the event time to the Event base class.
 */
package net.bririlor.egp.common.slick2d.events;

import net.bririlor.egp.common.events.Event;

import org.newdawn.slick.state.StateBasedGame;

/**
 * Event that switches the game to another Slick state.
 */
public class ChangeSlickStateEvent<T> extends Event<Long, T>
{
    private final StateBasedGame game;
    private final int stateId;

    public ChangeSlickStateEvent(Long eventTime, StateBasedGame game, int stateId)
    {
        super(eventTime);
        this.game = game;
        this.stateId = stateId;
    }

    public void performEvent(T handle)
    {
        game.enterState(stateId);
    }
}
