/*
 * Holds a player's display name and queue join time, and leaves message sending to subclasses.
 * setName normalises names: null or empty becomes "Player" plus the identity hash, and anything
 * over 17 characters is cut. The nested comparator orders players by join time, then by name,
 * which gives queue order.
 */
package net.bririlor.egp.snaxe;

import java.io.IOException;
import java.util.Comparator;

/**
 * Represents a player.
 */
public abstract class Player
{
    private String name;
    private long queueJoinTime;

    public abstract void sendMessage(String message) throws IOException;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        if (name == null || name.length() == 0) name = "Player" + System.identityHashCode(this);
        // E.g. a 20-character name becomes its first 14 characters plus "...", 17 in all; names of
        // 17 characters or fewer are kept whole.
        if (name.length() > 17) name = name.substring(0, 14) + "...";
        this.name = name;
    }

    public long getQueueJoinTime()
    {
        return queueJoinTime;
    }

    public void setQueueJoinTime(long queueJoinTime)
    {
        this.queueJoinTime = queueJoinTime;
    }

    @Override
    public String toString()
    {
        return "Player{" +
                "name='" + name + '\'' +
                ", queueJoinTime=" + queueJoinTime +
                '}';
    }

    /**
     * {@link java.util.Comparator} that compares two players by queue join time, and finally by name.
     */
    public static class PlayerQueueJoinTimeComparator implements Comparator<Player>
    {
        public int compare(Player p1, Player p2)
        {
            if (p1 == p2) return 0;
            if (p1.queueJoinTime < p2.queueJoinTime) return -1;
            else if (p1.queueJoinTime > p2.queueJoinTime) return 1;
            // Names break ties in join time; a null name sorts before any set name.
            if (p1.name != null && p2.name != null) return p1.name.compareTo(p2.name);
            else if (p1.name == null && p2.name == null) return 0;
            else if (p1.name == null) return -1;
            else return 1;
        }
    }
}
