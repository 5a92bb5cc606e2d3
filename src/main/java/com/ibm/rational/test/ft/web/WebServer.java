package com.ibm.rational.test.ft.web;

import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.OptionManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/**
 * The local web server that serves the files of the install folder on the loopback address,
 * at the port of option rt.webserverport, to the pages of the logs.
 */
public class WebServer {
	private static final WebServer instance = new WebServer();
	private static final FtDebug debug = new FtDebug("webserver");

	private HttpServer server = null;

	public static WebServer getInstance() {
		return instance;
	}

	/** Starts the server once; a failure is reported, not thrown. */
	public synchronized void enable() {
		if (server != null)
			return;
		int port = OptionManager.getInteger("rt.webserverport");
		try {
			// Binding to the loopback address keeps the server unreachable from other hosts; a
			// backlog of 0 takes the system default.
			HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			httpServer.createContext("/", this::serve);
			// Daemon request threads, so an idle server never keeps the JVM running.
			httpServer.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "Ft web server");
				thread.setDaemon(true);
				return thread;
			}));
			// the dispatcher thread takes its daemon state from the thread that starts it
			Thread starter = new Thread(httpServer::start);
			starter.setDaemon(true);
			starter.start();
			// Waits until start has returned, so the server is recorded only once it is running.
			starter.join();
			// Set only after a successful start, so a call after a failure tries again.
			server = httpServer;
		} catch (IOException | InterruptedException e) {
			debug.error("Cannot start the web server on port " + port + ": " + e);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		// The root is made absolute and normalized so that the startsWith check below compares
		// paths of the same form.
		Path root = new File(OperatingSystem.getIvoryInstall()).toPath().toAbsolutePath().normalize();
		// The leading "/" is dropped so the path resolves under the root; a path with ".." that
		// normalizes outside the root fails the check below.
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (file.startsWith(root) && Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(200, Files.size(file));
			try (OutputStream body = exchange.getResponseBody()) {
				Files.copy(file, body);
			}
		} else {
			// -1 sends no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}
}
