/*
 * Stand-in for the provider's web callback service ({@code /vsservices/callback.aspx}), which logs
 * a user in and rings two phones: first the source, then the destination, then connects them.
 * It answers {@code <response><code/><text/><guid/><account_state/></response>} with the codes
 * that the app's GlobalSettings knows. Requests (GET query):
 * login, password, source, dest, type: 2 login incorrect, 104 wrong parameters (a number empty),
 * else 103 login success with a new guid, and the call starts; guid, cmd=connect, source, dest:
 * 102 unknown guid, 104, else 103 with the guid and a new call; guid, cmd=getStatus: the next
 * step of the call, one per request (27 source alerting, 28 source connected, 26 destination
 * alerting, 29 destination connected, 9 clients connected), 4 hang up once after cmd=hangUp,
 * else 105 (nothing changed); cmd=end closes the session. Answers that carry news carry the
 * balance as account_state. Accounts (user, password, balance) are those of the stand-in SIP
 * server, read from pjsip-server.txt on the class path. Listens on 127.0.0.1 on a free port.
 */
package com.dorvalia.callback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CallbackService {

	private static final String[] STEPS = { "27", "28", "26", "29", "9" };
	private static final Map<String, String> TEXTS = new HashMap<String, String>();
	static {
		TEXTS.put("2", "Login incorrect");
		TEXTS.put("4", "Hang up");
		TEXTS.put("9", "Clients connected");
		TEXTS.put("26", "Destination is alerting");
		TEXTS.put("27", "Source is alerting");
		TEXTS.put("28", "Source number connected");
		TEXTS.put("29", "Destination number connected");
		TEXTS.put("102", "Autorization Failed");
		TEXTS.put("103", "Login success");
		TEXTS.put("104", "Wrong Parameters");
		TEXTS.put("105", "No change");
	}

	/** One logged-in user's call. */
	private static class Session {
		String user;
		int step;
		boolean hangUp;
	}

	private final Map<String, String[]> mAccounts = new HashMap<String, String[]>();
	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	private HttpServer mServer;
	private String mLastCall;

	public void start() throws IOException {
		readAccounts();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/vsservices/callback.aspx", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer(parse(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The address the app's "callback_base_url" setting takes (ends with '?'). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/vsservices/callback.aspx?";
	}

	/** The last call started, as "user:source>dest", or null. */
	public synchronized String getLastCall() {
		return mLastCall;
	}

	private synchronized String answer(Map<String, String> q) {
		String cmd = q.get("cmd");
		if (cmd == null) {
			String[] account = mAccounts.get(q.get("login"));
			if (account == null || !account[0].equals(q.get("password"))) {
				return xml("2", null, null);
			}
			Session session = new Session();
			session.user = q.get("login");
			return startCall(session, UUID.randomUUID().toString(), q);
		}
		String guid = q.get("guid");
		Session session = mSessions.get(guid);
		if (session == null) {
			return xml("102", null, null);
		}
		if (cmd.equals("connect")) {
			return startCall(session, guid, q);
		} else if (cmd.equals("getStatus")) {
			if (session.hangUp) {
				session.hangUp = false;
				session.step = STEPS.length;
				return xml("4", null, balance(session));
			}
			if (session.step < STEPS.length) {
				return xml(STEPS[session.step++], null, balance(session));
			}
		} else if (cmd.equals("hangUp")) {
			session.hangUp = true;
		} else if (cmd.equals("end")) {
			mSessions.remove(guid);
		}
		return xml("105", null, null);
	}

	private String startCall(Session session, String guid, Map<String, String> q) {
		String source = q.get("source");
		String dest = q.get("dest");
		if (source == null || source.length() == 0 || dest == null || dest.length() == 0) {
			return xml("104", null, null);
		}
		session.step = 0;
		session.hangUp = false;
		mSessions.put(guid, session);
		mLastCall = session.user + ":" + source + ">" + dest;
		return xml("103", guid, null);
	}

	private String balance(Session session) {
		return mAccounts.get(session.user)[1];
	}

	private static String xml(String code, String guid, String accountState) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
		sb.append("<code>").append(code).append("</code><text>").append(TEXTS.get(code)).append("</text>");
		if (guid != null) {
			sb.append("<guid>").append(guid).append("</guid>");
		}
		if (accountState != null) {
			sb.append("<account_state>").append(accountState).append("</account_state>");
		}
		return sb.append("</response>").toString();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return result;
	}

	/** Lines "account TAB user TAB password TAB balance" of pjsip-server.txt. */
	private void readAccounts() throws IOException {
		InputStream in = CallbackService.class.getResourceAsStream("/pjsip-server.txt");
		if (in == null) {
			throw new IOException("pjsip-server.txt is not on the class path");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] f = line.split("\t");
			if (f.length == 4 && f[0].equals("account")) {
				mAccounts.put(f[1], new String[] { f[2], f[3] });
			}
		}
		reader.close();
	}
}
