package net.bririlor.egp.snaxe.networking;

/**
 * Listener for Swarm client events
 */
public interface SwarmListener {
	/**
	 * Called when a new player joins
	 * 
	 * @param playerId
	 */
	public void playerJoined(int playerId);

	/**
	 * Called when a message is received by the server from a player
	 * 
	 * @param playerId
	 * @param message
	 */
	public void messageReceived(int playerId, String message);

	/**
	 * Called when a player quits
	 * 
	 * @param playerId
	 */
	public void playerQuit(int playerId);
}
