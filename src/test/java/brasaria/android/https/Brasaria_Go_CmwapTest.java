package brasaria.android.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import brasaria.android.charging.Brasaria_Statics;

public class Brasaria_Go_CmwapTest {
	private static final String NOT_OK = "HTTP/1.0 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n";

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket server;

	@After
	public void tearDown() throws IOException {
		if (server != null)
			server.close();
	}

	/** a local server that answers each connection with the next response and keeps each request */
	private String serve(final String... responses) throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final String address = "127.0.0.1:" + server.getLocalPort();
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (String response : responses) {
					try (Socket socket = server.accept()) {
						requests.add(read(socket.getInputStream()));
						OutputStream out = socket.getOutputStream();
						out.write(response.replace("{address}", address).getBytes(StandardCharsets.UTF_8));
						out.flush();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return address;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("UTF-8").endsWith("\r\n\r\n"))
			head.write(in.read());
		String request = head.toString("UTF-8");
		int length = 0;
		for (String line : request.split("\r\n"))
			if (line.toLowerCase().startsWith("content-length: "))
				length = Integer.parseInt(line.substring(16));
		return request + new String(in.readNBytes(length), StandardCharsets.UTF_8);
	}

	@Test
	public void getProtocolPostsTheFormAndTriesUpToThreeTimesUntilOk() throws IOException {
		String address = serve(NOT_OK, "HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello",
				NOT_OK, NOT_OK, NOT_OK, "HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nlater");
		Brasaria_Go_Cmwap cmwap = new Brasaria_Go_Cmwap(null);
		assertEquals("hello", cmwap.Get_Protocol("http://" + address + "/charge", "hc", "a=1&b=2".getBytes()));
		assertEquals(2, requests.size());
		String post = requests.get(1);
		assertTrue(post, post.startsWith("POST /charge HTTP/1.0\r\n"));
		assertTrue(post, post.contains("\r\nHClient: hc\r\n") && post.contains("\r\nisJFClient: 1\r\n"));
		assertTrue(post, post.contains("\r\nContent-Type: application/x-www-form-urlencoded\r\n"));
		assertTrue(post, post.endsWith("\r\n\r\na=1&b=2"));

		assertNull(cmwap.Get_Protocol("http://" + address + "/charge", "hc", "a=1".getBytes()));
		assertEquals(5, requests.size());
	}

	@Test
	public void sendResultFollowsA302AndReadsToTheEndWithoutContentLength() throws IOException {
		String address = serve("HTTP/1.0 302 Found\r\nLocation: http://{address}/there\r\nContent-Length: 0\r\n\r\n",
				"HTTP/1.0 200 OK\r\n\r\nno length given");
		String res = new Brasaria_Go_Cmwap(null).Send_Result("http://" + address + "/here", "UA/1", "hc");
		assertEquals("no length given", res);
		assertTrue(requests.get(0).startsWith("GET /here HTTP/1.0\r\n"));
		assertTrue(requests.get(1).startsWith("GET /there HTTP/1.0\r\n"));
		assertTrue(requests.get(1).contains("\r\nUser-Agent: UA/1\r\n"));
	}

	@Test
	public void throughAProxyTheHostGoesInXOnlineHost() throws Exception {
		String address = serve("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok");
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk("");
		client.setProxy("127.0.0.1", Integer.parseInt(address.substring(address.indexOf(':') + 1)));
		client.update("http://billing.invalid/query?id=1");
		assertEquals("ok", new String(client.call(), StandardCharsets.UTF_8));
		assertTrue(requests.get(0).startsWith("GET /query?id=1 HTTP/1.0\r\n"));
		assertTrue(requests.get(0).contains("\r\nX-Online-Host: billing.invalid\r\n"));
	}

	@Test
	public void contentLengthIsNumericOnlyWhenAllDigits() {
		assertTrue(Brasaria_Statics.isNumeric("1024"));
		assertFalse(Brasaria_Statics.isNumeric("12a"));
		assertFalse(Brasaria_Statics.isNumeric("-1"));
		assertFalse(Brasaria_Statics.isNumeric(""));
	}
}
