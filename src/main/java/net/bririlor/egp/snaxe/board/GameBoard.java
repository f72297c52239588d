/*
 * Runs the rules of a grid snake game in which snakes and pieces (rabbits, skulls, invulnerability
 * and speed pickups) advance one tick per move call. Each move steps every snake and ages its
 * power-ups, then checks for heads off the board, heads meeting, hits on snake bodies and pickups.
 * After that it turns dead snakes into skulls, clears stacked and expired pieces, and spawns new
 * ones. halfMove gives speedy snakes an extra step between full moves. initRabbits needs the
 * snakes added first, and PlayState receives the floating pickup text.
 */
package net.bririlor.egp.snaxe.board;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.bririlor.egp.snaxe.states.PlayState;

public class GameBoard {

    private static final Logger log = Logger.getLogger(GameBoard.class.getName());

    private static final int RABBIT_SCORE = 20;
    private static final float RABBIT_SPAWN_CHANCE = 0.2f;
    private static final int RABBIT_PIECE_MIN_LIFETIME_MOVES = 15;
    private static final int RABBIT_PIECE_MAX_LIFETIME_MOVES = 45;

    private static final float INVULNERABILITY_SPAWN_CHANCE = 0.01f;
    private static final int INVULNERABILITY_PIECE_MIN_LIFETIME_MOVES = 15;
    private static final int INVULNERABILITY_PIECE_MAX_LIFETIME_MOVES = 30;
    /**
     * Counted down by the time elapsed between move calls, in the same units as curTime, not by
     * moves.
     */
    private static final int INVULNERABILITY_DURATION_TIME = 20 * 1000;

    private static final float SPEED_SPAWN_CHANCE = 0.01f;
    private static final int SPEED_PIECE_MIN_LIFETIME_MOVES = 15;
    private static final int SPEED_PIECE_MAX_LIFETIME_MOVES = 25;
    private static final int SPEED_DURATION_MOVES = 15;

    private static final float SKULL_SPAWN_CHANCE = 0.05f;
    private static final int SKULL_PIECE_MIN_LIFETIME_MOVES = 5;
    private static final int SKULL_PIECE_MAX_LIFETIME_MOVES = 20;
    /**
     * addPiece gets this as both bounds, so each skull from a dead snake lasts exactly 15 decays.
     */
    private static final int SKULL_DEAD_SNAKE_LIFETIME_MOVES = 15;

    // board size
    private int width;
    private int height;

    // state
    private PlayState playState;

    // snakes and pieces
    protected Set<Snake> snakes;
    protected Set<Piece> pieces;

    // random
    private final Random random = new Random();

    /**
     * Set by initRabbits; while both are 0, populateRabbits returns at once and adds nothing.
     */
    private int minRabbits;
    private int maxRabbits;

    private long lastTime = 0;

    public GameBoard(int width, int height, PlayState playState) {
        this.width = width;
        this.height = height;
        this.playState = playState;
        snakes = new HashSet<>();
        pieces = new HashSet<>();
    }

    /**
     * Bounds scale with snake count: 4 snakes give min ceil(1.0)=1 and max ceil(3.0)=3, and 5
     * snakes give 2 and 4.
     */
    public void initRabbits() {
        minRabbits = (int) Math.ceil(snakes.size() / 4.0);
        maxRabbits = (int) Math.ceil(snakes.size() * 0.75);
        populateRabbits();
    }

    /**
     * Apart from invulnerabilityEnded, which checks right after its own snake steps, all snakes
     * move before any collision check, so checks see every new position. Deaths are only flagged
     * during the checks and applied later in killDeadSnakes.
     */
    public void move(long curTime) {
        int diffTime = (int) (curTime - lastTime);
        lastTime = curTime;

        // Move each snake
        for (Snake snake : snakes) {
            moveSnake(snake);

            // Reduce time remaining for invulnerability
            if (snake.isInvulnerable()) {
                int newRemaining = snake.getInvulnerabilityTimeRemaining() - diffTime;
                // The clamp makes the value land exactly on 0, so invulnerabilityEnded runs once,
                // on the call where it runs out.
                if (newRemaining < 0) {
                    newRemaining = 0;
                }
                snake.setInvulnerabilityTimeRemaining(newRemaining);
                if (newRemaining == 0) {
                    invulnerabilityEnded(snake);
                }
            }

            // reduce speed moves remaining
            if (snake.isSpeedy()) {
                // Counts full moves only; halfMove never decrements it.
                snake.setSpeedMovesRemaining(snake.getSpeedMovesRemaining() - 1);
            }
        }

        // Check for snakes off the grid and that headbutted other snakes
        for (Snake snake : snakes) {
            checkSnakeOffGrid(snake);
        }
        for (Snake snake : snakes) {
            checkSnakeHeadbuttSnake(snake);
        }

        // Check snakes for actions
        for (Snake snake : snakes) {
            // A snake that dies here is skipped by checkSnakeOnPiece, so it cannot eat a piece on
            // the cell where it died.
            checkSnakeOnSnake(snake, snake.getHead());
        }
        for (Snake snake : snakes) {
            checkSnakeOnPiece(snake, snake.getHead());
        }

        // Remove dead snakes and expired pieces, then spawn new pieces
        killDeadSnakes();
        killStackedPieces();
        decayPieces();
        populateRabbits();
        spawnSpecials();
    }

