/*
 * Runs one round of a multiplayer snake game on a 23 by 23 grid. enter seats queued players as
 * snakes, update advances a millisecond clock and the board, and render draws the board, scores
 * and queue. Play passes through the COUNTDOWN, PLAY and GAMEOVER substates. Each substate is
 * timed from zero by curTime, which changeSubState resets while also clearing the event manager's
 * scheduled events. During PLAY the board takes a full move every timeBetweenMoves milliseconds
 * and a half move at the midpoint, and that interval can shrink. Players steer through
 * playerAction and leave through removePlayer, and both find the snake in currentGamePlayers.
 */
package net.bririlor.egp.snaxe.states;

import java.awt.Point;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.bririlor.egp.common.events.EventManager;
import net.bririlor.egp.common.resources.ResourcesException;
import net.bririlor.egp.common.slick2d.ColorUtilSlick;
import net.bririlor.egp.common.slick2d.SlickGraphicUtil;
import net.bririlor.egp.common.slick2d.events.ChangeSlickStateEvent;
import net.bririlor.egp.common.slick2d.resources.SlickResources;
import net.bririlor.egp.snaxe.Direction;
import net.bririlor.egp.snaxe.Player;
import net.bririlor.egp.snaxe.SnaxeGame;
import net.bririlor.egp.snaxe.board.GameBoard;
import net.bririlor.egp.snaxe.board.Piece;
import net.bririlor.egp.snaxe.board.Snake;
import net.bririlor.egp.snaxe.board.SnakePart;
import net.bririlor.egp.snaxe.events.PowerUpRiseEvent;
import net.bririlor.egp.snaxe.events.StartGameEvent;
import net.bririlor.egp.snaxe.networking.Protocol;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class PlayState extends BasicGameState {
	private static final Logger log = Logger.getLogger( PlayState.class.getName() );
	public static final int STATE_ID = 2;

	private static final int BOARD_WIDTH = 23;
	private static final int BOARD_HEIGHT = 23;
	
	private static final int SQUARE_WIDTH = 30;
	private static final int SQUARE_HEIGHT = 30;
	
	private static final int BOARD_X = 260;
	private static final int BOARD_Y = 40;
	/**
	 * Pixel size of the playing area, 23 * 30 = 690 in each direction, drawn with its top-left
	 * corner at BOARD_X, BOARD_Y.
	 */
	private static final int BOARD_WIDTH_PIXELS = BOARD_WIDTH * SQUARE_WIDTH;
	private static final int BOARD_HEIGHT_PIXELS = BOARD_HEIGHT * SQUARE_HEIGHT;
	
	private static final int SCOREBOARD_LEFT_X = 10;
	private static final int SCOREBOARD_TOP_Y = 40;
	
	private static final int QUEUE_LEFT_X = 15;
	private static final int QUEUE_BOTTOM_Y = 730;
	
	private static final int INITIAL_SPEED = 500; // millisecond per move
	private static final int SPEEDUP_CONSIDER_FIRST = 20000; // When first consider speeding up (millisecond)
	private static final int SPEEDUP_CONSIDER_EVERY = 8000; // How often to consider speeding up (millisecond)
	/**
	 * Factor applied to timeBetweenMoves at each speed-up, so 500 ms becomes 475, then 451.25.
	 */
	private static final double SPEEDUP_SPEED = 0.95;

	private static final int INITIAL_COUNTDOWN_SECONDS = 6;
	
	/**
	 * Indexed by playerNum, so it needs one entry for each player a game can seat.
	 */
	private static final Color[] SNAKE_COLORS = {
		new Color(0xdf0b01),
		new Color(0x34bd03),
		new Color(0x054fff),
		new Color(0xa70bff),
		new Color(0xf4d400),
		new Color(0x5d180b),
		new Color(0xd47d02),
		new Color(0x00c7f4)
	};
	
	private static final Point[][] START_POSITIONS = {
			{ new Point(8, 11), new Point(14, 11) },
			{ new Point(11, 8), new Point(8, 13), new Point(14, 13) },
			{ new Point(9, 8), new Point(13, 8), new Point(9, 14), new Point(13, 14) },
			{ new Point(11, 8), new Point(8, 11), new Point(14, 11), new Point(9, 15), new Point(13, 15) },
			{ new Point(9, 8), new Point(13, 8), new Point(8, 11), new Point(14, 11), new Point(9, 14), new Point(13, 14) },
			{ new Point(9, 7), new Point(13, 7), new Point(8, 10), new Point(14, 10), new Point(8, 13), new Point(14, 13), new Point(11, 15) },
			{ new Point(10, 8), new Point(12, 8), new Point(8, 10), new Point(14, 10), new Point(8, 12), new Point(14, 12), new Point(10, 14), new Point(12, 14) }
	};
	
	/**
	 * Parallel to START_POSITIONS: the same row and column give the initial heading for the snake
	 * placed at that cell.
	 */
	private static final Direction[][] START_FACING = {
		{ Direction.WEST, Direction.EAST },
		{ Direction.NORTH, Direction.WEST, Direction.EAST },
		{ Direction.WEST, Direction.EAST, Direction.WEST, Direction.EAST },
		{ Direction.NORTH, Direction.WEST, Direction.EAST, Direction.WEST, Direction.EAST },
		{ Direction.NORTH, Direction.NORTH, Direction.WEST, Direction.EAST, Direction.SOUTH, Direction.SOUTH },
		{ Direction.NORTH, Direction.NORTH, Direction.WEST, Direction.EAST, Direction.WEST, Direction.EAST, Direction.SOUTH },
		{ Direction.NORTH, Direction.NORTH, Direction.WEST, Direction.EAST, Direction.WEST, Direction.EAST, Direction.SOUTH, Direction.SOUTH }
	};

	private static final Color BOARD_BACKGROUND_COLOR = new Color(0xa8caca);
	private static final Color SPEED_COLOR = Color.orange;
	private static final Color INVULNERABILITY_COLOR = Color.orange;
	private static final Color RABBIT_COLOR = new Color(0x722500);
	private static final Color SKULL_COLOR = Color.white;

	public enum SubState { COUNTDOWN, PLAY, GAMEOVER };
	
	private GameBoard board;
	private SlickResources resources;
	/**
	 * Milliseconds since the last substate change, not since the state was entered. Event times
	 * and the countdown are measured against it.
	 */
	private long curTime;
	private long lastMove;
	private EventManager<Long, PlayState> eventManager;
	public AngelCodeFont powerUpFont;
	private Graphics graphics;
	/**
	 * Kept as a float so repeated multiplication by SPEEDUP_SPEED keeps its fractional part.
	 */
	private float timeBetweenMoves;
	/**
	 * Next curTime after which the speed-up check runs, starting at 20000 and advanced by 8000
	 * each time the check runs.
	 */
	private int nextConsiderSpeedUp;
	
	private SubState subState;
	/**
	 * Maps each seated player to their snake. Entries are added in addPlayer and removed in
	 * removePlayer. drawWinner and drawScoreBoard read it, including snakes marked dead.
	 */
	private Map<Player, Snake> currentGamePlayers;
	private SnaxeGame game;
	/**
	 * Ensures board.halfMove runs at most once between two full moves.
	 */
	private boolean doneHalfMove;
	
	@Override
	public int getID() {
		return STATE_ID;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		// Builds on the game's global resources and loads the "game" group from the classpath. A
		// load failure is rethrown as a SlickException, so the state cannot start without its
		// images and fonts.
		resources = new SlickResources(((SnaxeGame)game).getGlobalResources());
		try {
			resources.loadFromClasspath("/resources.xml", "game");
		} catch (ResourcesException e) {
			throw new SlickException("Unable to load resources", e);
		}
		
		eventManager = new EventManager<Long, PlayState>();
		
		// Loaded once here because addPowerUpRiseEvent measures text with this font.
		powerUpFont = resources.getFont("FONT_NOKIA16");
	}

	@Override
	public void enter(GameContainer container, StateBasedGame game) throws SlickException {
		this.game = (SnaxeGame) game;
		board = new GameBoard(BOARD_WIDTH, BOARD_HEIGHT, this);
		currentGamePlayers = new HashMap<Player, Snake>();
		
		int numPlayers = 0;
		// First pass only counts players with a positive queue join time, so the start layout row
		// can be chosen before anyone is placed.
		for(Player player : this.game.getSortedPlayers()) {
			if(player.getQueueJoinTime() > 0)
				numPlayers++;
		}
		// With one queued player the count rises to the minimum and only the first start slot is
		// used. With none, nobody is added, and once PLAY begins updatePlaying ends the game at
		// once because fewer than two snakes are on the board.
		if(numPlayers > SnaxeGame.MAX_PLAYERS)
			numPlayers = SnaxeGame.MAX_PLAYERS;
		else if(numPlayers < SnaxeGame.MIN_PLAYERS)
			numPlayers = SnaxeGame.MIN_PLAYERS;
		
		int playerNum = 0;
		// Players are seated in getSortedPlayers order. Anyone past the maximum stays queued
		// because addPlayer is what resets their join time.
		for(Player player : this.game.getSortedPlayers()) {
			if(player.getQueueJoinTime() <= 0) {
				continue;
			}
			addPlayer(player, playerNum, numPlayers);
			playerNum ++;
			if(playerNum == SnaxeGame.MAX_PLAYERS)
				break;
		}
		
		changeSubState(SubState.COUNTDOWN);
	}
	
	public void changeSubState(SubState newSubState) {
		// Resetting the clock and dropping every pending event means each substate schedules its
		// events relative to zero. Any still-running power-up rise effects are discarded.
		curTime = 0;
		eventManager.removeAllEvents();
		
		if(newSubState == SubState.COUNTDOWN) {
			// Schedules the start event at 6000 ms, which matches the six seconds shown by
			// drawCountdown.
			eventManager.addEvent(new StartGameEvent(curTime + INITIAL_COUNTDOWN_SECONDS*1000));
		}
		else if(newSubState == SubState.PLAY) {
			lastMove = 0;
			// Each round starts at the base pace even if the previous one had sped up.
			timeBetweenMoves = INITIAL_SPEED;
			nextConsiderSpeedUp = SPEEDUP_CONSIDER_FIRST;
			board.initRabbits();
		}
		else if(newSubState == SubState.GAMEOVER) {
			// After the game ends, a 5 s delay passes before switching to the insert-coin state.
			eventManager.addEvent(new ChangeSlickStateEvent<PlayState>(curTime + 5000, game, InsertCoinState.STATE_ID));
		}
		
		subState = newSubState;
	}
	
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		curTime += delta;
		
		// Events run before updatePlaying, so a substate change made by an event takes effect in
		// the same frame.
		eventManager.performEvents(curTime, this);
		eventManager.performUpdate(curTime, this);
		
		if(subState == SubState.PLAY) {
			updatePlaying();
		}
	}
	
	private void updatePlaying() {
		// The speed-up check runs only when at most one snake holds the top score. Scores 4 and 3
		// speed the game up, while 3, 3 and 1 tie and leave it unchanged. If every score is 0 and
		// two or more snakes remain, they all tie at 0 and nothing changes.
		if(curTime > nextConsiderSpeedUp) {
			nextConsiderSpeedUp += SPEEDUP_CONSIDER_EVERY;
			
			int highScore = 0;
			int numWithHighScore = 0;
			for(Snake snake : board.getSnakes()) {
				if(snake.getScore() > highScore) {
					highScore = snake.getScore();
					numWithHighScore = 1;
				}
				else if(snake.getScore() == highScore) {
					numWithHighScore ++;
				}
			}
			
			if(numWithHighScore < 2) {
				timeBetweenMoves *= SPEEDUP_SPEED;
			}
		}
		
		// With an interval of 500 and lastMove at 1000, the half move fires once curTime passes
		// 1250 and the full move once it passes 1500. The full move is checked first so a large
		// delta does not run a half move for an interval that has already ended.
		if(curTime > lastMove + timeBetweenMoves) {
			board.move(curTime);
			lastMove = curTime;
			doneHalfMove  = false;
		}
		if(doneHalfMove == false && curTime > lastMove + timeBetweenMoves/2f) {
			board.halfMove();
			doneHalfMove = true;
		}
		
		// gameOver switches the substate to GAMEOVER, so updatePlaying is not called again for
		// this round.
		if(board.getSnakes().size() < 2) {
			gameOver();
		}
	}
	
	private void gameOver() {
		changeSubState(SubState.GAMEOVER);
		
		// Notifies every seated player, including those whose snakes died. A send failure is only
		// logged, so the remaining players are still notified.
		for(Player player : currentGamePlayers.keySet()) {
			try {
				player.sendMessage(Protocol.MESSAGE_OUT_GAMEOVER);
			} catch (IOException e) {
				log.log(Level.WARNING, "Unable to send gameover message to "+player);
			}
		}
	}
	
	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g)
			throws SlickException {
		g.clear();
		
		// render can be called before enter has created a board and the players map. In that
		// case neither the board nor the scoreboard and queue are drawn.
		if(board != null)
			drawBoard(g);
		
		// Stored before performRender so that render-phase callbacks can fetch the current
		// Graphics through getGraphics.
		graphics = g;
		eventManager.performRender(curTime, this);
		
		if(subState == SubState.COUNTDOWN) {
			drawCountdown(g);
		}
		
		if(subState == SubState.GAMEOVER) {
			drawWinner(g);
		}
		
		if(currentGamePlayers != null) {
			drawScoreBoard(g);
			drawQueue(g, this.game);
		}
	}
	
	private void drawBoard(Graphics g) {
		g.setColor(BOARD_BACKGROUND_COLOR);
		g.fillRect(BOARD_X, BOARD_Y, BOARD_WIDTH_PIXELS, BOARD_HEIGHT_PIXELS);
		
		g.setColor(Color.white);
		g.setLineWidth(2);
		g.drawRect(BOARD_X, BOARD_Y, BOARD_WIDTH_PIXELS, BOARD_HEIGHT_PIXELS);
		
		drawSnakes(g);
		drawPieces(g);
	}
	
	private void drawSnakes(Graphics g) {
		for(Snake snake : board.getSnakes()) {
			
			Color snakeColor = snake.getColor();
			
			int invulnerabilityTimeRemaining = snake.getInvulnerabilityTimeRemaining();
			if(invulnerabilityTimeRemaining > 0) {
				// Invulnerable snakes are drawn at half alpha, blinking faster as time runs out.
				// Above 8000 ms remaining they are always faded. From 6000 to 8000 they blink on a
				// 1000 ms cycle, from 3000 to 6000 on a 700 ms cycle, and below 3000 on a 400 ms
				// cycle. For example, with 4000 remaining at curTime 1350, 1350 % 700 = 650 is not
				// below 350, so the snake is drawn in full colour.
				if((invulnerabilityTimeRemaining > 8000)
					|| (invulnerabilityTimeRemaining >= 6000 && curTime % 1000 < 500)
					|| (invulnerabilityTimeRemaining >= 3000 && invulnerabilityTimeRemaining < 6000 && curTime % 700 < 350)
					|| (invulnerabilityTimeRemaining < 3000 && curTime % 400 < 200)) {
					snakeColor = new Color(snakeColor.r, snakeColor.g, snakeColor.b, 0.5f);
				}
			}
			
			// Walks the linked parts from head to tail. A part with no image is logged and
			// skipped, and the rest of the snake is still drawn.
			for(SnakePart part = snake.getHead(); part != null; part = part.getNext()) {
				Image im = getImageForPart(part);
				if(im == null) {
					log.log(Level.WARNING, "Unable to get image for part "+part);
				}
				else {
					g.drawImage(im, BOARD_X + part.getX() * SQUARE_WIDTH, BOARD_Y + part.getY() * SQUARE_HEIGHT, snakeColor);
				}
			}
		}
	}
	
	private void drawPieces(Graphics g) {
		for(Piece piece : board.getPieces()) {
			Image im = null;
			Color color = null;
			// A piece type not listed here leaves im null and is logged instead of drawn.
			switch(piece.getType()) {
			case RABBIT:
				im = resources.getImage("IMAGE_RABBIT");
				color = RABBIT_COLOR;
				break;
			case SKULL:
				im = resources.getImage("IMAGE_SKULL");
				color = SKULL_COLOR;
				break;
			case INVULNERABILITY:
				im = resources.getImage("IMAGE_INVULNERABILITY");
				color = INVULNERABILITY_COLOR;
				break;
			case SPEED:
				im = resources.getImage("IMAGE_SPEED");
				color = SPEED_COLOR;
				break;
			}
			
			if(im == null) {
				log.log(Level.WARNING, "Unable to get image for piece "+piece.getType());
			}
			else {
				g.drawImage(im, BOARD_X + piece.getX() * SQUARE_WIDTH, BOARD_Y + piece.getY() * SQUARE_HEIGHT, color);
			}
		}
	}
	
	private void drawCountdown(Graphics g) {
		AngelCodeFont font = resources.getFont("FONT_NOKIA128NUMGO");
		g.setFont(font);
		
		// Counts down from 5 during the first second to 1, then shows "GO!" for the sixth second,
		// curTime 5000 to 5999.
		int countdown = INITIAL_COUNTDOWN_SECONDS - (int)(curTime / 1000) - 1;
		// Each number stays opaque for the first half of its second, then fades linearly. At 750
		// ms into the second, alpha is 1 - (0.25 * 2) = 0.5.
		float proportionThroughThisSecond = (curTime % 1000)/1000f;
		Color color;
		if(proportionThroughThisSecond < 0.5) {
			color = new Color(0, 0, 255, 255);
		}
		else {
			color = new Color(0f, 0f, 1f, 1 - ((proportionThroughThisSecond-0.5f)*2f));
		}
		g.setColor(color);
		
		String msg = countdown == 0 ? "GO!" : ""+countdown;
		g.drawString(msg,
				BOARD_X + BOARD_WIDTH_PIXELS/2 - font.getWidth(msg)/2,
				BOARD_Y + BOARD_HEIGHT_PIXELS/2 - font.getHeight(msg)/2);
	}
	
	private void drawWinner(Graphics g) {
		Player winner = null;
		// Takes any player whose snake is not dead. If several are alive, the last one reached in
		// HashMap iteration order wins. If none are alive, the fallback text is drawn.
		for(Map.Entry<Player, Snake> entry : currentGamePlayers.entrySet()) {
			Player player = entry.getKey();
			Snake snake = entry.getValue();
			if(!snake.isDead())
				winner = player;
		}
		
		AngelCodeFont font = resources.getFont("FONT_NOKIA48");
		int x = BOARD_X + BOARD_WIDTH_PIXELS/2;
		// Starts one line above the centre so the two lines of text sit around the board's middle.
		int y = BOARD_Y + BOARD_HEIGHT_PIXELS/2 - font.getLineHeight();
		g.setColor(Color.blue);
		if(winner != null) {
			SlickGraphicUtil.drawTextCentered(g, font, x, y, "WINNER!");
			y += font.getLineHeight();
			SlickGraphicUtil.drawTextCentered(g, font, x, y, winner.getName());
		}
		else {
			SlickGraphicUtil.drawTextCentered(g, font, x, y, "YOU'RE ALL");
			y += font.getLineHeight();
			SlickGraphicUtil.drawTextCentered(g, font, x, y, "LOSERS!");
		}
		
		
	}
	
	private void drawScoreBoard(Graphics g) {
		int x;
		int y = SCOREBOARD_TOP_Y;
		
		AngelCodeFont font = resources.getFont("FONT_NOKIA24");
		g.setFont(font);
		
		for(Map.Entry<Player, Snake> entry : currentGamePlayers.entrySet()) {
			Player player = entry.getKey();
			Snake snake = entry.getValue();
			
			Color color;
			if(snake.isDead()) {
				// Dead snakes are listed with their colour at 0.8 alpha and an icon before the
				// score. The score is shifted right by the icon width plus 4 pixels.
				color = new Color(snake.getColor().r, snake.getColor().g, snake.getColor().b, 0.8f);
			}
			else
			{
				color = snake.getColor();
			}
			x = SCOREBOARD_LEFT_X;
			
			g.setColor(color);
			g.drawString(player.getName(), x, y);
			
			y += font.getLineHeight();
			if(snake.isDead()) {
				Image im = resources.getImage("IMAGE_SCOREBOARD_DEAD");
				
				g.setColor(Color.white);
				g.drawImage(im, x, y+3);
				
				x += im.getWidth() + 4;
				g.setColor(color);
			}
			g.drawString(""+snake.getScore(), x, y);
			// Each entry takes 2.5 line heights: a name line, a score line and half a line of gap.
			// The compound assignment truncates to int, so a line height of 20 gives 20 + 30 = 50
			// pixels per player.
			y += font.getLineHeight() * 1.5;
		}
	}
	
	private void drawQueue(Graphics g, SnaxeGame game) {
		AngelCodeFont font = resources.getFont("FONT_NOKIA16");
		g.setFont(font);
		
		int numQueued = 0;
		// Counts players waiting for the next round: a positive join time and not seated in this
		// one. The same filter is repeated in the drawing loop below.
		for(Player player : game.getSortedPlayers()) {
			if(currentGamePlayers.containsKey(player))
				continue;
			if(player.getQueueJoinTime() <= 0)
				continue;
			
			numQueued++;
		}
		
		int y;
		// The block is laid out upward from QUEUE_BOTTOM_Y. With nobody queued only the two
		// instruction lines are drawn. Otherwise there are n + 4 lines: two instructions, a blank
		// line, a header and n names. With 3 queued and a 16-pixel line height, drawing starts at
		// 730 - 7 * 16 = 618.
		if(numQueued == 0)
			y = QUEUE_BOTTOM_Y - 2 * font.getLineHeight();
		else
			y = QUEUE_BOTTOM_Y - (numQueued + 4) * font.getLineHeight();
		g.setColor(Color.white);
		g.drawString("Connect to wi-fi \"Snaxe\"", QUEUE_LEFT_X, y);
		y += font.getLineHeight();
		g.drawString("and visit http://game/", QUEUE_LEFT_X, y);
		y += font.getLineHeight();
		if(numQueued == 0)
			return;
		
		y += font.getLineHeight();
		g.setColor(Color.gray);
		g.drawString("Queued for next game:", QUEUE_LEFT_X, y);
		y += font.getLineHeight();
		
		for(Player player : game.getSortedPlayers()) {
			if(currentGamePlayers.containsKey(player))
				continue;
			if(player.getQueueJoinTime() <= 0)
				continue;
			g.drawString(player.getName(), QUEUE_LEFT_X, y);
			y += font.getLineHeight();
		}
		
	}
	
	@SuppressWarnings("unused")
	private void drawGrid(Graphics g) {
		g.setColor(Color.gray);
		for(int x = 0; x <= BOARD_WIDTH; x++)
			g.drawLine(BOARD_X + ( x * SQUARE_WIDTH), BOARD_Y, BOARD_X + (x * SQUARE_WIDTH), BOARD_Y + BOARD_HEIGHT_PIXELS);
		for(int y = 0; y <= BOARD_HEIGHT; y++)
			g.drawLine(BOARD_X, BOARD_Y + (y * SQUARE_HEIGHT), BOARD_X + BOARD_WIDTH_PIXELS, BOARD_Y + (y * SQUARE_HEIGHT));
	}

	@SuppressWarnings("unused")
	private void drawStringScaled(Graphics g, int x, int y, String text, float scale) {
		g.pushTransform();
		
		g.translate(x, y);
		g.scale(scale, scale);
		g.drawString(text, 0, 0);
		
		g.popTransform();
	}
	
	private Image getImageForPart(SnakePart part) {
		Image im = null;
		// A part with no previous part is the head. Its image key is the opposite of the direction
		// to the following part, because the head points away from its body. A head with no
		// following part gets no image, which drawSnakes logs.
		if(part.getPrevious() == null) {
			// Head
			if(part.getNext() != null) {
				switch(part.getNextPieceDir()) {
				case NORTH: im = resources.getImage("IMAGE_SNAKE_HEAD_S"); break;
				case SOUTH: im = resources.getImage("IMAGE_SNAKE_HEAD_N"); break;
				case EAST: im = resources.getImage("IMAGE_SNAKE_HEAD_W"); break;
				case WEST: im = resources.getImage("IMAGE_SNAKE_HEAD_E"); break;
				}
			}
		}
		else if(part.getNext() == null) {
			// Tail
			switch(part.getPrevPieceDir()) {
			case NORTH: im = resources.getImage("IMAGE_SNAKE_TAIL_N"); break;
			case SOUTH: im = resources.getImage("IMAGE_SNAKE_TAIL_S"); break;
			case EAST: im = resources.getImage("IMAGE_SNAKE_TAIL_E"); break;
			case WEST: im = resources.getImage("IMAGE_SNAKE_TAIL_W"); break;
			}
		}
		else {
			// Body
			switch(part.getPrevPieceDir()) {
			case NORTH:
				switch(part.getNextPieceDir()) {
				case NORTH: break;
				case SOUTH: im = resources.getImage("IMAGE_SNAKE_BODY_V"); break;
				case EAST: im = resources.getImage("IMAGE_SNAKE_BODY_NE"); break;
				case WEST: im = resources.getImage("IMAGE_SNAKE_BODY_NW"); break;
				} break;
			case SOUTH:
				switch(part.getNextPieceDir()) {
				case NORTH: im = resources.getImage("IMAGE_SNAKE_BODY_V"); break;
				case SOUTH: break;
				case EAST: im = resources.getImage("IMAGE_SNAKE_BODY_SE"); break;
				case WEST: im = resources.getImage("IMAGE_SNAKE_BODY_SW"); break;
				} break;
			case EAST:
				switch(part.getNextPieceDir()) {
				case NORTH: im = resources.getImage("IMAGE_SNAKE_BODY_NE"); break;
				case SOUTH: im = resources.getImage("IMAGE_SNAKE_BODY_SE"); break;
				case EAST: break;
				case WEST: im = resources.getImage("IMAGE_SNAKE_BODY_H"); break;
				} break;
			case WEST:
				switch(part.getNextPieceDir()) {
				case NORTH: im = resources.getImage("IMAGE_SNAKE_BODY_NW"); break;
				case SOUTH: im = resources.getImage("IMAGE_SNAKE_BODY_SW"); break;
				case EAST: im = resources.getImage("IMAGE_SNAKE_BODY_H"); break;
				case WEST: break;
				} break;
			}
		}
		return im;
	}
	
	public void addPowerUpRiseEvent(int squareX, int squareY, String text) {
		// Centres the text horizontally over the square and raises it half a line above the
		// square's top edge. For square (2, 3) and text 40 pixels wide, x = 260 + 60 + 15 - 20 =
		// 315. The effect runs for 1500 ms from the current substate time.
		int x = BOARD_X + squareX * SQUARE_WIDTH + SQUARE_WIDTH/2;
		int y = BOARD_Y + squareY * SQUARE_HEIGHT;
		x -= powerUpFont.getWidth(text)/2;
		y -= powerUpFont.getLineHeight()/2;
		
		eventManager.addEvent(new PowerUpRiseEvent(curTime, curTime+1500, x, y, text, powerUpFont));
	}
	

	
	private void addPlayer(Player player, int playerNum, int numPlayers) {
		// START_POSITIONS and START_FACING are indexed by player count minus two, so row 0 is a
		// two-player game and row 6 is eight players. enter keeps the count between 2 and 8, so a
		// lone player takes the two-player row. Within a row, playerNum picks both the cell and the
		// colour, so each row holds numPlayers entries.
		int x = START_POSITIONS[numPlayers-SnaxeGame.MIN_PLAYERS][playerNum].x;
		int y = START_POSITIONS[numPlayers-SnaxeGame.MIN_PLAYERS][playerNum].y;
		Direction facing = START_FACING[numPlayers-SnaxeGame.MIN_PLAYERS][playerNum];
		
		// The colour comes from the player's seat index, so seat order also fixes colour order.
		Snake snake = new Snake(x, y, facing, SNAKE_COLORS[playerNum]);
		try {
			player.sendMessage(Protocol.MESSAGE_OUT_PLAY);
			player.sendMessage(Protocol.MESSAGE_OUT_COLOR+ColorUtilSlick.colorToHexRGB(snake.getColor()));
		} catch (IOException e) {
			log.log(Level.SEVERE, "Unable to send play/color to client "+player);
			// When either message cannot be sent, the player is not seated and keeps their queue
			// join time. Their start slot stays empty, because enter still advances playerNum.
			return;
		}
		// The new snake is moved once before it goes on the board.
		snake.move();
		board.addSnake(snake);
		currentGamePlayers.put(player, snake);
		
		// Clearing the join time takes the player out of the queue, so a later enter will not
		// count them again unless it is set once more.
		player.setQueueJoinTime(0);
	}

	public void removePlayer(Player player) {
		Snake snake = currentGamePlayers.get(player);
		if(snake == null) {
			log.log(Level.WARNING, "Quit for player with no snake");
			return;
		}
		// The player is dropped from both the map and the board. If that leaves fewer than two
		// snakes during PLAY, the next update ends the game.
		currentGamePlayers.remove(player);
		board.removeSnake(snake);
	}
	
	public void playerAction(Player player, String message) {
		Snake snake = currentGamePlayers.get(player);
		if(snake == null) {
			log.log(Level.WARNING, "Message for player with no snake: "+message);
			return;
		}
		
		// Only the four direction messages change the heading. Anything else is logged and
		// ignored. A player with no seated snake is rejected above.
		if(Protocol.MESSAGE_IN_NORTH.equals(message))
			snake.setFacing(Direction.NORTH);
		else if(Protocol.MESSAGE_IN_EAST.equals(message))
			snake.setFacing(Direction.EAST);
		else if(Protocol.MESSAGE_IN_SOUTH.equals(message))
			snake.setFacing(Direction.SOUTH);
		else if(Protocol.MESSAGE_IN_WEST.equals(message))
			snake.setFacing(Direction.WEST);
		else
			log.log(Level.WARNING, "Unrecognised message "+message+" from player "+player);
	}

	public Graphics getGraphics() {
		return graphics;
	}
}
