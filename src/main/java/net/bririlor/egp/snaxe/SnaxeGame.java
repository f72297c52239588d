/*
 * Starts the Snaxe window and runs a state machine with an insert-coin state and a play state.
 * Players come from two sources: a swarm server on localhost and up to four people sharing the
 * keyboard, one per hand. All of them share one player set. A name message puts a player in the
 * queue at the current master time, other messages go to the play state while it is active, and
 * quits remove the player from both the set and the running game. preUpdateState advances
 * masterTime and polls the network on each update, and getSortedPlayers returns the set in queue
 * order.
 */
package net.bririlor.egp.snaxe;

import com.goofans.gootool.util.DebugUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.bririlor.egp.common.resources.ResourcesException;
import net.bririlor.egp.common.slick2d.JavaUtilLogSystem;
import net.bririlor.egp.common.slick2d.resources.SlickResources;
import net.bririlor.egp.snaxe.networking.Protocol;
import net.bririlor.egp.snaxe.networking.SwarmListener;
import net.bririlor.egp.snaxe.networking.SwarmScreenClient;
import net.bririlor.egp.snaxe.states.InsertCoinState;
import net.bririlor.egp.snaxe.states.PlayState;

import org.lwjgl.input.Keyboard;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Application entry point and StateBasedGame.
 */
public class SnaxeGame extends StateBasedGame implements SwarmListener
{
    private static final Logger log = Logger.getLogger(SnaxeGame.class.getName());

    public static final int MIN_PLAYERS = 2;
    public static final int MAX_PLAYERS = 8;
    public static final boolean DEBUG = false;

    /**
     * Default names for the four keyboard hands, in hand order.
     */
    private static final String NAME_LEFT_HAND = "Player1";
    private static final String NAME_RIGHT_HAND = "Player2";
    private static final String NAME_ARROW_HAND = "Player3";
    private static final String NAME_NUMPAD_HAND = "Player4";

    /**
     * Global resources used for all modes
     */
    private SlickResources globalResources;
    /**
     * Null when the server could not be reached, which turns off network polling.
     */
    private SwarmScreenClient swarmClient;
    /**
     * Holds both local and swarm players; none of the shown Player classes override equals or
     * hashCode, so entries are distinct by identity.
     */
    private Set<Player> players;
    /**
     * Milliseconds summed from update deltas; stamped as queue join time, so players who name
     * themselves earlier sort first.
     */
    private long masterTime;
    /**
     * Saved in initStatesList for the Alt-Enter fullscreen toggle in keyPressed.
     */
    private GameContainer container;

    public SnaxeGame() throws ResourcesException
    {
        super("Snaxe");

        // Connect to swarm server on localhost; fall back to local play on failure
        try
        {
            // The listener is added and a game-over message broadcast right after connecting; an
            // IOException at any of these steps falls back to local play.
            swarmClient = new SwarmScreenClient();
            swarmClient.connect("localhost", 8002);
            swarmClient.addSwarmListener(this);
            swarmClient.broadcastMessage(Protocol.MESSAGE_OUT_GAMEOVER);
        }
        catch (IOException e)
        {
            log.log(Level.WARNING, "Communication error with swarm server", e);
            JOptionPane.showMessageDialog(null, "Snaxe is unable to communicate with the swarm server.\nNetwork play will not be available.\n\n" + e.getClass().getName() + "\n" + e.getMessage(), "Local play only", JOptionPane.WARNING_MESSAGE);
            // The client is dropped even if the failure came after connecting, so preUpdateState
            // never polls a half-set-up client.
            swarmClient = null;
        }

        players = new HashSet<Player>();
    }

    /**
     * Loads the global resources before adding the states, so states can reach them through
     * getGlobalResources; a resource failure is rethrown as SlickException and stops startup.
     */
    public void initStatesList(GameContainer container) throws SlickException
    {
        this.container = container;

        // Load global resources
        globalResources = new SlickResources();
        try
        {
            globalResources.loadFromClasspath("/resources.xml", "global");
        }
        catch (ResourcesException e)
        {
            throw new SlickException("Unable to load resources", e);
        }

        // Slick starts in the first state added, so the game opens in the insert-coin state.
        addState(new InsertCoinState());
        addState(new PlayState());
    }