    /**
     * Does no decay or spawning; only move does that.
     */
    public void halfMove() {
        // Move each speedy snake
        for (Snake snake : snakes) {
            if (snake.isSpeedy()) {
                moveSnake(snake);
            }
        }

        // Check for speedy snakes off the grid and that headbutted other snakes
        for (Snake snake : snakes) {
            if (snake.isSpeedy()) {
                checkSnakeOffGrid(snake);
                checkSnakeHeadbuttSnake(snake);
                // All speedy snakes have already stepped, so these checks see their new positions;
                // other snakes stay where the last move left them.
                SnakePart partToCheck = snake.getHead();
                checkSnakeOnSnake(snake, partToCheck);
                checkSnakeOnPiece(snake, partToCheck);
            }
        }

        // Remove snakes that died
        killDeadSnakes();
    }

    private void moveSnake(Snake snake) {
        snake.move();
    }

    private void checkSnakeOffGrid(Snake snake) {
        SnakePart head = snake.getHead();
        // Valid cells are x in [0, width) and y in [0, height); a head at x == width is already
        // off the board.
        if (head.getX() < 0 || head.getX() >= width || head.getY() < 0 || head.getY() >= height) {
            log.log(Level.FINE, "Snake " + snake + " went off-board and died.");
            snake.setDead(true);
        }
    }

    /**
     * Compares heads only and flags both snakes dead; if either snake is invulnerable, neither is
     * hurt. snake2 is not skipped when already dead.
     */
    private void checkSnakeHeadbuttSnake(Snake snake1) {
        if (snake1.isDead() || snake1.isInvulnerable()) {
            return;
        }
        for (Snake snake2 : snakes) {
            if (snake1 == snake2 || snake2.isInvulnerable()) {
                continue;
            }
            SnakePart head1 = snake1.getHead();
            SnakePart head2 = snake2.getHead();
            if (head1.getX() == head2.getX() && head1.getY() == head2.getY()) {
                log.log(Level.FINE, "Snake " + snake1 + " headbutted " + snake2 + ". Both died.");
                snake1.setDead(true);
                snake2.setDead(true);
            }
        }
    }

    /**
     * Checks one part against every part of every vulnerable snake, snake1's own body included, so
     * a head on its own body counts as a hit. Only the identical part object is skipped. Returns
     * on the first hit.
     */
    private void checkSnakeOnSnake(Snake snake1, SnakePart partToCheck) {
        if (snake1.isDead() || snake1.isInvulnerable()) {
            return;
        }
        int x = partToCheck.getX();
        int y = partToCheck.getY();
        for (Snake snake2 : snakes) {
            if (snake2.isInvulnerable()) {
                // this snake is invulnerable, check next
                continue;
            }
            SnakePart part = snake2.getHead();
            while (part != null) {
                if ((partToCheck != part &&  // don't check moved segment against itself
                        x == part.getX() && y == part.getY())) {
                    log.log(Level.FINE, "Snake " + snake1 + " hit the tail of " + snake2 + " and died.");
                    snake1.setDead(true);
                    return;
                }
                part = part.getNext();
            }
        }
    }

