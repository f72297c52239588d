/*
 * Kinds of board piece that GameBoard applies when a snake lands on them.
 */
package net.bririlor.egp.snaxe.board;

public enum PieceType {
    RABBIT,
    SKULL,
    INVULNERABILITY,
    SPEED
}