    /**
     * Checks keys in this order: F12 in the insert-coin state, then each of the four keyboard
     * hands, then Alt-Enter. Only a key none of these handles reaches the current state. The hands
     * are tried in turn and checking stops at the first match, so a key counts for at most one
     * hand.
     */
    public void keyPressed(int key, char c)
    {
        // F12: skip insert coins state
        if (key == Keyboard.KEY_F12 && getCurrentState() instanceof InsertCoinState)
        {
            ((InsertCoinState) getCurrentState()).forceStart();
            // Returning here keeps F12 from also reaching the state.
            return;
        }

        // Local players
        if (handleLocalPlayerKeyPress(LocalPlayer.PLAYER_LOCAL_LEFT_HAND, NAME_LEFT_HAND,                                           // Hand and name
                key,                                                                                                                 // Key pressed
                Keyboard.KEY_Q, Keyboard.KEY_E,                                                                                      // Join, quit
                Keyboard.KEY_W, Keyboard.KEY_A, Keyboard.KEY_S, Keyboard.KEY_D                                                       // Up, left, down, right
        ) || handleLocalPlayerKeyPress(LocalPlayer.PLAYER_LOCAL_RIGHT_HAND, NAME_RIGHT_HAND,
                key, Keyboard.KEY_U, Keyboard.KEY_O, Keyboard.KEY_I, Keyboard.KEY_J, Keyboard.KEY_K, Keyboard.KEY_L
        ) || handleLocalPlayerKeyPress(LocalPlayer.PLAYER_LOCAL_ARROW_HAND, NAME_ARROW_HAND,
                key, Keyboard.KEY_DELETE, Keyboard.KEY_END, Keyboard.KEY_UP, Keyboard.KEY_LEFT, Keyboard.KEY_DOWN, Keyboard.KEY_RIGHT
        ) || handleLocalPlayerKeyPress(LocalPlayer.PLAYER_LOCAL_NUMPAD_HAND, NAME_NUMPAD_HAND,
                key, Keyboard.KEY_NUMPAD7, Keyboard.KEY_NUMPAD9, Keyboard.KEY_NUMPAD8, Keyboard.KEY_NUMPAD4, Keyboard.KEY_NUMPAD5, Keyboard.KEY_NUMPAD6
        )) return;

        // Alt-Enter: toggle fullscreen
        if (key == Keyboard.KEY_RETURN && container.getInput().isKeyDown(Keyboard.KEY_LMENU))
        {
            try
            {
                container.setFullscreen(!container.isFullscreen());
                // Mouse grab follows the new mode: grabbed in fullscreen, released in a window.
                container.setMouseGrabbed(container.isFullscreen());
            }
            catch (SlickException e)
            {
                log.log(Level.WARNING, "Can't toggle full-screen", e);
            }
            return;
        }

        // Pass other keys to current state
        super.keyPressed(key, c);
    }