    /**
     * The first piece on the cell is applied and removed, then the method returns, so at most one
     * piece is used and the loop over pieces never continues after the removal.
     */
    private void checkSnakeOnPiece(Snake snake, SnakePart partToCheck) {
        if (snake.isDead()) {
            return;
        }
        int x = partToCheck.getX();
        int y = partToCheck.getY();
        for (Piece piece : pieces) {
            if (x == piece.getX() && y == piece.getY()) {
                // This snake hit this piece
                switch (piece.getType()) {
                    case RABBIT:
                        // Rabbit: Grow one piece and add to score
                        snake.addScore(RABBIT_SCORE);
                        snake.grow(1);
                        playState.addPowerUpRiseEvent(piece.getX(), piece.getY(), "+" + RABBIT_SCORE);
                        log.log(Level.FINE, "Snake " + snake + " ate a rabbit, score now " + snake.getScore());
                        break;
                    case SKULL:
                        // Skull: Kill the snake, unless it's invulnerable
                        if (snake.isInvulnerable()) {
                            // continue moves to the next piece, so an invulnerable snake stays
                            // unhurt and the skull stays on the board.
                            continue;
                        }
                        log.log(Level.FINE, "Snake " + snake + " was killed by a skull.");
                        snake.setDead(true);
                        break;
                    case INVULNERABILITY:
                        // Invulnerability: Give invulnerability for set amount of time
                        snake.setInvulnerabilityTimeRemaining(INVULNERABILITY_DURATION_TIME);
                        playState.addPowerUpRiseEvent(piece.getX(), piece.getY(), "INVULNERABLE!");
                        log.log(Level.FINE, "Snake " + snake + " got invulnerability");
                        break;
                    case SPEED:
                        // Speed: Give speed for set number of moves
                        snake.setSpeedMovesRemaining(SPEED_DURATION_MOVES);
                        playState.addPowerUpRiseEvent(piece.getX(), piece.getY(), "+SPEED");
                        log.log(Level.FINE, "Snake " + snake + " got speed");
                        break;
                }
                pieces.remove(piece);
                return;
            }
        }
    }

    /**
     * Removing from a HashSet while iterating it breaks the iterator, so after each removal the
     * labelled continue restarts the scan until a full pass finds no dead snake.
     */
    private void killDeadSnakes() {
        boolean done = false;
        snakesloop:
        while (!done) {
            for (Snake snake : snakes) {
                if (snake.isDead()) {
                    log.log(Level.FINE, "Snake " + snake + " is replaced by skulls.");
                    // Skulls go on every part after the head, so the head's cell, possibly off the
                    // board, gets none and a one-part snake leaves none.
                    SnakePart part = snake.getHead().getNext();
                    while (part != null) {
                        addPiece(PieceType.SKULL, part.getX(), part.getY(),
                                SKULL_DEAD_SNAKE_LIFETIME_MOVES, SKULL_DEAD_SNAKE_LIFETIME_MOVES);
                        part = part.getNext();
                    }
                    snakes.remove(snake);
                    continue snakesloop;
                }
            }
            done = true;
        }
    }

    /**
     * Uses the same restart after each removal as killDeadSnakes: of two pieces on one cell the
     * inner-loop one goes, until no cell holds two.
     */
    private void killStackedPieces() {
        boolean done = false;
        piecesloop:
        while (!done) {
            for (Piece piece1 : pieces) {
                for (Piece piece2 : pieces) {
                    if (piece1 == piece2) {
                        // don't check against itself
                        continue;
                    }
                    if (piece1.getX() == piece2.getX() && piece1.getY() == piece2.getY()) {
                        log.log(Level.FINE, "Piece " + piece1 + " is on top of " + piece2 + ", the latter is removed.");
                        pieces.remove(piece2);
                        continue piecesloop;
                    }
                }
            }
            done = true;
        }
    }

    /**
     * Removals are collected first so the set isn't changed while it is iterated.
     */
    private void decayPieces() {
        List<Piece> piecesToRemove = new ArrayList<>();
        for (Piece piece : pieces) {
            // reduce lifetime by one movement
            int newLifetime = piece.getLifetimeRemaining() - 1;
            if (newLifetime < 0) {
                newLifetime = 0;
            }
            piece.setLifetimeRemaining(newLifetime);
            if (newLifetime == 0) {
                piecesToRemove.add(piece);
                log.log(Level.FINE, "Piece " + piece + " decayed");
            }
        }
        for (Piece piece : piecesToRemove) {
            pieces.remove(piece);
        }
    }

    /**
     * Checks every part, not just the head, since the body may have settled on snakes or pieces
     * while invulnerable, and body parts on pickups consume them. Other snakes may not have moved
     * yet this tick. Both checks return early once the snake is dead.
     */
    private void invulnerabilityEnded(Snake snake) {
        // check the snake against other snakes and pieces (it dies on top of things)
        checkSnakeHeadbuttSnake(snake);
        SnakePart part = snake.getHead();
        while (part != null) {
            checkSnakeOnSnake(snake, part);
            checkSnakeOnPiece(snake, part);
            part = part.getNext();
        }
    }

    /**
     * Does nothing at maxRabbits; otherwise fills to minRabbits, then adds one more with 20%
     * chance. With one snake (min 1, max 1) and no rabbits, the board can end with two. A failed
     * point lookup still counts toward the fill.
     */
    private void populateRabbits() {
        int numRabbits = countPieces(PieceType.RABBIT);
        if (numRabbits >= maxRabbits) {
            return;
        }
        while (numRabbits < minRabbits) {
            addRandomRabbit();
            numRabbits++;
        }
        if (random.nextFloat() < RABBIT_SPAWN_CHANCE) {
            addRandomRabbit();
        }
    }

