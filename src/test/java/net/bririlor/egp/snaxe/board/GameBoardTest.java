/*
 * Tests GameBoard on a 23 by 23 board whose PlayState only records rise texts in risen. Helpers
 * place two-part snakes and pieces directly. Each test then calls move with a rising time in ms,
 * or halfMove, and checks scores, lengths, deaths, remaining pieces and rise texts.
 */
package net.bririlor.egp.snaxe.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.bririlor.egp.snaxe.Direction;
import net.bririlor.egp.snaxe.states.PlayState;

import org.junit.jupiter.api.Test;
import org.newdawn.slick.Color;

/**
 * The board's rules, with snakes and pieces put in place through its own sets. Random spawns land
 * only on free cells, so the assertions look at the placed cells alone.
 */
class GameBoardTest {

    private final List<String> risen = new ArrayList<>();
    /**
     * Rises are logged as "x,y text", and nothing else of PlayState is overridden.
     */
    private final GameBoard board = new GameBoard(23, 23, new PlayState() {
        @Override
        public void addPowerUpRiseEvent(int squareX, int squareY, String text) {
            risen.add(squareX + "," + squareY + " " + text);
        }
    });

    /** A two-part snake whose tail is at x,y and whose head is one step ahead. */
    private Snake snake(int x, int y, Direction facing) {
        Snake snake = new Snake(x, y, facing, Color.red);
        // One move before adding the snake puts its head one square ahead of x,y in the facing
        // direction; for example, EAST from 5,5 gives a head at 6,5 and a tail at 5,5.
        snake.move();
        board.addSnake(snake);
        return snake;
    }

    private Piece piece(PieceType type, int x, int y, int lifetime) {
        Piece piece = new Piece(type, x, y, lifetime);
        // Adds straight to the pieces field, so the test chooses the square instead of a random
        // spawn.
        board.pieces.add(piece);
        return piece;
    }

    private boolean hasPiece(PieceType type, int x, int y) {
        for (Piece piece : board.getPieces()) {
            if (piece.getType() == type && piece.getX() == x && piece.getY() == y) {
                return true;
            }
        }
        return false;
    }

    private int length(Snake snake) {
        int length = 0;
        // Counts parts by walking the next links from the head.
        for (SnakePart part = snake.getHead(); part != null; part = part.getNext()) {
            length++;
        }
        return length;
    }

    @Test
    void aRabbitScoresGrowsAndRises() {
        Snake snake = snake(5, 5, Direction.EAST);
        Piece rabbit = piece(PieceType.RABBIT, 7, 5, 10);
        // The head steps from 6,5 onto the rabbit at 7,5: the score becomes 20, the rise reads +20
        // and the rabbit is gone. Length stays 2 on this move and reaches 3 on the next, so growth
        // shows one move later.
        board.move(500);
        assertEquals(20, snake.getScore());
        assertEquals(List.of("7,5 +20"), risen);
        assertFalse(board.getPieces().contains(rabbit));
        assertEquals(2, length(snake));
        board.move(1000);
        assertEquals(3, length(snake));
    }

    @Test
    void aSkullKillsUnlessInvulnerableAndTheDeadLeaveSkulls() {
        Snake victim = snake(5, 5, Direction.EAST);
        // grow(1) makes the victim three parts long, so when its head reaches the skull at 8,5 its
        // other parts lie on 7,5 and 6,5.
        victim.grow(1);
        piece(PieceType.SKULL, 8, 5, 10);
        Snake shielded = snake(5, 10, Direction.EAST);
        shielded.setInvulnerabilityTimeRemaining(20000);
        piece(PieceType.SKULL, 7, 10, 10);

        // After one step the victim is still one square short of its skull, while the shielded
        // snake has landed on its skull at 7,10.
        board.move(500);
        assertTrue(board.getSnakes().contains(victim));
        board.move(1000);
        assertTrue(victim.isDead());
        assertFalse(board.getSnakes().contains(victim));
        // The head cell gets no skull; the body cells do.
        assertFalse(hasPiece(PieceType.SKULL, 8, 5));
        assertTrue(hasPiece(PieceType.SKULL, 7, 5));
        assertTrue(hasPiece(PieceType.SKULL, 6, 5));

        assertFalse(shielded.isDead());
        // The skull under the invulnerable snake stays on the board.
        assertTrue(hasPiece(PieceType.SKULL, 7, 10));
    }