    /**
     * Returns true when the key was handled for this hand. With no player on the hand, only the
     * join key acts, adding one. With a player, direction keys send compass messages, and the join
     * key resends the default name, which resets the queue time to now and moves the player to the
     * back of the queue. The quit key removes the player, and any other key returns false and
     * falls through.
     */
    private boolean handleLocalPlayerKeyPress(int hand, String name, int keyPressed, int keyJoin, int keyQuit, int keyNorth, int keyWest, int keySouth, int keyEast)
    {
        final Player player = getLocalPlayer(hand);
        if (player == null && keyPressed == keyJoin)
        {
            addLocalPlayer(hand, name);
            return true;
        }
        else if (player != null)
        {
            if (keyPressed == keyNorth)
            {
                handlePlayerMessage(player, Protocol.MESSAGE_IN_NORTH);
                return true;
            }
            else if (keyPressed == keyWest)
            {
                handlePlayerMessage(player, Protocol.MESSAGE_IN_WEST);
                return true;
            }
            else if (keyPressed == keySouth)
            {
                handlePlayerMessage(player, Protocol.MESSAGE_IN_SOUTH);
                return true;
            }
            else if (keyPressed == keyEast)
            {
                handlePlayerMessage(player, Protocol.MESSAGE_IN_EAST);
                return true;
            }
            else if (keyPressed == keyJoin)
            {
                handlePlayerMessage(player, Protocol.MESSAGE_IN_NAME + Protocol.SEPARATOR + name);
                return true;
            }
            else if (keyPressed == keyQuit)
            {
                handlePlayerQuit(player);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the player to the set, then sends a name message that sets the name again, stamps the
     * join time and replies queued; that reply does nothing for a LocalPlayer.
     */
    private void addLocalPlayer(int hand, String name)
    {
        final Player player = new LocalPlayer(hand);
        player.setName(name);
        handleNewPlayer(player);
        handlePlayerMessage(player, Protocol.MESSAGE_IN_NAME + Protocol.SEPARATOR + name);
    }

    /**
     * Runs before each state update. masterTime grows by the frame delta, e.g. three updates of 16
     * ms make it 48. A poll failure is logged and rethrown to the container.
     */
    protected void preUpdateState(GameContainer container, int delta) throws SlickException
    {
        masterTime += delta;

        // Poll network
        if (swarmClient != null)
        {
            try
            {
                swarmClient.poll();
            }
            catch (IOException e)
            {
                log.log(Level.WARNING, "Error polling network", e);
                throw new SlickException("Error polling network", e);
            }
        }
    }

    /**
     * A swarm join only adds the player to the set; it gets a queue time once its name message
     * arrives.
     */
    public void playerJoined(int playerId)
    {
        handleNewPlayer(new SwarmPlayer(swarmClient, playerId));
    }

    private void handleNewPlayer(Player player)
    {
        // Add player to list
        log.log(Level.FINER, "Player " + player + " joined");
        players.add(player);
    }

    public void messageReceived(int playerId, String message)
    {
        final Player player = getSwarmPlayer(playerId);
        if (player == null)
        {
            log.log(Level.WARNING, "Message from unrecognised player " + playerId + ":  " + message);
            return;
        }
        handlePlayerMessage(player, message);
    }

    /**
     * Splits at the first separator match only, so a name may itself contain the separator. A name
     * message, with or without a name, sets the name (a missing one leads to the generated
     * default), stamps the queue time and replies queued; a send failure is only logged. Other
     * messages reach PlayState.playerAction only while that state is current and are dropped
     * otherwise.
     */
    private void handlePlayerMessage(Player player, String message)
    {
        // Pass to player - process player name message if received
        log.log(Level.FINER, "Message from player " + player + ": " + message);
        final String[] msgBits = message.split(Protocol.SEPARATOR, 2);
        if (Protocol.MESSAGE_IN_NAME.equals(msgBits[0]))
        {
            player.setName(msgBits.length > 1 ? msgBits[1] : null);
            player.setQueueJoinTime(masterTime);
            try
            {
                player.sendMessage(Protocol.MESSAGE_OUT_QUEUED);
            }
            catch (IOException e)
            {
                log.log(Level.SEVERE, "Unable to send queued message to " + player);    
            }
        }
        else if (getCurrentState() instanceof PlayState)
        {
            ((PlayState) getCurrentState()).playerAction(player, message);
        }
    }

    public void playerQuit(int playerId)
    {
        final Player player = getSwarmPlayer(playerId);
        if (player == null)
        {
            log.log(Level.WARNING, "Quit from unrecognised player " + playerId);
            return;
        }
        handlePlayerQuit(player);
    }

    /**
     * Outside the play state only the player set changes.
     */
    private void handlePlayerQuit(Player player)
    {
        // Remove player from list
        log.log(Level.FINER, "Player " + player + " quit");
        players.remove(player);

        // Remove player from the running game
        if (getCurrentState() instanceof PlayState)
        {
            ((PlayState) getCurrentState()).removePlayer(player);
        }
    }

    public SlickResources getGlobalResources()
    {
        return globalResources;
    }

    /**
     * Linear scan; there is at most one local player per hand, because joining needs the hand to
     * be free.
     */
    private Player getLocalPlayer(int hand)
    {
        for (final Player player : players)
        {
            if (player instanceof LocalPlayer && ((LocalPlayer) player).getHand() == hand) return player;
        }
        return null;
    }

    /**
     * Returns null for ids that never joined or have already quit; both callers log this and
     * ignore the event.
     */
    private Player getSwarmPlayer(int playerId)
    {
        for (final Player player : players)
        {
            if (player instanceof SwarmPlayer && ((SwarmPlayer) player).getPlayerId() == playerId) return player;
        }
        return null;
    }

    /**
     * Returns a new list sorted by queue join time, then name; changing it leaves the player set
     * untouched.
     */
    public List<Player> getSortedPlayers()
    {
        List<Player> sorted = new ArrayList<Player>(players);
        Collections.sort(sorted, new Player.PlayerQueueJoinTimeComparator());
        return sorted;
    }

    /**
     * Sets up java.util.logging and Slick's log routing before building the game, so connection
     * warnings and Slick messages share one logging path. It then runs a 1024x768 window at 60
     * frames per second. Any throwable from setup or the game loop is logged and shown in a dialog
     * instead of leaving main.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            // Set log level
            DebugUtil.setAllLogging();
            DebugUtil.setTerseLogFormatter();
            JavaUtilLogSystem.installLogSystem();

            // AppGameContainer
            AppGameContainer app = new AppGameContainer(new SnaxeGame());
            app.setDisplayMode(1024, 768, false);
            app.setShowFPS(false);
            app.setTargetFrameRate(60);
            app.start();
        }
        catch (Throwable t)
        {
            log.log(Level.SEVERE, "Throwable reached main method", t);
            JOptionPane.showMessageDialog(null, "Exception in main thread:\n" + t.getClass().getName() + "\n" + t.getMessage(), "SNAXE THROWN", JOptionPane.ERROR_MESSAGE);
        }
    }
}
