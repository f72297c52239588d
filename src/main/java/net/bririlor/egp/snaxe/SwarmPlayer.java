/*
 * A player reached through the swarm server: it keeps the shared server client and its numeric
 * player id, and sends each message through the client addressed to that id. SnaxeGame uses this
 * id to find the player when server callbacks arrive.
 */
package net.bririlor.egp.snaxe;

import java.io.IOException;

import net.bririlor.egp.snaxe.networking.SwarmScreenClient;

/**
 * A player connected through the swarm server.
 */
public class SwarmPlayer extends Player
{
    private final SwarmScreenClient swarmClient;
    private int playerId;

    public SwarmPlayer(SwarmScreenClient swarmClient, int playerId)
    {
        this.swarmClient = swarmClient;
        this.playerId = playerId;
    }

    public int getPlayerId()
    {
        return playerId;
    }

    public void sendMessage(String message) throws IOException
    {
        swarmClient.sendMessage(playerId, message);
    }

    public String toString()
    {
        return "SwarmPlayer{" +
                "playerId=" + playerId +
                "} " + super.toString();
    }
}
