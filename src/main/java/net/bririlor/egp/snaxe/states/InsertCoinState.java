package net.bririlor.egp.snaxe.states;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.bririlor.egp.common.resources.ResourcesException;
import net.bririlor.egp.common.slick2d.SlickGraphicUtil;
import net.bririlor.egp.common.slick2d.resources.SlickResources;
import net.bririlor.egp.snaxe.Player;
import net.bririlor.egp.snaxe.SnaxeGame;
import net.bririlor.egp.snaxe.networking.Protocol;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Attract mode text, and initial count down
 */
public class InsertCoinState extends BasicGameState {
	/*
	 * Constants
	 */

	// Logger
	private static final Logger log = Logger.getLogger(InsertCoinState.class
			.getName());

	public static final int STATE_ID = 1;

	// Number of players to list per text
	private static final int QUEUED_PLAYERS_PER_LINE = 5;

	// Resources
	private SlickResources resources;

	private static enum SubState {
		// Waiting for two or more players
		WAITING,
		// Counting down to the start of the game
		COUNTDOWN,
		// Launched game
		LAUNCHED
	}

	// Colours for the main title to animate across
	private static final Color TITLE_COLORS[] = { Color.white, Color.red,
			Color.green, Color.blue, Color.yellow, Color.cyan, Color.magenta, };

	// Pre-game countdown lengths in seconds, indexed by number of queued
	// players; the last entry applies to any higher count
	private static final int COUNTDOWN_LENGTHS[] = { -1, // 0
			-1, // 1
			60, // 2
			55, // 3
			50, // 4
			40, // 5
			30, // 6
			20, // 7
			0, // 8
	};

	/*
	 * State reset every round
	 */

	private SubState subState;
	private long curTime;

	// Current time where countdown began
	private long countdownStartTime;

	// Length of the current countdown in milliseconds
	private int countdownLength;

	// Last pre-game countdown value sent to the players
	private int lastNotifiedCountdown;

	// Used for when the game has decided to start early
	private boolean forceStart;

	/*
	 * Initial state calls
	 */

	@Override
	public int getID() {
		return STATE_ID;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		// Initalize font resources
		resources = new SlickResources(
				((SnaxeGame) game).getGlobalResources());
		try {
			resources.loadFromClasspath("/resources.xml", "insertcoin");
		} catch (ResourcesException e) {
			throw new SlickException("Unable to load resources", e);
		}
	}

	/*
	 * State render calls
	 */

