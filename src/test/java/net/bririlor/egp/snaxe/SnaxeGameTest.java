/*
 * Drives SnaxeGame through GameHarness outside a round, plus one test that launches main in a
 * child JVM. Each test makes its own harness, so the loopback port and the game are fresh, and
 * @AfterEach closes the harness when one was made. The tests follow the protocol lines the game
 * writes, the players sorted by queue order with their join times, and which state is current
 * after given stretches of run time.
 */
package net.bririlor.egp.snaxe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.bririlor.egp.snaxe.board.Snake;
import net.bririlor.egp.snaxe.states.InsertCoinState;
import net.bririlor.egp.snaxe.states.PlayState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

/**
 * What the game does outside a round: start, players joining from the keyboard and the network, the
 * pre-game countdown, F12 and full screen.
 */
class SnaxeGameTest
{
    private GameHarness h;

    @AfterEach
    void close() throws Exception
    {
        if (h != null) h.close();
    }

    /**
     * Lists each sorted player as name@joinTime. Keys pressed after run(100) give a join time of
     * 100.
     */
    private List<String> names()
    {
        List<String> names = new ArrayList<String>();
        for (Player player : h.game.getSortedPlayers())
        {
            names.add(player.getName() + "@" + player.getQueueJoinTime());
        }
        return names;
    }

