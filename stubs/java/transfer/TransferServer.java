/*
 * Stand-in for the transfer server behind scpay's CHECK_BIND_URL, which can't be had here. It takes
 * the form POST (bind_account, passwd, account_id) over HTTPS and answers {"code":..., "msg":...}:
 * code "0" when all three are given, else "1" with a message. Runs on this machine, with its key
 * from javax.net.ssl.keyStore:
 * java -Djavax.net.ssl.keyStore=target/transfer.p12 -Djavax.net.ssl.keyStorePassword=changeit
 * stubs/java/transfer/TransferServer.java PORT, with the client's https.proxyHost=127.0.0.1 and
 * https.proxyPort=PORT; the client's javax.net.ssl.trustStore is the same file.
 */
package transfer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class TransferServer {

	/**
	 * Starts the HTTPS server, and on port the proxy that tunnels each CONNECT to it. Closing the
	 * returned socket stops both.
	 */
	public static ServerSocket start(int port) throws IOException, GeneralSecurityException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/api/transfer_account.php", TransferServer::handle);
		server.start();
		ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					InputStream in = client.getInputStream();
					// The request head ends with an empty line; the TLS bytes follow only after the answer.
					for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0;)
						ends = b == "\r\n\r\n".charAt(ends) ? ends + 1 : b == '\r' ? 1 : 0;
					Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					pipe(client, target);
					pipe(target, client);
				}
			} catch (IOException e) {
				server.stop(0);
			}
		});
		return proxy;
	}

	private static void pipe(Socket from, Socket to) {
		daemon(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
				to.shutdownOutput();
			} catch (IOException e) {
				// the other side closed
			}
		});
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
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

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		start(Integer.parseInt(args[0]));
		System.out.println("transfer server on 127.0.0.1:" + args[0]);
	}
}
