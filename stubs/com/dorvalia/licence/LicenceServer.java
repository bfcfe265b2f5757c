/*
 * Stand-in for the licence server that SettingsManager.activate asks whether a serial is valid
 * (HTTP GET <url>?serial=<serial>, "OK" when it is). This one refuses every serial
 * with "INVALID" and never answers "OK": the licence check stays in force.
 * It listens on 127.0.0.1 on a free port; point the "licence_server_url" setting at getUrl().
 */
package com.dorvalia.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer {
	
	private HttpServer mServer;
	
	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "INVALID".getBytes("UTF-8");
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
	
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/activate";
	}
}