    @Test
    void invulnerabilityRunsOutInTimeAndThenASnakeOnASkullDies() {
        Snake snake = snake(2, 5, Direction.EAST);
        // grow(3) keeps 5,5 under the body after the head has moved past it.
        snake.grow(3);
        piece(PieceType.INVULNERABILITY, 4, 5, 10);
        piece(PieceType.SKULL, 5, 5, 10);

        board.move(1000);
        // Picked up at 1000, invulnerability lasts 20000 ms by the times passed to move, not by
        // the number of moves: at 20999 it has 1 left, and at 21000 it reaches 0.
        assertEquals(20000, snake.getInvulnerabilityTimeRemaining());
        assertEquals(List.of("4,5 INVULNERABLE!"), risen);
        board.move(2000);
        board.move(20999);
        assertEquals(1, snake.getInvulnerabilityTimeRemaining());
        assertFalse(snake.isDead());

        // Its body now lies on the skull it crossed.
        board.move(21000);
        assertEquals(0, snake.getInvulnerabilityTimeRemaining());
        // With no invulnerability left, lying on a skull kills the snake even though its head is
        // elsewhere.
        assertTrue(snake.isDead());
        assertFalse(board.getSnakes().contains(snake));
    }

    @Test
    void aPartNamesItsNeighboursByPosition() {
        Snake snake = snake(5, 5, Direction.EAST);
        // toString names neighbours by their x,y. The head has no previous part, and its next is
        // the tail at 5,5.
        assertTrue(snake.getHead().toString().contains("previous=null, next=5,5, x=6, y=5"));
    }

    @Test
    void speedGivesHalfMovesForFifteenMoves() {
        Snake fast = snake(0, 5, Direction.EAST);
        Snake slow = snake(5, 10, Direction.SOUTH);
        piece(PieceType.SPEED, 2, 5, 10);

        // fast eats SPEED at 2,5 and gets 15 speed moves. halfMove then moves fast to x 3 and
        // leaves slow at y 12.
        board.move(500);
        assertEquals(15, fast.getSpeedMovesRemaining());
        assertEquals(List.of("2,5 +SPEED"), risen);
        board.halfMove();
        assertEquals(3, fast.getHead().getX());
        assertEquals(12, slow.getHead().getY());

        // Fifteen full moves at 500 ms steps use up the speed moves and take fast from x 3 to 18,
        // so the halfMove after them does not move it.
        for (int move = 1; move <= 15; move++) {
            board.move(500 + move * 500);
        }
        assertFalse(fast.isSpeedy());
        board.halfMove();
        assertEquals(18, fast.getHead().getX());
    }

    @Test
    void collisionsKill() {
        Snake left = snake(5, 5, Direction.EAST);
        Snake right = snake(9, 5, Direction.WEST);
        Snake wall = snake(1, 20, Direction.WEST);
        Snake runner = snake(8, 15, Direction.EAST);
        Snake body = snake(10, 15, Direction.SOUTH);
        body.grow(2);

        // left (head 6,5) and right (head 8,5) both step to 7,5 and meet head-on. wall steps from
        // 0,20 to -1,20, off the board. runner steps from 9,15 onto 10,15, where grow(2) has kept
        // a part of body.
        board.move(500);
        assertTrue(left.isDead() && right.isDead(), "head-on");
        assertTrue(wall.isDead(), "off the board");
        assertTrue(runner.isDead(), "into a body");
        assertFalse(body.isDead());
        // Only body is left, so dead snakes are removed within the same move.
        assertEquals(List.of(body), new ArrayList<>(board.getSnakes()));
    }

    @Test
    void stackedPiecesAreThinnedAndPiecesDecay() {
        piece(PieceType.RABBIT, 20, 20, 10);
        piece(PieceType.SKULL, 20, 20, 10);
        Piece lasting = piece(PieceType.SPEED, 3, 20, 3);
        Piece expiring = piece(PieceType.RABBIT, 6, 20, 1);

        board.move(500);
        // Of the two pieces stacked on 20,20, exactly one remains.
        assertTrue(hasPiece(PieceType.RABBIT, 20, 20) ^ hasPiece(PieceType.SKULL, 20, 20));
        // Each move takes one from a piece's lifetime: 3 becomes 2, and a piece with 1 left is
        // removed.
        assertEquals(2, lasting.getLifetimeRemaining());
        assertFalse(board.getPieces().contains(expiring));
    }
}
