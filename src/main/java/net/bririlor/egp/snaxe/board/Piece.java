/*
 * Holds one board item: its type, its fixed cell, and a lifetime that GameBoard lowers by one per
 * full move and removes at zero.
 */
package net.bririlor.egp.snaxe.board;

public class Piece {

    protected PieceType type;
    protected int x;
    protected int y;
    protected int lifetimeRemaining;

    public Piece(PieceType type, int x, int y, int lifetimeRemaining) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.lifetimeRemaining = lifetimeRemaining;
    }

    public PieceType getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLifetimeRemaining() {
        return lifetimeRemaining;
    }

    public void setLifetimeRemaining(int lifetimeRemaining) {
        this.lifetimeRemaining = lifetimeRemaining;
    }
}
