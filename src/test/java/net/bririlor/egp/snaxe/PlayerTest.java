/*
 * Checks the Player name rules and the queue-order comparator, using LocalPlayer instances.
 */
package net.bririlor.egp.snaxe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlayerTest
{
    @Test
    void namesFallBackWhenEmptyAndAreCutAfterSeventeen()
    {
        Player player = new LocalPlayer(LocalPlayer.PLAYER_LOCAL_LEFT_HAND);
        player.setName("");
        // Both an empty name and a null name fall back to Player followed by the object's identity
        // hash code.
        assertEquals("Player" + System.identityHashCode(player), player.getName());
        player.setName(null);
        assertEquals("Player" + System.identityHashCode(player), player.getName());
        player.setName("Seventeen letters");
        assertEquals("Seventeen letters", player.getName());
        player.setName("Eighteen letters!!");
        // Seventeen characters fit. Eighteen are cut to fourteen characters plus three dots, which
        // is seventeen again.
        assertEquals("Eighteen lette...", player.getName());
    }

    @Test
    void queueOrderIsJoinTimeThenNameWithNoNameFirst()
    {
        List<Player> players = new ArrayList<Player>();
        for (String entry : new String[] { "Cy@5", "Bo@9", "Al@9", "null@9" })
        {
            Player player = new LocalPlayer(players.size());
            String[] bits = entry.split("@");
            // The null entry never gets setName, so it keeps the fallback name.
            if (!"null".equals(bits[0])) player.setName(bits[0]);
            player.setQueueJoinTime(Long.parseLong(bits[1]));
            players.add(player);
        }
        List<Player> sorted = new ArrayList<Player>(players);
        Collections.sort(sorted, new Player.PlayerQueueJoinTimeComparator());
        // Cy, who joined at 5, comes first. Among the three who joined at 9, the unnamed player
        // leads, then Al comes before Bo by name.
        assertEquals(List.of(players.get(0), players.get(3), players.get(2), players.get(1)), sorted);
    }
}
