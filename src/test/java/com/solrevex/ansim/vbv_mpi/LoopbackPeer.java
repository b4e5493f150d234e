package com.solrevex.ansim.vbv_mpi;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;

/** An MPI peer of the tests' own on 127.0.0.1 and an ephemeral port, over TCP and HTTP. */
class LoopbackPeer implements AutoCloseable {
	private final ServerSocket tcp;
	private final HttpServer http;
	/** The frame or form text that the peer answers with; the HTTP answer is given the form. Over TCP, each
	 *  piece between NUL characters is written on its own, after a pause. */
	volatile Function<Map<String, String>, String> answer;
	/** The last TCP request (header and body) and the last HTTP request body, as received. */
	volatile String request;
	final Map<String, String> form = new ConcurrentHashMap<String, String>();

	LoopbackPeer() throws Exception {
		tcp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!tcp.isClosed()) {
				try (Socket s = tcp.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] hdr = new byte[11];
					in.readFully(hdr);
					byte[] body = new byte[Integer.parseInt(new String(hdr, 0, 5, "UTF-8"))];
					in.readFully(body);
					request = new String(hdr, "UTF-8") + new String(body, "UTF-8");
					for (String piece : answer.apply(form).split("\0")) {
						s.getOutputStream().write(piece.getBytes("UTF-8"));
						s.getOutputStream().flush();
						Thread.sleep(100);
					}
				} catch (Exception e) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			request = new String(readAll(ex.getRequestBody()), "UTF-8");
			form.clear();
			for (String pair : request.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] out = answer.apply(form).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
	}

	int port() {
		return tcp.getLocalPort();
	}

	String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/mpi";
	}

	public void close() throws Exception {
		tcp.close();
		http.stop(0);
	}

	/** A frame as the wire has it: 5-digit byte length, type, error code 000, body. */
	static String frame(String type, String body) {
		return String.format("%05d", body.getBytes(StandardCharsets.UTF_8).length) + type + "000" + body;
	}

	static String sha256Hex(String text) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
