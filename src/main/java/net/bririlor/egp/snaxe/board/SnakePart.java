/*
 * One cell of a snake in a doubly linked chain: previous points toward the head and next toward
 * the tail, and the two directions give the step to each neighbour as Snake.move sets them.
 */
package net.bririlor.egp.snaxe.board;

import net.bririlor.egp.snaxe.Direction;

public class SnakePart {

    protected Snake snake;
    protected int x;
    protected int y;
    protected SnakePart previous;
    protected SnakePart next;
    protected Direction prevPieceDir = null;
    /**
     * Null on the tail part, which is what lets a one-part snake turn any way.
     */
    protected Direction nextPieceDir = null;

    public SnakePart(Snake snake, int x, int y) {
        this.snake = snake;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public SnakePart getPrevious() {
        return previous;
    }

    public void setPrevious(SnakePart previous) {
        this.previous = previous;
    }

    public SnakePart getNext() {
        return next;
    }

    public void setNext(SnakePart next) {
        this.next = next;
    }

    public Direction getPrevPieceDir() {
        return prevPieceDir;
    }

    public void setPrevPieceDir(Direction prevPieceDir) {
        this.prevPieceDir = prevPieceDir;
    }

    public Direction getNextPieceDir() {
        return nextPieceDir;
    }

    public void setNextPieceDir(Direction nextPieceDir) {
        this.nextPieceDir = nextPieceDir;
    }

    @Override
    public String toString() {
        // Neighbours are printed as coordinates only; printing them with their own toString would
        // bounce between previous and next forever.
        return "SnakePart{" +
                "snake=" + snake +
                ", previous=" + (previous == null ? null : previous.x + "," + previous.y) +
                ", next=" + (next == null ? null : next.x + "," + next.y) +
                ", x=" + x +
                ", y=" + y +
                ", prevPieceDir=" + prevPieceDir +
                ", nextPieceDir=" + nextPieceDir +
                '}';
    }
}