    /**
     * Speed is only tried when the invulnerability roll fails, so its chance per call is 0.99 *
     * 0.01. Skulls roll on their own.
     */
    private void spawnSpecials() {
        int numSpecials = countPieces(PieceType.INVULNERABILITY) + countPieces(PieceType.SPEED);
        if (numSpecials == 0) {
            // only spawn either invulnerability or speed if there isn't already one on the board
            if (random.nextFloat() < INVULNERABILITY_SPAWN_CHANCE) {
                addRandomInvulnerability();
            } else if (random.nextFloat() < SPEED_SPAWN_CHANCE) {
                addRandomSpeed();
            }
        }
        if (random.nextFloat() < SKULL_SPAWN_CHANCE) {
            addRandomSkull();
        }
    }

    private int countPieces(PieceType type) {
        int numPiecesOfType = 0;
        for (Piece piece : pieces) {
            if (piece.getType() == type) {
                numPiecesOfType++;
            }
        }
        return numPiecesOfType;
    }

    private void addRandomRabbit() {
        Point p = getRandomUnoccupiedPoint();
        if (p == null) {
            return;
        }
        log.log(Level.FINE, "Add rabbit at " + p.x + "," + p.y);
        addPiece(PieceType.RABBIT, p.x, p.y, RABBIT_PIECE_MIN_LIFETIME_MOVES, RABBIT_PIECE_MAX_LIFETIME_MOVES);
    }

    private void addRandomInvulnerability() {
        Point p = getRandomUnoccupiedPoint();
        if (p == null) {
            return;
        }
        log.log(Level.FINE, "Add invulnerability at " + p.x + "," + p.y);
        addPiece(PieceType.INVULNERABILITY, p.x, p.y,
                INVULNERABILITY_PIECE_MIN_LIFETIME_MOVES, INVULNERABILITY_PIECE_MAX_LIFETIME_MOVES);
    }

    private void addRandomSpeed() {
        Point p = getRandomUnoccupiedPoint();
        if (p == null) {
            return;
        }
        log.log(Level.FINE, "Add speed at " + p.x + "," + p.y);
        addPiece(PieceType.SPEED, p.x, p.y,
                SPEED_PIECE_MIN_LIFETIME_MOVES, SPEED_PIECE_MAX_LIFETIME_MOVES);
    }

    private void addRandomSkull() {
        Point p = getRandomUnoccupiedPoint();
        if (p == null) {
            return;
        }
        log.log(Level.FINE, "Add skull at " + p.x + "," + p.y);
        addPiece(PieceType.SKULL, p.x, p.y, SKULL_PIECE_MIN_LIFETIME_MOVES, SKULL_PIECE_MAX_LIFETIME_MOVES);
    }

    /**
     * Makes up to 50 random tries, rejecting cells under a piece or any snake part. After that it
     * returns null and callers skip the spawn. The same Point is reused across tries.
     */
    private Point getRandomUnoccupiedPoint() {
        Point p = new Point();
        attempts:
        for (int i = 0; i < 50; i++) {
            p.x = random.nextInt(width);
            p.y = random.nextInt(height);
            for (Piece piece : pieces) {
                if ((piece.getX() == p.x && piece.getY() == p.y)) {
                    // occupied by a piece, try another point
                    continue attempts;
                }
            }
            for (Snake snake : snakes) {
                SnakePart part = snake.getHead();
                while (part != null) {
                    if ((part.getX() == p.x && part.getY() == p.y)) {
                        // occupied by a snake, try another point
                        continue attempts;
                    }
                    part = part.getNext();
                }
            }
            return p;
        }
        log.log(Level.WARNING, "Couldn't find an unoccupied point fast enough");
        return null;
    }

    private void addPiece(PieceType type, int x, int y, int minLifetime, int maxLifetime) {
        // Lifetime is uniform in [minLifetime, maxLifetime]: for rabbits nextInt(45 + 1 - 15) =
        // nextInt(31) gives 0..30, so 15..45.
        int lifetime = minLifetime + random.nextInt(maxLifetime + 1 - minLifetime);
        pieces.add(new Piece(type, x, y, lifetime));
    }

    /**
     * Returns the live set itself, so callers see and change the board's snakes directly.
     */
    public Set<Snake> getSnakes() {
        return snakes;
    }

    public void addSnake(Snake snake) {
        this.snakes.add(snake);
    }

    public void removeSnake(Snake snake) {
        this.snakes.remove(snake);
    }

    public Set<Piece> getPieces() {
        return pieces;
    }
}