	@Override
	public void enter(GameContainer container, StateBasedGame game)
			throws SlickException {
		// Countdown and force-start state are reset each time this state is entered.
		subState = SubState.WAITING;
		curTime = 0;
		lastNotifiedCountdown = -1;
		forceStart = false;
	}

	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g)
			throws SlickException {

		// Top title - SNAXE - cycling through the title colours on a timer

		AngelCodeFont font = resources.getFont("FONT_NOKIA48");
		int x = container.getWidth() / 2;
		int y = container.getHeight() / 2;
		y -= 4 * font.getLineHeight();

		// Changes colour every 50 ms, cycling through TITLE_COLORS.
		g.setColor(TITLE_COLORS[(int) (curTime / 50 % TITLE_COLORS.length)]);
		SlickGraphicUtil.drawTextCentered(g, font, x, y, "SNAXE");

		// Next instructions - flashing text - INSERT COIN (white)
		// Then line by line instructions in the smaller font
		y += 2 * font.getLineHeight();

		g.setColor(Color.white);
		font = resources.getFont("FONT_NOKIA24");
		y += font.getLineHeight();
		// Flashes on a 900 ms cycle: shown for 500 ms, hidden for 400 ms.
		if ((curTime % 900) < 500) {
			SlickGraphicUtil.drawTextCentered(g, font, x, y, "INSERT COIN");
		}
		y += 4 * font.getLineHeight();
		SlickGraphicUtil.drawTextCentered(g, font, x, y,
				"Connect to wi-fi \"Snaxe\" and visit http://arcade.example/");
		y += font.getLineHeight();
		SlickGraphicUtil.drawTextCentered(g, font, x, y,
				"See instructions at bar for further info");
		y += font.getLineHeight();

		/*
		 * Next we list the queued players
		 */

		// Spacer
		y += font.getLineHeight();
		int numQueued = 0;
		for (Player player : ((SnaxeGame) game).getSortedPlayers()) {
			// A queue join time above 0 marks a player as queued.
			if (player.getQueueJoinTime() > 0) {
				numQueued++;
			}
		}
		// If there are players waiting, show them
		if (numQueued > 0) {
			SlickGraphicUtil.drawTextCentered(g, font, x, y, "Players waiting:");
			y += font.getLineHeight();
			// Draw players by line
			StringBuilder sb = new StringBuilder();
			int numThisLine = 0;
			for (Player player : ((SnaxeGame) game).getSortedPlayers()) {
				if (player.getQueueJoinTime() > 0) {
					if (numThisLine > 0) {
						sb.append(", ");
					}
					sb.append(player.getName());
					// After QUEUED_PLAYERS_PER_LINE names the line is drawn and a new one is
					// started; a part-full line is drawn after the loop.
					if (++numThisLine == QUEUED_PLAYERS_PER_LINE) {
						SlickGraphicUtil.drawTextCentered(g, font, x, y,
								sb.toString());
						y += font.getLineHeight();
						numThisLine = 0;
						sb = new StringBuilder();
					}
				}
			}
			if (numThisLine > 0) {
				SlickGraphicUtil.drawTextCentered(g, font, x, y,
						sb.toString());
				y += font.getLineHeight();
			}

			/*
			 * Final call to action, counter if enough users already to start
			 */
			y += font.getLineHeight();
			font = resources.getFont("FONT_NOKIA24");
			if (subState == SubState.COUNTDOWN) {
				g.setColor(Color.red);
				SlickGraphicUtil.drawTextCentered(
						g,
						font,
						x,
						y,
						"NEXT GAME STARTS IN : "
								+ (countdownLength - (curTime - countdownStartTime)) / 1000);
			}

		}

		/*
		 * Finally the credits
		 */
		font = resources.getFont("FONT_NOKIA16");
		g.setColor(Color.white);
		// The credits go at a fixed height, regardless of screen size.
		y = 700;

		SlickGraphicUtil.drawTextCentered(g, font, x, y,
				"(c) 1984 Alex Example");
		y += font.getLineHeight();
		SlickGraphicUtil.drawTextCentered(g, font, x, y,
				"Sam Sample, Jo Placeholder");

	}

	/*
	 * State update calls
	 */

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		curTime += delta;

		// Handle the special case where the game has decided we should start
		// early
		if (forceStart) {
			startGame(game);
			return;
		}

		// Fetch queued player count
		SnaxeGame snaxeGame = (SnaxeGame) game;
		int numPlayersQueued = 0;
		for (Player player : snaxeGame.getSortedPlayers()) {
			if (player.getQueueJoinTime() != 0) {
				numPlayersQueued++;
			}
		}

		// The countdown only runs with at least two queued players; the table's -1 entries for 0
		// and 1 are never used.
		if (subState == SubState.WAITING && numPlayersQueued >= SnaxeGame.MIN_PLAYERS) {
			subState = SubState.COUNTDOWN;
			countdownStartTime = curTime;
		} else if (subState == SubState.COUNTDOWN && numPlayersQueued < SnaxeGame.MIN_PLAYERS) {
			// Resetting lastNotifiedCountdown makes sure the next countdown sends its first value
			// again.
			subState = SubState.WAITING;
			lastNotifiedCountdown = -1;
			// Tell the queued players the countdown has stopped
			for (Player player : snaxeGame.getSortedPlayers()) {
				if (player.getQueueJoinTime() > 0) {
					try {
						player.sendMessage(Protocol.MESSAGE_OUT_QUEUED);
					} catch (IOException e) {
						log.log(Level.WARNING,
								"Unable to send prepare message to " + player);
					}
				}
			}

		}

		if (subState == SubState.COUNTDOWN) {
			// Counts above the table size use the last entry, so 8 or more players start
			// immediately.
			int countdownPos = numPlayersQueued;
			if (countdownPos >= COUNTDOWN_LENGTHS.length) {
				countdownPos = COUNTDOWN_LENGTHS.length - 1;
			}
			// The extra 999 ms lets the displayed whole-second count start at the full value; e.g.
			// 3 players gives 55 * 1000 + 999 = 55999 ms, shown first as 55.
			countdownLength = COUNTDOWN_LENGTHS[countdownPos] * 1000 + 999;

			if (curTime >= countdownStartTime + countdownLength) {
				startGame(game);
				return;

			}

			// Send player update messages
			int countdownNow = (int) ((countdownLength - (curTime - countdownStartTime)) / 1000);
			if (countdownNow != lastNotifiedCountdown) {
				int playerNum = 0;
				for (Player player : snaxeGame.getSortedPlayers()) {
					if (player.getQueueJoinTime() > 0) {
						try {
							player.sendMessage(Protocol.MESSAGE_OUT_PREPARE
									+ countdownNow);
						} catch (IOException e) {
							log.log(Level.WARNING,
									"Unable to send prepare message to "
											+ player);
						}
					}
					// At most the first 8 players in sorted order are checked, queued or not.
					if (++playerNum == SnaxeGame.MAX_PLAYERS)
						break;
				}
				lastNotifiedCountdown = countdownNow;
				// Return after notifying so the start check runs on a later update.
				return;
			}
		}

	}

	/**
	 * Start the game. Functionality is in method as there is the one start
	 * point, whether the countdown ends or via force start
	 */
	private void startGame(StateBasedGame game) {
		// Switch to the play state
		game.enterState(PlayState.STATE_ID);
		// LAUNCHED is set after enterState, so update takes no further countdown action.
		subState = SubState.LAUNCHED;
	}

	/**
	 * Forcibly start the game on the next update
	 */
	public void forceStart() {
		forceStart = true;
	}

}
