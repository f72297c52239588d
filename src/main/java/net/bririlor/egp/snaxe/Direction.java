/*
 * Gives the four facings of a snake; opposite() pairs NORTH with SOUTH and EAST with WEST.
 */
package net.bririlor.egp.snaxe;

/**
 * The four directions a snake can face on the board.
 */
public enum Direction
{
    NORTH,
    EAST,
    SOUTH,
    WEST;

    public Direction opposite()
    {
        switch (this)
        {
            case NORTH: return SOUTH;
            case EAST: return WEST;
            case SOUTH: return NORTH;
            // WEST is the only case left, so it maps to EAST.
            default: return EAST;
        }
    }
}
