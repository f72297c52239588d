package net.bririlor.egp.snaxe;

/**
 * A player sharing the local keyboard, identified by the hand (key group) they use.
 */
public class LocalPlayer extends Player
{
    /**
     * Each hand constant selects one key group in SnaxeGame; at most one local player is kept per
     * hand.
     */
    public static final int PLAYER_LOCAL_LEFT_HAND = 0;
    public static final int PLAYER_LOCAL_RIGHT_HAND = 1;
    public static final int PLAYER_LOCAL_ARROW_HAND = 2;
    public static final int PLAYER_LOCAL_NUMPAD_HAND = 3;

    private int hand;

    public LocalPlayer(int hand)
    {
        this.hand = hand;
    }

    public int getHand()
    {
        return hand;
    }

    /**
     * Local players sit at this screen, so messages to them are dropped.
     */
    public void sendMessage(String message)
    {
    }

    public String toString()
    {
        return "LocalPlayer{" +
                "hand=" + hand +
                "} " + super.toString();
    }
}
