/*
 * Stand-in for the SMS billing server, on the JDK's com.sun.net.httpserver (the real server is not
 * rebuilt here). POST /charge answers the charge protocol for the item in the form body, with a new
 * order number as SMS_BILLING_ID; GET /query?id=N answers "paid" or "unpaid" (unpaid unless a
 * test's own call to setAllPaid says otherwise); POST /upload keeps the last body it was sent.
 */
package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BillingServer {
	/** the number that the charge SMS goes to */
	public static final String SERVICE_NUMBER = "10660000";

	private final AtomicInteger nextOrder = new AtomicInteger(1);
	private final Set<String> orders = ConcurrentHashMap.newKeySet();
	private volatile boolean allPaid;
	private volatile String lastUpload;

	public static BillingServer start(int port) throws IOException {
		BillingServer billing = new BillingServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/charge", billing::charge);
		server.createContext("/query", billing::query);
		server.createContext("/upload", exchange -> {
			billing.lastUpload = body(exchange);
			answer(exchange, "ok");
		});
		server.start();
		return billing;
	}

	public void setAllPaid(boolean paid) {
		allPaid = paid;
	}

	public String lastUpload() {
		return lastUpload;
	}

	private void charge(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String order = String.valueOf(nextOrder.getAndIncrement());
		orders.add(order);
		String pbid = form.getOrDefault("pbid", "");
		answer(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SMS>"
				+ "<SMS_SPC>" + SERVICE_NUMBER + "</SMS_SPC>"
				+ "<SMS_MSG>" + pbid + "#" + order + "</SMS_MSG>"
				+ "<SMS_CUE>" + form.getOrDefault("pbname", pbid) + ": 1 SMS to " + SERVICE_NUMBER
				+ "</SMS_CUE>"
				+ "<SMS_NUM>1</SMS_NUM>"
				+ "<SMS_BILLING_ID>" + order + "</SMS_BILLING_ID></SMS>");
	}

	private void query(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String order = query != null && query.startsWith("id=") ? query.substring(3) : "";
		answer(exchange, allPaid && orders.contains(order) ? "paid" : "unpaid");
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		System.out.println("billing: " + exchange.getRequestMethod() + " "
				+ exchange.getRequestURI() + " -> " + text);
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
