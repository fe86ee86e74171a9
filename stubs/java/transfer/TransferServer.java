/*
 * Stand-in for the transfer server behind scpay's CHECK_BIND_URL, which can't be had here. It takes
 * the form POST (bind_account, passwd, account_id) and answers {"code":..., "msg":...}: code "0"
 * when all three are given, else "1" with a message. Runs on this machine:
 * java stubs/java/transfer/TransferServer.java PORT, with the client's http.proxyHost=127.0.0.1 and
 * http.proxyPort=PORT.
 */
package transfer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TransferServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/transfer_account.php", TransferServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		boolean complete = true;
		for (String field : new String[] {"bind_account", "passwd", "account_id"}) {
			complete &= !form.getOrDefault(field, "").isEmpty();
		}
		String json = complete ? "{\"code\":\"0\",\"msg\":\"ok\"}" : "{\"code\":\"1\",\"msg\":\"账号或密码不能为空\"}";
		byte[] answer = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(answer);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("transfer server on 127.0.0.1:" + args[0]);
	}
}
