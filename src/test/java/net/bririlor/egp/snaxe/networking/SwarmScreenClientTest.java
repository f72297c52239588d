/*
 * Checks SwarmScreenClient's CRLF line protocol both ways against a loopback ServerSocket acting
 * as the swarm server, with incoming lines reaching the listener through poll().
 */
package net.bririlor.egp.snaxe.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SwarmScreenClientTest {

	@Test
	void wireFormatBothWays() throws Exception {
		// Port 0 takes any free port, and the backlog lets the client's connect finish before
		// accept runs.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SwarmScreenClient client = new SwarmScreenClient();
			client.connect("localhost", server.getLocalPort());
			final List<String> heard = new ArrayList<String>();
			client.addSwarmListener(new SwarmListener() {
				public void playerJoined(int playerId) {
					heard.add("joined " + playerId);
				}

				public void messageReceived(int playerId, String message) {
					heard.add(playerId + " says " + message);
				}

				public void playerQuit(int playerId) {
					heard.add("quit " + playerId);
				}
			});
			try (Socket screen = server.accept()) {
				client.sendMessage(3, "color_#ff0800");
				client.broadcastMessage("gameover");
				String expected = "p_3_color_#ff0800\r\np_a_gameover\r\n";
				InputStream in = screen.getInputStream();
				assertEquals(expected, new String(in.readNBytes(expected.length()), StandardCharsets.UTF_8));

				client.poll();
				// No line has been sent to the client yet, so this poll must report no events.
				assertEquals(List.of(), heard);
				OutputStream out = screen.getOutputStream();
				// The hello_4 line must produce no event, and in m_4_name_Al_B the underscores
				// after the id stay in the message.
				out.write("new_4\r\nm_4_name_Al_B\r\nhello_4\r\nquit_4\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				// Polls every 20 ms, for up to about 2 seconds, until all three expected events
				// have arrived.
				for (int tries = 0; heard.size() < 3 && tries < 100; tries++) {
					Thread.sleep(20);
					client.poll();
				}
				assertEquals(List.of("joined 4", "4 says name_Al_B", "quit 4"), heard);
			}
			client.close();
		}
	}
}
