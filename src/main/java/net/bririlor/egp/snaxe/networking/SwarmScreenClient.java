package net.bririlor.egp.snaxe.networking;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client class used by the screen to communicate with the Swarm server.
 */
public class SwarmScreenClient {
	/* LOGGER */
	private static final Logger log = Logger.getLogger(SwarmScreenClient.class
			.getName());

	/* Charset to use for communication with swarm server */
	private static final String NETWORK_CHARSET = "UTF-8";

	/**
	 * Delimiter for messages
	 */
	private static final String PROTOCOL_DELIMITER = "_";

	/**
	 * Newline messages
	 */
	private static final String PROTOCOL_NEWLINE = "\r\n";

	/**
	 * Protocol identifier for a message a player sent to this screen
	 */
	private static final String INCOMING_MESSAGE_PLAYER = "m";

	/**
	 * Protocol identifier for a message the server has received about a new
	 * player entering the room
	 */
	private static final String INCOMING_MESSAGE_NEW = "new";

	/**
	 * Protocol identifier for a message the server has received about a player
	 * leaving
	 */
	private static final String INCOMING_MESSAGE_QUIT = "quit";

	/**
	 * Message prefix to identify that we want to send a message to a particular
	 * player
	 */
	private static final String OUTGOING_MESSAGE_PLAYER = "p_";

	/**
	 * Message prefix to identify that we want to broadcast a message to all
	 * players
	 */
	private static final String OUTGOING_MESSAGE_BROADCAST = "p_a_";

	private Socket socket;
	/**
	 * Listeners are called in the order they were added, on the thread that calls poll.
	 */
	private List<SwarmListener> swarmListeners = new LinkedList<SwarmListener>();

	// Buffer for incoming messages
	private BufferedReader inputReader;

	// Buffer for outgoing messages
	private Writer outputWriter;

	// Raw input stream for determining whether data has been sent, without
	// actually reading from its associated BufferedReader
	private InputStream inputStream;

	public SwarmScreenClient() {
	}

	/**
	 * Connect to a particular server and port
	 * 
	 * @param host
	 * @param port
	 * @throws UnknownHostException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		inputStream = socket.getInputStream();
		// Both directions use UTF-8 so names and messages round-trip with the server.
		inputReader = new BufferedReader(
				new InputStreamReader(inputStream, NETWORK_CHARSET));
		outputWriter = new BufferedWriter(new OutputStreamWriter(
				socket.getOutputStream(), NETWORK_CHARSET));
		log.log(Level.INFO, "Connected to swarm server " + host + " on port "
				+ port);
	}

	/**
	 * Add a swarm listener to list of those to receive update messages
	 * 
	 * @param swarmListener
	 */
	public void addSwarmListener(SwarmListener swarmListener) {
		swarmListeners.add(swarmListener);
	}

	/**
	 * Remove swarm listener from list
	 * 
	 * @param swarmListener
	 */
	public void removeSwarmListener(SwarmListener swarmListener) {
		swarmListeners.remove(swarmListener);
	}

	/**
	 * Send message to a particular player
	 * 
	 * @param playerId
	 * @param message
	 * @throws IOException
	 */
	public void sendMessage(int playerId, String message) throws IOException {
		// Wire format is "p_<id>_<message>\r\n"; each message is flushed at once so it is not held
		// in the buffer.
		StringBuilder sb = new StringBuilder();
		sb.append(OUTGOING_MESSAGE_PLAYER);
		sb.append(playerId);
		sb.append(PROTOCOL_DELIMITER);
		sb.append(message);
		sb.append(PROTOCOL_NEWLINE);
		log.log(Level.FINEST, "Sending: " + sb.toString());
		outputWriter.write(sb.toString());
		outputWriter.flush();
	}

	/**
	 * Broadcast a message to all connected players
	 * 
	 * @param message
	 * @throws IOException
	 */
	public void broadcastMessage(String message) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Wire format is "p_a_<message>\r\n", sent to every player.
		sb.append(OUTGOING_MESSAGE_BROADCAST);
		sb.append(message);
		sb.append(PROTOCOL_NEWLINE);
		log.log(Level.FINEST, "Sending: " + sb.toString());
		outputWriter.write(sb.toString());
		outputWriter.flush();
	}

	/**
	 * Close the connection between this screen and the server
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Closing the socket also closes its streams, so this client cannot be reused without
		// calling connect again.
		socket.close();
	}

	/**
	 * Read all pending messages from the server and pass them on to the
	 * listeners
	 * 
	 * @throws IOException
	 */
	public void poll() throws IOException {
		// poll must only be called after connect, since socket is null until then.
		if (socket.isClosed()) {
			throw new IOException("Server socket is closed");
		}

		if (!socket.isConnected()) {
			throw new IOException("Server socket is not connected");
		}

		// The result is discarded; the call only queries the raw stream.
		inputStream.available();

		// Only reads while data is buffered, so poll returns without blocking when the server is
		// quiet.
		while (inputReader.ready()) {
			String message = inputReader.readLine();
			// readLine returns null at end of stream, which is reported as an error rather than an
			// empty message.
			if (message == null)
				throw new IOException("END OF STREAM");
			log.log(Level.FINEST, "Received: " + message);
			// Splitting into at most 3 parts keeps any delimiters inside the player's message text
			// in bits[2]; e.g. "m_4_name_Al" gives "m", "4", "name_Al".
			String[] bits = message.split(PROTOCOL_DELIMITER, 3);
			if (bits[0].equals(INCOMING_MESSAGE_PLAYER)) {
				// Assumes the second field is a number; a missing or non-numeric id throws here
				// and aborts the rest of this poll.
				int playerId = Integer.parseInt(bits[1]);

				for (SwarmListener swarmListener : swarmListeners) {
					// A player message with no third field has no bits[2], so the index throws
					// here.
					swarmListener.messageReceived(playerId, bits[2]);
				}
			} else if (bits[0].equals(INCOMING_MESSAGE_NEW)) {
				int playerId = Integer.parseInt(bits[1]);

				for (SwarmListener swarmListener : swarmListeners) {
					swarmListener.playerJoined(playerId);
				}
			} else if (bits[0].equals(INCOMING_MESSAGE_QUIT)) {
				int playerId = Integer.parseInt(bits[1]);

				for (SwarmListener swarmListener : swarmListeners) {
					swarmListener.playerQuit(playerId);
				}
			} else {
				log.log(Level.WARNING, "Unrecognised message from server: "
						+ message);
			}
		}

	}
}
