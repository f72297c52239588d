/*
 * Keeps one snake as a doubly linked chain of SnakePart from head to tail, plus score, pending
 * growth and power-up counters that GameBoard drives. move puts a new head one cell toward facing
 * and drops the tail unless growth is pending, so each pending unit adds one part.
 */
package net.bririlor.egp.snaxe.board;

import net.bririlor.egp.snaxe.Direction;

import org.newdawn.slick.Color;

public class Snake {

    protected SnakePart head;
    protected SnakePart tail;
    /**
     * Starts at 1, so the first move keeps the tail and the snake becomes two parts long.
     */
    protected int grow;
    protected Direction facing;
    protected Color color;
    protected boolean dead;
    protected int score;

    protected int invulnerabilityTimeRemaining;

    protected int speedMovesRemaining;

    public Snake(int x, int y, Direction facing, Color color) {
        this.head = this.tail = new SnakePart(this, x, y);
        this.facing = facing;
        this.color = color;
        grow = 1;
    }

    /**
     * The head's nextPieceDir points at the part behind it, so that turn is refused; a one-part
     * snake has null there and may turn any way.
     */
    public void setFacing(Direction facing) {
        // Ignore facing turn if it would turn the snake 180 degrees
        if (head.getNextPieceDir() != facing) {
            this.facing = facing;
        }
    }

    public void move() {
        int newX = head.getX();
        int newY = head.getY();

        switch (facing) {
            case NORTH: newY--; break;
            case EAST: newX++; break;
            case SOUTH: newY++; break;
            case WEST: newX--; break;
        }

        SnakePart newPart = new SnakePart(this, newX, newY);
        newPart.setNext(head);
        newPart.setNextPieceDir(facing.opposite());
        head.setPrevious(newPart);
        head.setPrevPieceDir(facing);
        head = newPart;

        if (grow > 0) {
            // snake is growing, so the tail stays where it is
            grow--;
        } else {
            // by going backwards, we don't need to keep track of prevPart
            SnakePart newTail = tail.getPrevious();
            newTail.setNextPieceDir(null);
            newTail.setNext(null);
            tail = newTail;
        }
    }

    public SnakePart getHead() {
        return head;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public Color getColor() {
        return color;
    }

    public int getScore() {
        return score;
    }

    public void addScore(int add) {
        this.score += add;
    }

    public int getInvulnerabilityTimeRemaining() {
        return invulnerabilityTimeRemaining;
    }

    public boolean isInvulnerable() {
        return invulnerabilityTimeRemaining > 0;
    }

    public void setInvulnerabilityTimeRemaining(int invulnerabilityTimeRemaining) {
        this.invulnerabilityTimeRemaining = invulnerabilityTimeRemaining;
    }

    public int getSpeedMovesRemaining() {
        return speedMovesRemaining;
    }

    public boolean isSpeedy() {
        return speedMovesRemaining > 0;
    }

    public void setSpeedMovesRemaining(int speedMovesRemaining) {
        this.speedMovesRemaining = speedMovesRemaining;
    }

    public void grow(int pieces) {
        this.grow += pieces;
    }
}