    @Test
    void mainOpensTheWindowOnTheInsertCoinScreen() throws Exception
    {
        // The child's output goes to this temp file, so Slick's log lines can be checked once the
        // game has started.
        File log = File.createTempFile("snaxe", ".log");
        // The test itself listens on the port here, because main builds its own game inside the
        // child process.
        try (ServerSocket server = new ServerSocket(8002, 1, InetAddress.getLoopbackAddress()))
        {
            // The child uses the same java executable, native library path and class path as this
            // JVM, so it finds the same LWJGL natives and classes.
            Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=" + System.getProperty("java.library.path"),
                    "-cp", System.getProperty("java.class.path"), SnaxeGame.class.getName())
                    .redirectErrorStream(true).redirectOutput(log).start();
            try
            {
                // The long timeouts leave room for the child JVM to start and open its window.
                server.setSoTimeout(60000);
                Socket screen = server.accept();
                screen.setSoTimeout(60000);
                BufferedReader in = new BufferedReader(new InputStreamReader(screen.getInputStream(), "UTF-8"));
                assertEquals("p_a_gameover", in.readLine());
                // Two players join and are named in a single CRLF-framed write.
                screen.getOutputStream().write("new_1\r\nm_1_name_Ann\r\nnew_2\r\nm_2_name_Bob\r\n".getBytes("UTF-8"));
                screen.getOutputStream().flush();
                // The countdown only runs in the insert-coin state, so it is the first state.
                assertEquals("p_1_queued", in.readLine());
                assertEquals("p_2_queued", in.readLine());
                assertEquals("p_1_prepare_60", in.readLine());
                String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
                // Slick's own log lines reach java.util.logging under the calling class.
                assertTrue(output.contains("org.newdawn.slick.GameContainer: Starting display 1024x768"), output);
            }
            finally
            {
                // destroy followed by waitFor makes sure the child has ended before the temp log
                // is deleted.
                game.destroy();
                game.waitFor();
                log.delete();
            }
        }
    }

    @Test
    void startSendsGameoverOnceAndWaitsOnInsertCoin() throws Exception
    {
        h = new GameHarness();
        h.run(1000);
        // After a second of frames, the game is still on insert coin and has sent only the single
        // gameover line.
        assertEquals(InsertCoinState.STATE_ID, h.game.getCurrentStateID());
        assertEquals(List.of("p_a_gameover"), h.drain());
        // The play state draws without error before its first round has entered it.
        h.game.getState(PlayState.STATE_ID).render(null, h.game, new Graphics(1024, 768));
    }

    @Test
    void localPlayersJoinRequeueAndQuitWithTheirHands() throws Exception
    {
        h = new GameHarness();
        h.run(100);
        // Q, U, Delete and keypad 7 each join a different hand. All four join at 100, and equal
        // times sort by name, from Player1 to Player4.
        h.key(Keyboard.KEY_Q, Keyboard.KEY_U, Keyboard.KEY_DELETE, Keyboard.KEY_NUMPAD7);
        assertEquals(List.of("Player1@100", "Player2@100", "Player3@100", "Player4@100"), names());

        h.run(100);
        h.key(Keyboard.KEY_Q);
        // Pressing Q again moves that queued hand to the back with the new time 200.
        assertEquals(List.of("Player2@100", "Player3@100", "Player4@100", "Player1@200"), names());

        // E, O, End and keypad 9 remove the four hands, which empties the queue.
        h.key(Keyboard.KEY_E, Keyboard.KEY_O, Keyboard.KEY_END, Keyboard.KEY_NUMPAD9);
        assertEquals(List.of(), names());
    }

    @Test
    void keyboardHandsSteerTheirSnakesButNotBackwards() throws Exception
    {
        h = new GameHarness();
        h.run(100);
        // All four join and F12 starts the round, so PlayState is current after 200 ms.
        h.key(Keyboard.KEY_Q, Keyboard.KEY_U, Keyboard.KEY_DELETE, Keyboard.KEY_NUMPAD7, Keyboard.KEY_F12);
        h.run(200);
        PlayState play = (PlayState) h.game.getCurrentState();
        Map<Player, Snake> snakes = GameHarness.field(play, "currentGamePlayers");
        assertEquals(4, snakes.size());

        // Facing west, east, west, east; the first hand tries to turn back east.
        h.key(Keyboard.KEY_D, Keyboard.KEY_I, Keyboard.KEY_DOWN, Keyboard.KEY_NUMPAD5);
        h.run(6600);
        assertEquals(List.of("7,8", "14,7", "8,15", "14,15"), List.of(h.head(0), h.head(1), h.head(2), h.head(3)));
    }

    @Test
    void f12StartsARoundAtOnceWithOneOrNoPlayer() throws Exception
    {
        h = new GameHarness();
        h.run(100);
        h.key(Keyboard.KEY_F12);
        h.run(200);
        // F12 with nobody queued still starts a round, and the game is back on insert coin within
        // 11500 ms.
        assertEquals(PlayState.STATE_ID, h.game.getCurrentStateID());
        h.run(11500);
        assertEquals(InsertCoinState.STATE_ID, h.game.getCurrentStateID());

        h.key(Keyboard.KEY_Q, Keyboard.KEY_F12);
        h.run(200);
        // A lone player's head is at 7,11 after one step, the same as Ann's in a two-player round.
        assertEquals("7,11", h.head(0));
    }

    @Test
    void networkPlayersJoinNameAndQuit() throws Exception
    {
        h = new GameHarness();
        h.expect("p_a_gameover");
        h.run(100);
        // m_7_n and quit_9 name players who never joined and change nothing. The underscore in
        // Bob_Jr is kept as part of the name.
        h.send("new_1", "m_1_name_Ann", "new_2", "m_2_name_Bob_Jr", "m_7_n", "quit_9");
        h.run(100);
        h.expect("p_1_queued", "p_2_queued", "p_1_prepare_60", "p_2_prepare_60");
        assertEquals(List.of("Ann@200", "Bob_Jr@200"), names());

        // Bob quits, and an empty name message for Ann resets her to the fallback name. With one
        // player left, Ann is sent queued again and no prepare line.
        h.send("quit_2", "m_1_name");
        h.run(100);
        h.expect("p_1_queued");
        Player ann = h.game.getSortedPlayers().get(0);
        assertEquals(1, h.game.getSortedPlayers().size());
        assertEquals("Player" + System.identityHashCode(ann), ann.getName());
    }

    @Test
    void countdownFollowsTheQueueAndStartsTheRound() throws Exception
    {
        h = new GameHarness();
        // After 1000 ms the prepare count reads 59.
        h.joinAnnAndBob();
        h.run(1000);
        h.expect("p_1_prepare_59", "p_2_prepare_59");

        h.send("new_3", "m_3_name_Cy");
        h.run(100);
        // Cy's join makes the game resend prepare lines to all three players, now at 54.
        h.expect("p_3_queued", "p_1_prepare_54", "p_2_prepare_54", "p_3_prepare_54");

        h.send("quit_2", "quit_3");
        h.run(100);
        // Once only Ann is left, she is sent queued and then nothing for five seconds, so the
        // countdown has stopped.
        h.expect("p_1_queued");
        h.run(5000);
        assertEquals(List.of(), h.drain());

        h.send("new_2", "m_2_name_Bob");
        h.run(100);
        // With two players again, the countdown starts over from 60.
        h.expect("p_2_queued", "p_1_prepare_60", "p_2_prepare_60");
        // After 60 s insert coin is still current. The round starts within the next 1100 ms, after
        // prepare_0 has been sent.
        h.run(60000);
        assertEquals(InsertCoinState.STATE_ID, h.game.getCurrentStateID());
        h.run(1100);
        assertEquals(PlayState.STATE_ID, h.game.getCurrentStateID());
        List<String> lines = h.drain();
        assertTrue(lines.contains("p_1_prepare_0"), lines.toString());
        // Play and colour lines close the output, player by player in queue order.
        assertEquals(List.of("p_1_play", "p_1_color_#df0b01", "p_2_play", "p_2_color_#34bd03"),
                lines.subList(lines.size() - 4, lines.size()));
    }

    @Test
    void altEnterTogglesFullScreenAndMouseGrab() throws Exception
    {
        h = new GameHarness();
        // state[0] records full screen and state[1] records mouse grab, as the overridden
        // container methods are called.
        final boolean[] state = new boolean[2];
        AppGameContainer container = new AppGameContainer(h.game, 1024, 768, false)
        {
            public Input getInput()
            {
                // This Input reports only left Alt as held, so the Return key arrives as
                // Alt+Return.
                return new Input(768)
                {
                    public boolean isKeyDown(int code)
                    {
                        return code == Keyboard.KEY_LMENU;
                    }
                };
            }

            public void setFullscreen(boolean fullscreen)
            {
                state[0] = fullscreen;
            }

            public boolean isFullscreen()
            {
                return state[0];
            }

            public void setMouseGrabbed(boolean grabbed)
            {
                state[1] = grabbed;
            }
        };
        // initStatesList is handed this container, and Return handling then works on it.
        h.game.initStatesList(container);
        h.key(Keyboard.KEY_RETURN);
        // The first Alt+Return turns both full screen and mouse grab on; the second turns both
        // off.
        assertTrue(state[0] && state[1]);
        h.key(Keyboard.KEY_RETURN);
        assertFalse(state[0] || state[1]);
    }
}
