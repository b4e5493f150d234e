/*
 * Stand-in for the MPI server (not the real one): it talks to no card scheme directory or ACS, and
 * answers each request from what it was sent, so that the library's clients can run against it.
 * Start: java stubs/MpiServer.java [signKey]   Stop: Ctrl-C
 * Listens on 127.0.0.1 only: TCP 5103 (mpiVbV), TCP 5101 (mpiabroadVbV), HTTP 8080 (form POST).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class MpiServer {
	static final int HTTP_PORT = 8080;
	static String signKey;

	public static void main(String[] args) throws Exception {
		signKey = args.length > 0 ? args[0] : null;
		InetAddress local = InetAddress.getLoopbackAddress();
		for (int port : new int[] { 5103, 5101 }) {
			ServerSocket server = new ServerSocket(port, 50, local);
			new Thread(() -> serveTcp(server)).start();
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
		http.createContext("/", ex -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			String req = form.getOrDefault("ReqData", "");
			String sign = form.get("sign");
			String type = req.length() < 11 ? "" : req.substring(5, 8);
			String reply;
			if (signKey != null && !sha256Hex(req + signKey).equals(sign)) {
				reply = frame("IER", "`iReqCode|104`iReqDetail|sign does not match`");
			} else {
				reply = answer(type, type.isEmpty() ? "" : req.substring(11));
			}
			System.out.println("HTTP " + type + " -> " + reply.substring(5, 8));
			if (sign != null) reply += "&sign&" + sha256Hex(reply + (signKey == null ? "" : signKey));
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
		System.out.println("MPI server stand-in on 127.0.0.1: TCP 5103, TCP 5101, HTTP " + HTTP_PORT + (signKey != null ? " (signed)" : ""));
	}

	static void serveTcp(ServerSocket server) {
		while (true) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] hdr = new byte[11];
				in.readFully(hdr);
				byte[] body = new byte[Integer.parseInt(new String(hdr, 0, 5, StandardCharsets.US_ASCII))];
				in.readFully(body);
				String type = new String(hdr, 5, 3, StandardCharsets.US_ASCII);
				String reply = answer(type, new String(body, StandardCharsets.UTF_8));
				System.out.println("TCP " + server.getLocalPort() + " " + type + " -> " + reply.substring(5, 8));
				s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				System.out.println("TCP " + server.getLocalPort() + " bad request: " + e);
			}
		}
	}

	/** The reply frame to one request, worked out from its fields. */
	static String answer(String type, String body) {
		Map<String, String> f = parse(body);
		if (type.equals("VEQ")) {
			String pan = f.get("PAN");
			if (pan == null || pan.isEmpty()) return frame("IER", "`iReqCode|101`iReqDetail|no pan`");
			if (!pan.startsWith("4")) return frame("VES", "`enrolled|N`");
			String pareq = pan + ";" + f.getOrDefault("PURCHAMOUNT", "") + ";" + f.getOrDefault("CURRENCY", "");
			return frame("PAQ", "`enrolled|Y`url|" + escape("http://127.0.0.1:" + HTTP_PORT + "/acs")
				+ "`PAReq|" + base64(pareq.getBytes(StandardCharsets.UTF_8))
				+ "`xid|" + base64(digest("SHA-1", body)) + "`");
		}
		if (type.equals("PAS")) {
			String pares = f.get("PARES");
			if (pares == null || pares.isEmpty()) return frame("IER", "`iReqCode|102`iReqDetail|no PARes`");
			return frame("PAS", "`status|Y`verifyResult|Y`eci|05`cavv|" + base64(digest("SHA-1", pares))
				+ "`xid|" + escape(f.getOrDefault("XID", "")) + "`");
		}
		return frame("IER", "`iReqCode|103`iReqDetail|unknown message type " + escape(type) + "`");
	}

	/** `NAME|value` pairs, names in upper case, values with the ^ escapes undone. */
	static Map<String, String> parse(String body) {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("`")) {
			String[] kv = pair.split("\\|", 2);
			if (kv.length == 2) f.put(kv[0].toUpperCase(), unescape(kv[1]));
		}
		return f;
	}

	static String unescape(String v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '^' && i + 1 < v.length()) {
				char n = v.charAt(++i);
				sb.append(n == '~' ? '`' : n == '\\' ? '|' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static String escape(String v) {
		return v.replace("^", "^^").replace("`", "^~").replace("|", "^\\");
	}

	static String frame(String type, String body) {
		return String.format("%05d", body.getBytes(StandardCharsets.UTF_8).length) + type + "000" + body;
	}

	static byte[] digest(String alg, String text) {
		try {
			return MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String base64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	static String sha256Hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest("SHA-256", text)) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
