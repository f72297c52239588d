/*
 * Plays the screen side of the game for tests. It opens the GL display once, listens on loopback
 * before creating SnaxeGame so the game's connection is accepted, and then calls init. Tests
 * alternate send, which pushes protocol lines, with key and run, which drive input and frames, and
 * read replies with expect, drain and next. head and field read private state by reflection. send
 * sleeps after flushing so the lines are there when the next run reads them.
 */
package net.bririlor.egp.snaxe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.bririlor.egp.snaxe.board.Snake;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Builds SnaxeGame as main does, with a GL context for its fonts and images, and plays the swarm
 * server on loopback port 8002 so the game connects without the warning dialog.
 */
public class GameHarness implements AutoCloseable
{
    final SnaxeGame game;
    private final ServerSocket server;
    private final Socket screen;
    private final BufferedReader in;
    private final Writer out;

    public static void glContext() throws Exception
    {
        // Skips creation when a display already exists, so every test class and harness can call
        // this.
        if (!Display.isCreated())
        {
            Display.setDisplayMode(new DisplayMode(1024, 768));
            Display.create();
        }
    }

    public GameHarness() throws Exception
    {
        glContext();
        // The server is bound before new SnaxeGame so that the game's connection finds a listener.
        // accept then returns that single connection.
        server = new ServerSocket(8002, 1, InetAddress.getLoopbackAddress());
        game = new SnaxeGame();
        screen = server.accept();
        // Reads time out after five seconds, so a missing line fails the test instead of hanging
        // it.
        screen.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(screen.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(screen.getOutputStream(), StandardCharsets.UTF_8);
        // init is given no container; tests then call update and keyPressed directly.
        game.init(null);
    }

    /**
     * Sends lines as the swarm server does; the game reads them on its next update.
     */
    void send(String... lines) throws Exception
    {
        for (String line : lines)
        {
            // Each line ends with CRLF.
            out.write(line + "\r\n");
        }
        out.flush();
        Thread.sleep(50);
    }

    /**
     * Runs frames of at most 100 ms until ms have passed.
     */
    void run(int ms) throws Exception
    {
        // For example, run(250) gives frames of 100, 100 and 50 ms.
        for (int left = ms; left > 0; left -= 100)
        {
            game.update(null, Math.min(left, 100));
        }
    }

    void key(int... keys)
    {
        for (int key : keys)
        {
            // The character argument is always a space, so keys are told apart only by code.
            game.keyPressed(key, ' ');
        }
    }

    /**
     * The next line the game sent, waiting up to five seconds.
     */
    String next() throws Exception
    {
        return in.readLine();
    }

    void expect(String... lines) throws Exception
    {
        for (String line : lines)
        {
            assertEquals(line, next());
        }
    }

    /**
     * Ann and Bob join from the network at 200 ms, which starts the pre-game countdown.
     */
    void joinAnnAndBob() throws Exception
    {
        expect("p_a_gameover");
        run(100);
        send("new_1", "m_1_name_Ann", "new_2", "m_2_name_Bob");
        run(100);
        expect("p_1_queued", "p_2_queued", "p_1_prepare_60", "p_2_prepare_60");
    }

    /**
     * Every line the game has sent so far that is not read yet.
     */
    List<String> drain() throws Exception
    {
        Thread.sleep(50);
        List<String> lines = new ArrayList<String>();
        // ready only sees bytes already buffered or available, so the 50 ms wait lets late lines
        // arrive. A line still in transit after that is left unread.
        while (in.ready())
        {
            lines.add(in.readLine());
        }
        return lines;
    }

    /**
     * The head of the snake of the player at this place in queue order, as "x,y".
     */
    String head(int player) throws Exception
    {
        // Reads the current state's private currentGamePlayers map, and picks the player by index
        // from getSortedPlayers.
        Map<Player, Snake> snakes = field(game.getCurrentState(), "currentGamePlayers");
        Snake snake = snakes.get(game.getSortedPlayers().get(player));
        return snake.getHead().getX() + "," + snake.getHead().getY();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception
    {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    public void close() throws Exception
    {
        // Closes the connection and the listener, which frees the port for the next harness; the
        // display is kept.
        screen.close();
        server.close();
    }
}
