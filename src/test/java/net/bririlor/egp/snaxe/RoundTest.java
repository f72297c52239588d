/*
 * Plays a two-player round through GameHarness. Before each test, Ann and Bob join over the
 * network, F12 starts the round at once, and the game sends play and colour lines for each player.
 * The tests then run time forward and read snake heads and protocol lines to check the countdown,
 * steering, the end of the round and quitting.
 */
package net.bririlor.egp.snaxe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import net.bririlor.egp.snaxe.board.GameBoard;
import net.bririlor.egp.snaxe.board.Snake;
import net.bririlor.egp.snaxe.states.InsertCoinState;
import net.bririlor.egp.snaxe.states.PlayState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/**
 * A round with two network players, Ann and Bob, started with F12.
 */
class RoundTest
{
    private GameHarness h;

    @BeforeEach
    void startRound() throws Exception
    {
        h = new GameHarness();
        h.joinAnnAndBob();
        h.key(Keyboard.KEY_F12);
        h.run(200);
        h.expect("p_1_play", "p_1_color_#df0b01", "p_2_play", "p_2_color_#34bd03");
    }

    @AfterEach
    void close() throws Exception
    {
        h.close();
    }

    @Test
    void snakesWaitForTheCountdownThenMoveUntilOneIsLeft() throws Exception
    {
        // Ann starts at 8,11 facing west, Bob at 14,11 facing east; each has made one step.
        assertEquals("7,11", h.head(0));
        assertEquals("15,11", h.head(1));
        // Bob's turn north is sent during the countdown and takes effect on his first move after
        // it.
        h.send("m_2_n");
        // For 5800 ms the heads stay put. 700 ms more brings the next step: Ann goes west to 6,11
        // and Bob north to 15,10.
        h.run(5800);
        assertEquals("7,11", h.head(0));
        assertEquals("15,11", h.head(1));
        h.run(700);
        assertEquals("6,11", h.head(0));
        assertEquals("15,10", h.head(1));

        // Ann leaves the board on her eighth move and the round is over.
        h.run(4300);
        // The two gameover lines come in no fixed order, so they are sorted before comparing.
        assertEquals(List.of("p_1_gameover", "p_2_gameover"), h.drain().stream().sorted().toList());
        // PlayState stays current for 4800 ms after the end and gives way to insert coin within
        // the next 200 ms.
        h.run(4800);
        assertEquals(PlayState.STATE_ID, h.game.getCurrentStateID());
        h.run(200);
        assertEquals(InsertCoinState.STATE_ID, h.game.getCurrentStateID());
    }

    @Test
    void aPlayerWhoQuitsLosesTheSnake() throws Exception
    {
        // By 6600 ms the first move after the countdown has happened, so the snakes are on the
        // board when Bob quits.
        h.run(6600);
        Map<Player, Snake> snakes = GameHarness.field(h.game.getCurrentState(), "currentGamePlayers");
        Snake bob = snakes.get(h.game.getSortedPlayers().get(1));
        h.send("quit_2");
        h.run(100);
        GameBoard board = GameHarness.field(h.game.getCurrentState(), "board");
        assertFalse(snakes.containsValue(bob));
        assertFalse(board.getSnakes().contains(bob));
        // Only Ann gets a gameover line; Bob, who quit, is sent nothing.
        assertEquals(List.of("p_1_gameover"), h.drain());
    }
}
