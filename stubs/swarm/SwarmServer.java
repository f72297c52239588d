/*
 * Stand-in for the swarm server, which is another program and not part of this project. It lets
 * the game's network code run: it listens on localhost port 8002, accepts the screen, sends each
 * line typed on standard input to the screen (for example new_1, m_1_name_Ann, m_1_n, quit_1)
 * and prints each line the screen sends (p_<id>_<message> or p_a_<message>).
 *
 * Run with: java stubs/swarm/SwarmServer.java
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SwarmServer
{
    public static void main(String[] args) throws IOException
    {
        try (ServerSocket server = new ServerSocket(8002, 1, InetAddress.getLoopbackAddress()))
        {
            System.out.println("Waiting for the screen on port 8002");
            Socket screen = server.accept();
            System.out.println("Screen connected");

            Thread printer = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(screen.getInputStream(), StandardCharsets.UTF_8)))
                {
                    String line;
                    while ((line = in.readLine()) != null)
                    {
                        System.out.println(line);
                    }
                }
                catch (IOException e)
                {
                    System.out.println("Screen connection lost: " + e.getMessage());
                }
                System.out.println("Screen disconnected");
                System.exit(0);
            });
            printer.start();

            Writer out = new OutputStreamWriter(screen.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = console.readLine()) != null)
            {
                out.write(line + "\r\n");
                out.flush();
            }
            // The screen stays connected after standard input ends, until it disconnects.
        }
    }
}
